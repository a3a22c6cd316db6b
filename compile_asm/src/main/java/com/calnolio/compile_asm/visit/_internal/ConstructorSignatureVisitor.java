/*
 * A constructor always returns void, so the return type hook keeps this visitor as delegate, and
 * the 'V' that follows reports nothing.
 */
package com.calnolio.compile_asm.visit._internal;

import com.calnolio.compile_base.info.ConstructorInfo;

final class ConstructorSignatureVisitor extends FunctionSignatureVisitor {
    ConstructorSignatureVisitor(RootVisitor root, ConstructorInfo constructorInfo) {
        super(root, constructorInfo);
    }

    @Override
    void startReturnType() {
        // do nothing (returns void)
    }
}
