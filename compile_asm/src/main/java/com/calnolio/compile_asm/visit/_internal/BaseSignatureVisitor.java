/*
 * Adapts ASM's SignatureVisitor callbacks into a smaller set of package-private hooks that
 * subclasses override. Every visit method that ASM expects to return a visitor returns this, so
 * one instance sees the whole signature. Array dimensions are folded into the type that follows,
 * wildcard characters are mapped to joker kinds, and visitEnd becomes endTypeName. Each hook's
 * default prints the class to standard error and throws IllegalStateException, so any callback a
 * subclass does not expect aborts the parse.
 */
package com.calnolio.compile_asm.visit._internal;

import com.calnolio.compile_base.info.WildcardAsJokerUseInfo;
import com.calnolio.compile_base.name.TypeName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.signature.SignatureVisitor;

abstract class BaseSignatureVisitor extends SignatureVisitor {

    // array dimensions seen before the element type that follows
    private int arrayDepth;

    BaseSignatureVisitor() {
        super(Opcodes.ASM7);
    }

    @Override
    public final SignatureVisitor visitParameterType() {
        startParameter();
        return this;
    }

    @Override
    public final SignatureVisitor visitReturnType() {
        startReturnType();
        return this;
    }

    @Override
    public final SignatureVisitor visitClassBound() {
        startClassBound();
        return this;
    }

    @Override
    public final SignatureVisitor visitInterfaceBound() {
        startInterfaceBound();
        return this;
    }

    @Override
    public final SignatureVisitor visitSuperclass() {
        startSuperclass();
        return this;
    }

    @Override
    public final SignatureVisitor visitInterface() {
        startSuperInterface();
        return this;
    }

    @Override
    public final SignatureVisitor visitExceptionType() {
        startException();
        return this;
    }

    @Override
    public final SignatureVisitor visitTypeArgument(char wildcard) {
        switch (wildcard) {
            case '=':
                jokerUse(null);
                break;
            case '+':
                jokerUse(WildcardAsJokerUseInfo.Kind.Extends);
                break;
            case '-':
                jokerUse(WildcardAsJokerUseInfo.Kind.Super);
                break;
            default:
                throw new IllegalStateException();
        }
        return this;
    }

    @Override
    public final void visitEnd() {
        endTypeName();
    }

    @Override
    public final void visitFormalTypeParameter(String name) {
        declareJoker(name);
    }

    @Override
    public final void visitClassType(@NotNull String name) {
        // The counter is reset before the hook runs, so the next type, such as a type argument,
        // counts from zero. For example, "[[Ljava/lang/String;" gives two visitArrayType calls and
        // then startClassType with 2.
        int dims = arrayDepth;
        arrayDepth = 0;
        startClassType(name, dims);
    }

    @Override
    public final SignatureVisitor visitArrayType() {
        ++arrayDepth;
        return this;
    }

    @Override
    public final void visitBaseType(char baseType) {
        // For example, "[[I" arrives as two visitArrayType calls and then 'I', giving
        // primitiveType(INT, 2).
        int dims = arrayDepth;
        arrayDepth = 0;
        switch (baseType) {
            case 'Z':
                primitiveType(TypeName.BOOLEAN, dims);
                break;
            case 'C':
                primitiveType(TypeName.CHAR, dims);
                break;
            case 'B':
                primitiveType(TypeName.BYTE, dims);
                break;
            case 'S':
                primitiveType(TypeName.SHORT, dims);
                break;
            case 'I':
                primitiveType(TypeName.INT, dims);
                break;
            case 'F':
                primitiveType(TypeName.FLOAT, dims);
                break;
            case 'J':
                primitiveType(TypeName.LONG, dims);
                break;
            case 'D':
                primitiveType(TypeName.DOUBLE, dims);
                break;
            // Void reports nothing, so a visitor waiting for a return type receives no hook for
            // it.
            case 'V':
                break;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public final void visitTypeArgument() {
        jokerUse(WildcardAsJokerUseInfo.Kind.Any);
    }

    @Override
    public final void visitTypeVariable(String name) {
        int dims = arrayDepth;
        arrayDepth = 0;
        typeVariable(TypeName.forJoker(name), dims);
    }

    @Override
    public final void visitInnerClassType(String name) {
        innerClassType(name);
    }

    /**
     * Hooks a subclass leaves alone fail from here on; NestedVisitor overrides only the structural
     * ones.
     */
    void startClassType(@NotNull String typeName, int arrayDepth) {
        System.err.println(getClass() + ": " + typeName);
        throw new IllegalStateException();
    }

    void endTypeName() {
        System.err.println(getClass());
        throw new IllegalStateException();
    }

    void primitiveType(@NotNull TypeName typeName, int arrayDepth) {
        System.err.println(getClass() + ": " + typeName.fullyQualifiedName());
        throw new IllegalStateException();
    }

    void typeVariable(@NotNull TypeName typeName, int arrayDepth) {
        System.err.println(getClass() + ": " + typeName.fullyQualifiedName());
        throw new IllegalStateException();
    }

    void startClassBound() {
        System.err.println(getClass());
        throw new IllegalStateException();
    }

    void startInterfaceBound() {
        System.err.println(getClass());
        throw new IllegalStateException();
    }

    void jokerUse(@Nullable WildcardAsJokerUseInfo.Kind kind) {
        System.err.println(getClass());
        throw new IllegalStateException();
    }

    void declareJoker(String name) {
        System.err.println(getClass());
        throw new IllegalStateException();
    }

    void startParameter() {
        System.err.println(getClass());
        throw new IllegalStateException();
    }

    void startSuperclass() {
        System.err.println(getClass());
        throw new IllegalStateException();
    }

    void startSuperInterface() {
        System.err.println(getClass());
        throw new IllegalStateException();
    }

    void startReturnType() {
        System.err.println(getClass());
        throw new IllegalStateException();
    }

    void startException() {
        System.err.println(getClass());
        throw new IllegalStateException();
    }

    void innerClassType(String name) {
        System.err.println(getClass());
        throw new IllegalStateException();
    }
}
