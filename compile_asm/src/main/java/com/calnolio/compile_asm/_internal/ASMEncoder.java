package com.calnolio.compile_asm._internal;

import com.calnolio.compile_base.info.ClassInfo;
import com.calnolio.compile_base.info.ConstructorInfo;
import com.calnolio.compile_base.info.EnumInfo;
import com.calnolio.compile_base.info.FieldInfo;
import com.calnolio.compile_base.info.InterfaceInfo;
import com.calnolio.compile_base.info.JokerInfo;
import com.calnolio.compile_base.info.JokerUseInfo;
import com.calnolio.compile_base.info.MethodInfo;
import com.calnolio.compile_base.info.TypeAsJokerUseInfo;
import com.calnolio.compile_base.info.TypeUseInfo;
import com.calnolio.compile_base.info.VariableInfo;
import com.calnolio.compile_base.info.WildcardAsJokerUseInfo;
import com.calnolio.compile_base.info.common.AbstractTypeUseInfo;
import com.calnolio.compile_base.info.common.FunctionInfo;
import com.calnolio.compile_base.info.common.JokerableTypeInfo;
import com.calnolio.compile_base.info.common.TypeInfo;
import com.calnolio.compile_base.modifier.Modifier;
import com.calnolio.compile_base.name.TypeName;
import com.calnolio.compile_base.util.Checks;
import com.calnolio.compile_base.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Provides utility methods to create <a
 * href="https://docs.oracle.com/javase/specs/jvms/se13/html/jvms-4.html#jvms-4.3.2">ASM descriptor
 * strings</a> from type information objects and <a
 * href="https://docs.oracle.com/javase/specs/jvms/se13/html/jvms-4.html#jvms-4.7.9.1">ASM
 * signature strings</a> (generic information).
 */
public final class ASMEncoder {
    // =============================================================================================
    // region Construction

    private ASMEncoder() {
    }

    // endregion Construction
    // =============================================================================================
    // region Descriptor

    /**
     * Creates class file descriptor for a field of the given type.
     *
     * @param field the field to create a descriptor for.
     * @throws NullPointerException  if any parameter is {@code null}.
     * @throws IllegalStateException if the type is a joker.
     */
    @NotNull
    public static String createFieldDescriptor(FieldInfo field) {
        // A field never has a void type, so no 'V' branch is needed here.
        return createTypeDescriptor(field.type);
    }

    /**
     * Creates class file descriptor for the given constructor.
     * <p>
     * A constructor type descriptor is always 'void' as described in <a
     * href="https://docs.oracle.com/javase/specs/jvms/se13/html/jvms-4.html#jvms-4.3.3">JVMS-4.3.3.</a>
     *
     * @param constructor constructor to create a descriptor for.
     * @throws NullPointerException  if any parameter is {@code null}.
     * @throws IllegalStateException if any of the constructor's argument types is a joker.
     */
    public static String createConstructorDescriptor(ConstructorInfo constructor) {
        StringBuilder builder = new StringBuilder();

        builder.append('(');
        for (VariableInfo argument : constructor.arguments) {
            builder.append(createTypeDescriptor(argument.getType()));
        }
        builder.append(')');

        // Constructors take no return type, so the void marker is always written.
        builder.append('V');
        return builder.toString();
    }

    /**
     * Creates class file descriptor for the given method.
     *
     * @param method the method to create a descriptor for.
     * @throws NullPointerException  if any parameter is {@code null}.
     * @throws IllegalStateException if any argument type or the return type is a joker.
     */
    public static String createMethodDescriptor(MethodInfo method) {
        StringBuilder builder = new StringBuilder();

        builder.append('(');
        for (VariableInfo argument : method.arguments) {
            builder.append(createTypeDescriptor(argument.getType()));
        }
        builder.append(')');

        // A null return type means void, matching what ASMDescriptor produces for 'V'.
        if (method.returnType != null) {
            builder.append(createTypeDescriptor(method.returnType));
        } else {
            builder.append('V');
        }

        return builder.toString();
    }

    // endregion Descriptor
    // =============================================================================================
    // region Signature

    /**
     * Creates a signature from a {@link ClassInfo} parameter.
     *
     * @param classInfo  the class to create a signature for.
     * @param typeLookup a {@code TypeInfo.Lookup} instance used, to resolve {@link TypeName}s
     *                   refered to by the generated signature to {@link TypeInfo} instances for
     *                   details necessary to create the compiled output.
     * @throws NullPointerException  if the class is {@code null}, any of it's super types is {@code
     *                               null}.
     * @throws IllegalStateException if it was not possible to resolve any of the mentioned not
     *                               primitive {@link TypeName}s.
     */
    public static String createClassSignature(ClassInfo classInfo, TypeInfo.Lookup typeLookup) {
        final StringBuilder builder = new StringBuilder();

        // Class type parameters precede the superclass in a class signature.
        appendJokerParameters(classInfo.jokers, builder, typeLookup);
        // The superclass place is never left out: a class without a superclass gets Object there.
        appendTypeSignature(classInfo.superClass != null ? classInfo.superClass : TypeUseInfo.OBJECT,
                builder, typeLookup);
        for (TypeUseInfo superInterface : classInfo.superInterfaces) {
            appendTypeSignature(superInterface, builder, typeLookup);
        }

        return builder.toString();
    }

    /**
     * Creates a signature from a {@link InterfaceInfo} parameter.
     *
     * @param interfaceInfo the interface to create a signature for.
     * @param typeLookup    a {@code TypeInfo.Lookup} instance used, to resolve {@link TypeName}s
     *                      refered to by the generated signature to {@link TypeInfo} instances for
     *                      details necessary to create the compiled output.
     * @throws NullPointerException  if the interface is {@code null}, any of it's super types is
     *                               {@code null}.
     * @throws IllegalStateException if it was not possible to resolve any of the mentioned not
     *                               primitive {@link TypeName}s.
     */
    public static String createInterfaceSignature(InterfaceInfo interfaceInfo,
            TypeInfo.Lookup typeLookup) {
        StringBuilder builder = new StringBuilder();

        appendJokerParameters(interfaceInfo.jokers, builder, typeLookup);
        // An interface signature still needs a superclass entry, and Object is written there.
        appendTypeSignature(TypeUseInfo.OBJECT, builder, typeLookup);
        for (TypeUseInfo superInterface : interfaceInfo.superInterfaces) {
            appendTypeSignature(superInterface, builder, typeLookup);
        }

        return builder.toString();
    }

    /**
     * Creates a signature from a {@link EnumInfo} parameter.
     *
     * @param enumInfo   the enum to create a signature for.
     * @param typeLookup a {@code TypeInfo.Lookup} instance used, to resolve {@link TypeName}s
     *                   refered to by the generated signature to {@link TypeInfo} instances for
     *                   details necessary to create the compiled output.
     * @throws NullPointerException  if the enum is {@code null}, any of it's super types is {@code
     *                               null}.
     * @throws IllegalStateException if it was not possible to resolve any of the mentioned not
     *                               primitive {@link TypeName}s.
     */
    public static String createEnumSignature(EnumInfo enumInfo, TypeInfo.Lookup typeLookup) {
        StringBuilder builder = new StringBuilder();

        // An enum is encoded as extending Enum with itself as the argument, so enum E gives
        // Enum<E>.
        TypeUseInfo enumSuperClass = TypeUseInfo.ofType(TypeName.ENUM);
        enumSuperClass.jokerUses.add(List.of(TypeAsJokerUseInfo.ofType(enumInfo.name)));
        appendTypeSignature(enumSuperClass, builder, typeLookup);
        for (TypeUseInfo superInterface : enumInfo.superInterfaces) {
            appendTypeSignature(superInterface, builder, typeLookup);
        }

        return builder.toString();
    }

    /**
     * Creates a signature from a {@link FieldInfo} parameter.
     *
     * @param field      the field to create a signature for.
     * @param typeLookup a {@code TypeInfo.Lookup} instance used, to resolve {@link TypeName}s
     *                   refered to by the generated signature to {@link TypeInfo} instances for
     *                   details necessary to create the compiled output.
     * @throws NullPointerException  if any parameter is {@code null}.
     * @throws IllegalStateException if it was not possible to resolve any of the mentioned not
     *                               primitive {@link TypeName}s.
     */
    public static String createFieldSignature(FieldInfo field, TypeInfo.Lookup typeLookup) {
        final StringBuilder builder = new StringBuilder();

        appendTypeSignature(field.type, builder, typeLookup);

        return builder.toString();
    }

    /**
     * Creates a signature from a {@link ConstructorInfo} parameter.
     * <p>
     * A constructor type signature is always 'void'.
     *
     * @param constructor constructor to create a signature for.
     * @param typeLookup  a {@code TypeInfo.Lookup} instance used, to resolve {@link TypeName}s
     *                    refered to by the generated signature to {@link TypeInfo} instances for
     *                    details necessary to create the compiled output.
     * @throws NullPointerException  if any parameter is {@code null}.
     * @throws IllegalStateException if it was not possible to resolve any of the mentioned not
     *                               primitive {@link TypeName}s.
     */
    public static String createConstructorSignature(ConstructorInfo constructor,
            TypeInfo.Lookup typeLookup) {
        final StringBuilder builder = new StringBuilder();

        // Order follows the method signature grammar: type parameters, then arguments, return
        // type, and throws clauses.
        appendJokerParameters(constructor.jokers, builder, typeLookup);
        appendArgumentTypes(constructor, builder, typeLookup);
        builder.append('V');
        appendExceptions(constructor, builder, typeLookup);

        return builder.toString();
    }

    /**
     * Creates a signature from a {@link MethodInfo} parameter.
     *
     * @param method     the method to create a signature for.
     * @param typeLookup a {@code TypeInfo.Lookup} instance used, to resolve {@link TypeName}s
     *                   refered to by the generated signature to {@link TypeInfo} instances for
     *                   details necessary to create the compiled output.
     * @throws NullPointerException  if any parameter is {@code null}.
     * @throws IllegalStateException if it was not possible to resolve any of the mentioned not
     *                               primitive {@link TypeName}s.
     */
    public static String createMethodSignature(MethodInfo method, TypeInfo.Lookup typeLookup) {
        final StringBuilder builder = new StringBuilder();

        appendJokerParameters(method.jokers, builder, typeLookup);
        appendArgumentTypes(method, builder, typeLookup);
        final TypeUseInfo returnType = method.returnType;
        if (returnType != null) {
            appendTypeSignature(returnType, builder, typeLookup);
        } else {
            builder.append('V');
        }
        appendExceptions(method, builder, typeLookup);

        return builder.toString();
    }

    /**
     * Creates class file descriptor for the given type use.
     */
    @NotNull
    public static String createTypeDescriptor(AbstractTypeUseInfo type) {
        StringBuilder builder = new StringBuilder();

        // Array dimensions come first, so an int[][] becomes "[[I".
        appendArrayDimensions(type.getArrayDimensionCount(), builder);

        switch (type.getTypeName().getKind()) {
            case TYPE:
                final TypeName typeName = type.getTypeName();
                // Unlike signatures, descriptors use the fully qualified binary form with '/'
                // separators and no type arguments.
                builder.append('L')
                        .append(typeName.fullyQualifiedName().replace('.', '/'))
                        .append(';');
                break;

            case PRIMITIVE: {
                appendPrimitiveDescriptor(type.getTypeName(), builder);
                break;
            }

            // Descriptors hold only erased types, so a type variable cannot appear here.
            case JOKER:
                throw new IllegalStateException("Can't create type descriptor from a joker.");

            default:
                throw new IllegalStateException(String.format("Unknown type name kind '%s'.",
                        type.getTypeName().getKind()));
        }

        return builder.toString();
    }

    private static void appendArrayDimensions(int arrayDimensions, StringBuilder builder) {
        // Zero dimensions appends nothing.
        builder.append("[".repeat(arrayDimensions));
    }

    private static void appendPrimitiveDescriptor(TypeName typeName, StringBuilder builder) {
        assert typeName.getKind() == TypeName.Kind.PRIMITIVE;

        // Types are compared by identity, so only the shared TypeName constants match; any other
        // primitive name ends in the exception.
        if (typeName == TypeName.BOOLEAN) {
            builder.append('Z');
        } else if (typeName == TypeName.BYTE) {
            builder.append('B');
        } else if (typeName == TypeName.SHORT) {
            builder.append('S');
        } else if (typeName == TypeName.INT) {
            builder.append('I');
        } else if (typeName == TypeName.LONG) {
            builder.append('J');
        } else if (typeName == TypeName.FLOAT) {
            builder.append('F');
        } else if (typeName == TypeName.DOUBLE) {
            builder.append('D');
        } else if (typeName == TypeName.CHAR) {
            builder.append('C');
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Appends the signature of a {@link TypeInfo}.
     *
     * @param typeUseInfo the typeUseInfo to append a signature of.
     * @param builder     builder to append the signature to.
     * @param typeLookup  lookup to resolve types.
     */
    private static void appendTypeSignature(AbstractTypeUseInfo typeUseInfo,
            StringBuilder builder, TypeInfo.Lookup typeLookup) {
        final TypeName typeName = typeUseInfo.getTypeName();
        appendArrayDimensions(typeUseInfo.getArrayDimensionCount(), builder);

        switch (typeName.getKind()) {
            case TYPE: {
                builder.append('L');

                String packageName = typeName.packageName();
                // The default package contributes no prefix and no trailing '/'.
                if (!packageName.isEmpty()) {
                    builder.append(packageName.replace('.', '/')).append('/');
                }

                // access the TypeInfo of the referenced class
                TypeInfo referencedType = Checks.checkStateNotNull(
                        typeLookup.lookupOrNull(typeName),
                        "could not find typeInfo for %s", typeName);
                // The path runs from the top-level class down to the referenced type.
                List<TypeInfo> typePath = referencedType.path(typeLookup);
                // index of the type from which on the path is written with joker uses
                int splitIndex = -1;

                for (int i = 0; i < typePath.size(); ++i) {
                    final TypeInfo currentTypeInfo = typePath.get(i);

                    // The top-level entry (index 0) is never treated as static inner.
                    boolean staticInnerClass = i > 0 &&
                            (currentTypeInfo.modifiers.contains(Modifier.STATIC) ||
                                    currentTypeInfo instanceof EnumInfo ||
                                    currentTypeInfo instanceof InterfaceInfo);

                    boolean jokerSupport =
                            currentTypeInfo instanceof JokerableTypeInfo &&
                                    ((JokerableTypeInfo) currentTypeInfo).jokers.size() > 0;

                    // first joker or joker of a static inner class
                    if (jokerSupport && (splitIndex == -1 || staticInnerClass)) {
                        splitIndex = i;
                    }
                    // a static inner class without jokers does not see the jokers of its parents
                    else if (staticInnerClass && splitIndex != -1) {
                        splitIndex = -1;
                    }
                }

                // write class name path
                int currentIndex = -1;
                int jokerUseIndex = -1;
                for (TypeInfo typeInfo : typePath) {
                    // Incremented before the test, so index 0 is the top-level class and takes no
                    // separator.
                    if (++currentIndex <= 0) {
                        // first element is the top level class; prefixed with the package name
                    } else if (currentIndex <= splitIndex || splitIndex == -1) {
                        // up to the split index the binary '$' separator is used
                        builder.append('$');
                    } else {
                        // after the split index insert '.' separators
                        builder.append('.');
                    }

                    // append the simple name, i.e. the last of the type's names
                    builder.append(typeInfo.names.get(typeInfo.names.size() - 1));

                    // joker uses are written from the split index on
                    if (currentIndex >= splitIndex) {
                        jokerUseIndex += 1;
                        // Missing slots are filled with empty lists, and an empty list writes no
                        // angle brackets.
                        List<JokerUseInfo> jokerUses =
                                ListUtil.getOrFill(jokerUseIndex, typeUseInfo.jokerUses,
                                        ArrayList::new);
                        appendJokerUses(jokerUses, builder, typeLookup);
                    }
                }
                builder.append(';');
                break;
            }

            case PRIMITIVE: {
                assert typeUseInfo.jokerUses.isEmpty();
                appendPrimitiveDescriptor(typeName, builder);
                break;
            }

            case JOKER: {
                assert typeUseInfo.jokerUses.isEmpty();
                // A type variable is written as 'T' plus its name plus ';', so T becomes "TT;".
                builder.append('T')
                        .append(typeName.simpleName())
                        .append(';');
                break;
            }
            default: {
                throw new IllegalStateException();
            }
        }


    }

    /**
     * Appends type parameters for joker names if present.
     *
     * @param jokers     the jokers to print.
     * @param builder    target builder.
     * @param typeLookup lookup to resolve types.
     */
    private static void appendJokerParameters(List<JokerInfo> jokers,
            StringBuilder builder, TypeInfo.Lookup typeLookup) {
        if (!jokers.isEmpty()) {
            builder.append('<');

            for (JokerInfo joker : jokers) {
                builder.append(joker.name.simpleName());

                // A type parameter needs a ':' even when there is no class bound, so <T extends
                // Runnable> becomes "T::Ljava/lang/Runnable;".
                boolean nothingAppended = true;
                // The class bound follows a single ':'.
                if (joker.upperClassBound != null) {
                    builder.append(':');
                    appendTypeSignature(joker.upperClassBound, builder, typeLookup);
                    nothingAppended = false;
                }
                for (var upperInterfaceBound : joker.upperInterfaceBounds) {
                    // If there was no class bound, an empty class slot is written before the first
                    // interface bound.
                    if (nothingAppended) {
                        builder.append(':');
                        nothingAppended = false;
                    }

                    // Each interface bound has its own ':' prefix.
                    builder.append(':');
                    appendTypeSignature(upperInterfaceBound, builder, typeLookup);
                }
            }

            // If there are no jokers, no brackets are written at all.
            builder.append('>');
        }
    }

    /**
     * Appends argument types.
     *
     * @param executable executable with arguments.
     * @param builder    target builder.
     * @param typeLookup lookup to resolve types.
     */
    private static void appendArgumentTypes(
            FunctionInfo executable,
            StringBuilder builder,
            TypeInfo.Lookup typeLookup) {

        builder.append('(');

        for (VariableInfo argument : executable.arguments) {
            appendTypeSignature(argument.getType(), builder, typeLookup);
        }

        builder.append(')');
    }

    /**
     * Appends exception types.
     *
     * @param executable executable with exceptions.
     * @param builder    target builder.
     * @param typeLookup lookup to resolve types.
     */
    private static void appendExceptions(
            FunctionInfo executable,
            StringBuilder builder,
            TypeInfo.Lookup typeLookup) {

        for (TypeUseInfo exceptionType : executable.exceptions) {
            assert exceptionType.jokerUses.isEmpty();
            // Each thrown type is prefixed with '^'.
            builder.append('^');
            appendTypeSignature(exceptionType, builder, typeLookup);
        }
    }

    private static void appendJokerUses(
            List<JokerUseInfo> jokerUses,
            StringBuilder builder,
            TypeInfo.Lookup typeLookup) {
        // An empty list writes nothing, because "<>" is not valid in a signature.
        if (!jokerUses.isEmpty()) {
            builder.append('<');

            for (var jokerUse : jokerUses) {
                if (jokerUse instanceof TypeAsJokerUseInfo) {
                    appendTypeSignature((TypeAsJokerUseInfo) jokerUse, builder, typeLookup);
                } else {
                    // Any joker use that is not a type is assumed to be a wildcard, and any other
                    // subtype fails this cast.
                    final var wildcard = (WildcardAsJokerUseInfo) jokerUse;
                    switch (wildcard.kind) {
                        case Any:
                            // An unbounded wildcard "?" is written as '*'.
                            builder.append('*');
                            break;

                        case Super:
                            // "? super X" becomes "-" followed by X, and a null bound fails the
                            // state check.
                            builder.append('-');
                            appendTypeSignature(Checks.checkStateNotNull(wildcard.bound), builder,
                                    typeLookup);
                            break;

                        case Extends:
                            // "? extends X" becomes "+" followed by X.
                            builder.append('+');
                            appendTypeSignature(Checks.checkStateNotNull(wildcard.bound), builder,
                                    typeLookup);
                            break;

                        default:
                            throw new IllegalStateException();
                    }
                }
            }

            builder.append('>');
        }
    }

    // endregion Signature
}
