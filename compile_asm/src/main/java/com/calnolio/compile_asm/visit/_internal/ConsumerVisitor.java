/*
 * Top-level visitor for a bare type signature, which ASM's accept reports as a superclass; the
 * parsed type goes straight to the supplied consumer.
 */
package com.calnolio.compile_asm.visit._internal;

import com.calnolio.compile_base.info.TypeUseInfo;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

final class ConsumerVisitor extends NestedVisitor {

    private final Consumer<@NotNull TypeUseInfo> consumer;

    ConsumerVisitor(RootVisitor root, Consumer<@NotNull TypeUseInfo> consumer) {
        super(root);
        this.consumer = consumer;
    }

    @Override
    void startSuperclass() {
        new TypeUseSignatureVisitor<>(this, TypeUseSignatureVisitor.Creator.TYPE_USE_VISITOR_CREATOR, consumer);
    }
}
