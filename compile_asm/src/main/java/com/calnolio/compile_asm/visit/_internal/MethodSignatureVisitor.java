/*
 * Adds return type handling to FunctionSignatureVisitor. For a void method the 'V' produces no
 * hook, so the child stays delegate until a thrown type's startException passes control back
 * through restoreRoot.
 */
package com.calnolio.compile_asm.visit._internal;

import com.calnolio.compile_base.info.MethodInfo;

final class MethodSignatureVisitor extends FunctionSignatureVisitor {

    private final MethodInfo methodInfo;

    MethodSignatureVisitor(RootVisitor root, MethodInfo methodInfo) {
        super(root, methodInfo);
        this.methodInfo = methodInfo;
    }

    @Override
    void startReturnType() {
        new TypeUseSignatureVisitor<>(this, TypeUseSignatureVisitor.Creator.TYPE_USE_VISITOR_CREATOR, returnType -> {
            methodInfo.returnType = returnType;
        });
    }
}
