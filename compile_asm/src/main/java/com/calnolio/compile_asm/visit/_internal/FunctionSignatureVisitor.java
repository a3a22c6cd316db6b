/*
 * Shared handling for method and constructor signatures. Formal type parameters become jokers, and
 * each parameter and exception type is parsed by a child visitor and appended to the FunctionInfo.
 * Each subclass decides how the return type is handled.
 */
package com.calnolio.compile_asm.visit._internal;

import com.calnolio.compile_base.info.VariableInfo;
import com.calnolio.compile_base.info.common.FunctionInfo;

abstract class FunctionSignatureVisitor extends NestedVisitor {

    private final FunctionInfo functionInfo;

    FunctionSignatureVisitor(RootVisitor root, FunctionInfo functionInfo) {
        super(root);
        this.functionInfo = functionInfo;
    }

    @Override
    final void declareJoker(String name) {
        new JokerSignatureVisitor(this, name, functionInfo.jokers::add);
    }

    @Override
    final void startParameter() {
        new TypeUseSignatureVisitor<>(this, TypeUseSignatureVisitor.Creator.TYPE_USE_VISITOR_CREATOR, argumentType -> {
            // The name is taken from the list size when the type completes, so the third parameter
            // becomes "arg2".
            functionInfo.arguments.add(VariableInfo.createArgument(-1, "arg" + functionInfo.arguments.size(), argumentType));
        });
    }

    @Override
    final void startException() {
        new TypeUseSignatureVisitor<>(this, TypeUseSignatureVisitor.Creator.TYPE_USE_VISITOR_CREATOR, functionInfo.exceptions::add);
    }
}
