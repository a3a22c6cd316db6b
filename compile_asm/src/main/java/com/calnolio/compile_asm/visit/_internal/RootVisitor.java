/*
 * Parses an ASM generic signature string into the compiler's info objects. Each static entry point
 * builds a SignatureReader and hands it a fresh RootVisitor. The reader drives every callback into
 * this one instance, because the base class returns itself from each visit method. RootVisitor
 * forwards every hook to delegate, which the nested visitors swap as they open and close: a new
 * child makes itself the delegate, and a finished child hands delegation back to its parent. The
 * top-level visitor picked by the constructor decides where jokers, supertypes, parameters, return
 * type and exceptions are stored.
 */
package com.calnolio.compile_asm.visit._internal;

import com.calnolio.compile_base.info.ClassInfo;
import com.calnolio.compile_base.info.ConstructorInfo;
import com.calnolio.compile_base.info.EnumInfo;
import com.calnolio.compile_base.info.InterfaceInfo;
import com.calnolio.compile_base.info.MethodInfo;
import com.calnolio.compile_base.info.TypeUseInfo;
import com.calnolio.compile_base.info.WildcardAsJokerUseInfo;
import com.calnolio.compile_base.name.TypeName;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.signature.SignatureReader;

public final class RootVisitor extends BaseSignatureVisitor {

    /**
     * The visitor currently receiving callbacks; NestedVisitor constructors and restoreRoot write
     * it directly, so it points at the innermost visitor still open.
     */
    @NotNull
    NestedVisitor delegate;

    public static void applyClassSignature(ClassInfo consumer, String signature) {
        new SignatureReader(signature).accept(new RootVisitor(consumer));
    }

    public static void applyInterfaceSignature(InterfaceInfo consumer, String signature) {
        new SignatureReader(signature).accept(new RootVisitor(consumer));
    }

    public static void applyEnumSignature(EnumInfo consumer, String signature) {
        new SignatureReader(signature).accept(new RootVisitor(consumer));
    }

    /**
     * ASM's accept reports a bare type signature as a superclass, so ConsumerVisitor captures it
     * in startSuperclass and the lambda stores it in the one-slot array, which is read back once
     * parsing returns.
     */
    @NotNull
    public static TypeUseInfo parseFieldSignature(String signature) {
        TypeUseInfo[] holder = new TypeUseInfo[1];
        new SignatureReader(signature).accept(new RootVisitor(typeUseInfo -> holder[0] = typeUseInfo));

        return holder[0];
    }

    public static void applyMethodSignature(MethodInfo consumer, String signature) {
        new SignatureReader(signature).accept(new RootVisitor(consumer));
    }

    public static void applyConstructorSignature(ConstructorInfo consumer, String signature) {
        new SignatureReader(signature).accept(new RootVisitor(consumer));
    }

    private RootVisitor(ClassInfo consumer) {
        delegate = new ClassSignatureVisitor(this, consumer);
    }

    private RootVisitor(InterfaceInfo consumer) {
        delegate = new InterfaceSignatureVisitor(this, consumer);
    }

    private RootVisitor(EnumInfo consumer) {
        delegate = new EnumSignatureVisitor(this, consumer);
    }

    /**
     * Used by parseFieldSignature; the consumer receives the type parsed from the signature.
     */
    private RootVisitor(Consumer<@NotNull TypeUseInfo> consumer) {
        delegate = new ConsumerVisitor(this, consumer);
    }

    private RootVisitor(MethodInfo consumer) {
        delegate = new MethodSignatureVisitor(this, consumer);
    }

    private RootVisitor(ConstructorInfo consumer) {
        delegate = new ConstructorSignatureVisitor(this, consumer);
    }

    /**
     * These overrides only forward. Array dimensions were already counted by the base class on
     * this instance, so delegates receive them as an argument instead of tracking them.
     */
    @Override
    void startClassType(@NotNull String typeName, int arrayDepth) {
        delegate.startClassType(typeName, arrayDepth);
    }

    @Override
    void endTypeName() {
        delegate.endTypeName();
    }

    @Override
    void primitiveType(@NotNull TypeName typeName, int arrayDepth) {
        delegate.primitiveType(typeName, arrayDepth);
    }

    @Override
    void typeVariable(@NotNull TypeName typeName, int arrayDepth) {
        delegate.typeVariable(typeName, arrayDepth);
    }

    @Override
    void startClassBound() {
        delegate.startClassBound();
    }

    @Override
    void startInterfaceBound() {
        delegate.startInterfaceBound();
    }

    @Override
    void startParameter() {
        delegate.startParameter();
    }

    @Override
    void startSuperclass() {
        delegate.startSuperclass();

    }

    @Override
    void startSuperInterface() {
        delegate.startSuperInterface();
    }

    @Override
    void startReturnType() {
        delegate.startReturnType();
    }

    @Override
    void startException() {
        delegate.startException();
    }

    @Override
    void innerClassType(String name) {
        delegate.innerClassType(name);
    }

    @Override
    void declareJoker(String name) {
        delegate.declareJoker(name);
    }

    @Override
    void jokerUse(@Nullable WildcardAsJokerUseInfo.Kind kind) {
        delegate.jokerUse(kind);
    }
}
