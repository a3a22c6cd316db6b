/*
 * Base for visitors that can act as the RootVisitor's delegate, and constructing one makes it the
 * delegate at once. A top-level visitor has no parent, while a child keeps its parent as target.
 * Structural hooks that begin a new part of the signature close the current child and pass the
 * call on to the parent, which may close in turn.
 */
package com.calnolio.compile_asm.visit._internal;

import com.calnolio.compile_base.util.Checks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class NestedVisitor extends BaseSignatureVisitor {

    @NotNull
    private final RootVisitor root;
    @Nullable
    private final NestedVisitor parent;

    @NotNull
    private final BaseSignatureVisitor target;

    NestedVisitor(@NotNull RootVisitor root) {
        this.root = root;
        parent = null;
        target = root;
        root.delegate = this;
    }

    NestedVisitor(@NotNull NestedVisitor parent) {
        root = parent.root;
        this.parent = parent;
        target = parent;
        root.delegate = this;
    }

    @Override
    void declareJoker(String name) {
        restoreRoot();
        target.declareJoker(name);
    }

    @Override
    void startParameter() {
        restoreRoot();
        target.startParameter();
    }

    @Override
    void startSuperclass() {
        restoreRoot();
        target.startSuperclass();
    }

    @Override
    void startSuperInterface() {
        restoreRoot();
        target.startSuperInterface();
    }

    @Override
    void startReturnType() {
        restoreRoot();
        target.startReturnType();
    }

    @Override
    void startException() {
        restoreRoot();
        target.startException();
    }

    // hands the root's delegation back to the parent visitor
    void restoreRoot() {
        // Top-level visitors have no parent, so any structural hook they do not override fails
        // this check.
        Checks.checkStateNotNull(parent, "this method should not be called in case of SignatureVisitor");
        root.delegate = parent;
    }
}
