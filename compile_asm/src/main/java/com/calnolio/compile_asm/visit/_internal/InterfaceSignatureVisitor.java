/*
 * Fills an InterfaceInfo from a class signature: formal type parameters become jokers and
 * superinterfaces are appended. The superclass, which class files record as Object for every
 * interface, is only checked.
 */
package com.calnolio.compile_asm.visit._internal;

import com.calnolio.compile_base.info.InterfaceInfo;
import com.calnolio.compile_base.name.TypeName;
import com.calnolio.compile_base.util.Checks;

final class InterfaceSignatureVisitor extends NestedVisitor {

    private final InterfaceInfo interfaceInfo;

    InterfaceSignatureVisitor(RootVisitor root, InterfaceInfo interfaceInfo) {
        super(root);
        this.interfaceInfo = interfaceInfo;
        assert interfaceInfo.superInterfaces.isEmpty();
    }

    @Override
    final void declareJoker(String name) {
        new JokerSignatureVisitor(this, name, interfaceInfo.jokers::add);
    }

    @Override
    void startSuperclass() {
        new TypeUseSignatureVisitor<>(this, TypeUseSignatureVisitor.Creator.TYPE_USE_VISITOR_CREATOR, superClass -> {
            // Compared with equals; any other superclass fails Checks.checkState and stops the
            // parse.
            Checks.checkState(superClass.getTypeName().equals(TypeName.OBJECT));
        });
    }

    @Override
    void startSuperInterface() {
        new TypeUseSignatureVisitor<>(this, TypeUseSignatureVisitor.Creator.TYPE_USE_VISITOR_CREATOR, interfaceInfo.superInterfaces::add);
    }
}
