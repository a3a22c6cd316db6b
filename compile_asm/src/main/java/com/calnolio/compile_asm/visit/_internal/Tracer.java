/*
 * Debug aid that parses a signature and prints each callback to standard error, indented two
 * spaces per class type still open, so the nesting the other visitors rely on can be inspected.
 * Constructing a Tracer runs the whole parse at once.
 */
package com.calnolio.compile_asm.visit._internal;

import com.calnolio.compile_base.info.WildcardAsJokerUseInfo;
import com.calnolio.compile_base.name.TypeName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.signature.SignatureReader;

public final class Tracer extends BaseSignatureVisitor {

    /**
     * Number of class types begun but not yet ended; it sets the indentation.
     */
    private int depth;

    public Tracer(@NotNull String source) {
        print("----signature: " + source);
        new SignatureReader(source).accept(this);
        print("----end signature----");
    }

    @Override
    void startClassType(@NotNull String typeName, int arrayDepth) {
        print("startTypeName " + typeName + brackets(arrayDepth));
        // Incremented after printing, so the arguments of "Ljava/util/List<Ljava/lang/String;>;"
        // print two spaces in, while List's own start and end lines print at column zero.
        depth++;
    }

    @Override
    void endTypeName() {
        depth--;
        // Clamped because String.repeat throws on a negative count, so an unbalanced end only
        // warns.
        if (depth < 0) {
            System.err.println("----upps: level < 0");
            depth = 0;
        }
        print("endTypeName");
    }

    @Override
    void primitiveType(@NotNull TypeName typeName, int arrayDepth) {
        print(typeName.fullyQualifiedName() + brackets(arrayDepth));
    }

    @Override
    void typeVariable(@NotNull TypeName typeName, int arrayDepth) {
        print(typeName.fullyQualifiedName() + brackets(arrayDepth));
    }

    @Override
    void startParameter() {
        print("arg");
    }

    @Override
    void startClassBound() {
        print("startClassBound");
    }

    @Override
    void startInterfaceBound() {
        print("startInterfaceBound");
    }

    @Override
    void startSuperclass() {
        print("superClass");
    }

    @Override
    void startSuperInterface() {
        print("superInterface");
    }

    @Override
    void startReturnType() {
        print("returnType");
    }

    @Override
    void startException() {
        print("exception");
    }

    @Override
    void declareJoker(String name) {
        print("joker: " + name);
    }

    @Override
    void jokerUse(@Nullable WildcardAsJokerUseInfo.Kind kind) {
        print("jokerUse " + (kind == null ? "<>" : kind));
    }

    @Override
    void innerClassType(String name) {
        print("innerClass " + name);
    }

    private void print(String text) {
        System.err.println(" ".repeat(depth * 2) + text);
    }

    /**
     * For example, n = 2 gives "[][]" and n = 0 gives an empty suffix.
     */
    private String brackets(int n) {
        var sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append("[]");
        }
        return sb.toString();
    }
}
