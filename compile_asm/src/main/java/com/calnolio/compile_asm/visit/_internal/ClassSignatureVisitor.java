/*
 * Fills a ClassInfo from a class signature. Each formal type parameter becomes a joker added to
 * the info, the superclass is stored and each superinterface appended. Each of these is parsed by
 * a child visitor that reports its result through a lambda.
 */
package com.calnolio.compile_asm.visit._internal;

import com.calnolio.compile_base.info.ClassInfo;

final class ClassSignatureVisitor extends NestedVisitor {

    private final ClassInfo classInfo;

    ClassSignatureVisitor(RootVisitor root, ClassInfo classInfo) {
        super(root);
        this.classInfo = classInfo;
        // The info must be fresh, since the superclass is assigned and interfaces are appended to
        // whatever is already there.
        assert classInfo.superClass == null;
        assert classInfo.superInterfaces.isEmpty();
    }

    @Override
    final void declareJoker(String name) {
        new JokerSignatureVisitor(this, name, classInfo.jokers::add);
    }

    @Override
    void startSuperclass() {
        new TypeUseSignatureVisitor<>(this, TypeUseSignatureVisitor.Creator.TYPE_USE_VISITOR_CREATOR, superClass -> classInfo.superClass = superClass);
    }

    @Override
    void startSuperInterface() {
        new TypeUseSignatureVisitor<>(this, TypeUseSignatureVisitor.Creator.TYPE_USE_VISITOR_CREATOR, classInfo.superInterfaces::add);
    }
}
