/*
 * Builds one type use from signature callbacks and reports it to a consumer once it is complete. A
 * class type builds a dotted name with '$' before each inner class, plus the type arguments for
 * each nesting level. Each type argument is parsed by a nested TypeUseSignatureVisitor whose
 * result lands in that level's list. Primitives and type variables finish at once, with no
 * arguments. After reporting, restoreRoot returns delegation to the parent.
 */
package com.calnolio.compile_asm.visit._internal;

import com.calnolio.compile_base.info.JokerUseInfo;
import com.calnolio.compile_base.info.TypeAsJokerUseInfo;
import com.calnolio.compile_base.info.TypeUseInfo;
import com.calnolio.compile_base.info.WildcardAsJokerUseInfo;
import com.calnolio.compile_base.info.common.AbstractTypeUseInfo;
import com.calnolio.compile_base.name.TypeName;
import com.calnolio.compile_base.util.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TypeUseSignatureVisitor<T extends AbstractTypeUseInfo> extends NestedVisitor {

    private final Creator<T> creator;
    private final Consumer<T> consumer;

    /**
     * One list of joker uses per nesting level: index 0 for the outermost class, plus one per
     * inner class.
     */
    private final List<List<JokerUseInfo>> uses = new ArrayList<>();

    /**
     * The type name as it is built, with slashes turned into dots, so "java/util/Map" becomes
     * "java.util.Map".
     */
    private final StringBuilder text = new StringBuilder();
    private int arrayDepth;
    private boolean started;
    private boolean finished;
    /**
     * Stays -1 until a class type starts; after that it is the index of the current inner class
     * level.
     */
    private int level = -1;

    TypeUseSignatureVisitor(NestedVisitor parent, Creator<T> creator, Consumer<T> consumer) {
        super(parent);
        this.creator = creator;
        this.consumer = consumer;
    }

    @Override
    void startClassType(@NotNull String typeName, int dims) {
        assert level == -1;
        assert uses.isEmpty();
        assert !finished;
        assert !started;
        assert text.length() == 0;

        started = true;
        text.append(typeName.replace('/', '.'));

        level = 0;
        arrayDepth = dims;
    }

    @Override
    void innerClassType(String name) {
        assert text.length() > 0;
        assert level >= 0;
        assert !finished;
        ++level;

        text.append('$').append(name);
    }

    @Override
    void jokerUse(@Nullable WildcardAsJokerUseInfo.Kind kind) {
        assert !finished;
        assert level >= 0;

        // The arguments of "Lp/Outer<TA;>.Inner<TB;>;" end up as [[A], [B]], because level is 1
        // when B arrives.
        var currentLevel = ListUtil.getOrFill(level, uses, ArrayList::new);

        // A null kind is a plain argument, stored as the child's TypeAsJokerUseInfo itself.
        // Bounded kinds wrap the child's result, and Any has no type to parse.
        if (kind == null) {
            new TypeUseSignatureVisitor<>(this, Creator.TYPE_AS_JOKER_USE_VISITOR_CREATOR, currentLevel::add);
        } else if (kind == WildcardAsJokerUseInfo.Kind.Any) {
            currentLevel.add(new WildcardAsJokerUseInfo(WildcardAsJokerUseInfo.Kind.Any));
        } else {
            // currentLevel is captured now, so the child adds to the right level even though it
            // completes later.
            new TypeUseSignatureVisitor<>(this, Creator.TYPE_AS_JOKER_USE_VISITOR_CREATOR, use -> {
                currentLevel.add(new WildcardAsJokerUseInfo(kind, use));
            });
        }
    }

    @Override
    void endTypeName() {
        assert text.length() > 0;
        assert started;
        assert !finished;
        assert level >= 0;

        finished = true;
        // For example, "Ljava/util/Map<Ljava/lang/String;+Ljava/lang/Number;>;" is reported as
        // java.util.Map with uses [[String, extends Number]], once both arguments have closed.
        consumer.accept(creator.create(TypeName.forType(text.toString()), arrayDepth, uses));
        restoreRoot();
    }

    @Override
    void primitiveType(@NotNull TypeName typeName, int arrayDepth) {
        assert typeName.getKind() == TypeName.Kind.PRIMITIVE;
        assert uses.isEmpty();
        assert level == -1;
        assert !finished;
        finished = true;
        consumer.accept(creator.create(typeName, arrayDepth, uses));
        restoreRoot();
    }

    @Override
    void typeVariable(@NotNull TypeName typeName, int arrayDepth) {
        assert typeName.getKind() == TypeName.Kind.JOKER;
        assert uses.isEmpty();
        assert level == -1;
        assert !finished;
        finished = true;
        consumer.accept(creator.create(typeName, arrayDepth, uses));
        restoreRoot();
    }

    interface Creator<T> {

        /**
         * Lets the same parsing produce a TypeUseInfo for declarations or a TypeAsJokerUseInfo for
         * bounds and type arguments. Both add the per-level lists to the new info's jokerUses.
         */
        T create(TypeName typeName, int arrayDepth, List<List<JokerUseInfo>> jokerUses);

        Creator<TypeUseInfo> TYPE_USE_VISITOR_CREATOR = (TypeName typeName, int arrayDepth, List<List<JokerUseInfo>> jokerUses) -> {
            TypeUseInfo typeUseInfo = TypeUseInfo.ofType(typeName, arrayDepth);
            typeUseInfo.jokerUses.addAll(jokerUses);
            return typeUseInfo;
        };

        Creator<TypeAsJokerUseInfo> TYPE_AS_JOKER_USE_VISITOR_CREATOR = (TypeName typeName, int arrayDepth, List<List<JokerUseInfo>> jokerUses) -> {
            TypeAsJokerUseInfo typeUseInfo = TypeAsJokerUseInfo.ofType(typeName, arrayDepth);
            typeUseInfo.jokerUses.addAll(jokerUses);
            return typeUseInfo;
        };
    }
}
