/*
 * Reads an enum's class signature: the superclass is only checked to be TypeName.ENUM and then
 * dropped, while superinterfaces are appended to the EnumInfo. A formal type parameter reaches
 * NestedVisitor.declareJoker, where restoreRoot fails because this visitor has no parent.
 */
package com.calnolio.compile_asm.visit._internal;

import com.calnolio.compile_base.info.EnumInfo;
import com.calnolio.compile_base.name.TypeName;
import com.calnolio.compile_base.util.Checks;

final class EnumSignatureVisitor extends NestedVisitor {

    private final EnumInfo enumInfo;

    EnumSignatureVisitor(RootVisitor root, EnumInfo enumInfo) {
        super(root);
        this.enumInfo = enumInfo;
        assert enumInfo.superInterfaces.isEmpty();
    }

    @Override
    void startSuperclass() {
        new TypeUseSignatureVisitor<>(this, TypeUseSignatureVisitor.Creator.TYPE_USE_VISITOR_CREATOR, superClass -> {
            Checks.checkState(superClass.getTypeName() == TypeName.ENUM);
        });
    }

    @Override
    void startSuperInterface() {
        new TypeUseSignatureVisitor<>(this, TypeUseSignatureVisitor.Creator.TYPE_USE_VISITOR_CREATOR, enumInfo.superInterfaces::add);
    }
}
