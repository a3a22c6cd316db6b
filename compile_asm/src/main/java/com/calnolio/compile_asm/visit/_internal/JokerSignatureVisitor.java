/*
 * Collects one formal type parameter. The JokerInfo goes to the consumer as soon as it is created,
 * and its class bound and interface bounds are filled in afterwards by child visitors using the
 * joker-use creator. The next structural hook closes it through NestedVisitor.
 */
package com.calnolio.compile_asm.visit._internal;

import com.calnolio.compile_base.info.JokerInfo;

import java.util.function.Consumer;

final class JokerSignatureVisitor extends NestedVisitor {

    private final JokerInfo jokerInfo;

    JokerSignatureVisitor(NestedVisitor parent, String name, Consumer<JokerInfo> consumer) {
        super(parent);
        this.jokerInfo = new JokerInfo(name);
        consumer.accept(jokerInfo);
    }

    @Override
    void startClassBound() {
        // For example, "<T::Ljava/lang/Comparable<TT;>;>" has an empty class bound, so only an
        // interface bound is added and upperClassBound is not assigned.
        new TypeUseSignatureVisitor<>(this, TypeUseSignatureVisitor.Creator.TYPE_AS_JOKER_USE_VISITOR_CREATOR, upperClassBound -> {
            jokerInfo.upperClassBound = upperClassBound;
        });
    }

    @Override
    void startInterfaceBound() {
        new TypeUseSignatureVisitor<>(this, TypeUseSignatureVisitor.Creator.TYPE_AS_JOKER_USE_VISITOR_CREATOR, jokerInfo.upperInterfaceBounds::add);
    }
}
