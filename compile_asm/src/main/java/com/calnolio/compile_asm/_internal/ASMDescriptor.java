package com.calnolio.compile_asm._internal;

import com.calnolio.compile_base.info.ConstructorInfo;
import com.calnolio.compile_base.info.MethodInfo;
import com.calnolio.compile_base.info.TypeUseInfo;
import com.calnolio.compile_base.info.VariableInfo;
import com.calnolio.compile_base.name.TypeName;
import com.calnolio.compile_base.util.Checks;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides utility methods to parse type info objects from <a
 * href="https://docs.oracle.com/javase/specs/jvms/se13/html/jvms-4.html#jvms-4.3.2">ASM descriptor
 * strings</a>.
 */
public final class ASMDescriptor {
    // =============================================================================================
    // region Fields

    /**
     * Will never be modified should only be read.
     */
    private final String source;
    /**
     * Index of the next unread character; every parse step reads at this index and leaves it just
     * past what it consumed.
     */
    private int position = 0;

    // endregion Fields
    // =============================================================================================
    // region Construction

    private ASMDescriptor(String source) {
        this.source = source;
    }

    /**
     * Parses a ASM descriptor string for a field or local variable and assembles a corresponding
     * {@link TypeUseInfo}. This method can also be used for type use parsing in method or
     * constructor signatures or {@code java.lang.reflect.Field} signatures which are closely
     * related to descriptors.
     *
     * @param descriptor the descriptor to parse using {@code java.lang.reflect.Field} descriptor
     *                   format.
     * @return NonNull instance of {@link TypeUseInfo} of the described type use.
     */
    @NotNull
    public static TypeUseInfo parseFieldOrLocalVariableTypeUse(String descriptor) {
        ASMDescriptor parser = new ASMDescriptor(descriptor);
        TypeUseInfo type = Checks.checkStateNotNull(parser.parseType());

        // A field descriptor holds exactly one type, so the whole string must be consumed; "[I"
        // ends with position 2 equal to its length.
        assert parser.position == descriptor.length();
        return type;
    }

    /**
     * Parses a ASM descriptor string for a constructor's arguments and adds them to the
     * constructor.
     *
     * @param descriptor the descriptor to parse.
     * @throws NullPointerException if the given parameter or constructor is {@code null}.
     */
    public static void applyDescriptor(ConstructorInfo constructor, String descriptor) {
        ASMDescriptor parser = new ASMDescriptor(descriptor);
        constructor.arguments.addAll(parser.parseArguments());

        // A constructor descriptor ends in the void marker, which is never parsed here, so the
        // position stops one short of the end on the 'V'.
        assert parser.position == descriptor.length() - 1;
        assert parser.source.charAt(parser.position) == 'V';
    }

    /**
     * Parses a ASM descriptor string for a method's arguments and return type and adds it to the
     * method.
     *
     * @param descriptor the descriptor to parse.
     * @throws NullPointerException  if the given parameter or method is {@code null}.
     * @throws IllegalStateException if the descriptor does not look like a proper method
     *                               descriptor.
     */
    public static void applyDescriptor(MethodInfo method, String descriptor) {
        ASMDescriptor parser = new ASMDescriptor(descriptor);
        method.arguments.addAll(parser.parseArguments());
        // A 'V' return yields null, so a void method ends with a null return type.
        method.returnType = parser.parseType();

        assert parser.position == descriptor.length();
    }

    // endregion Construction
    // =============================================================================================
    // region Parsing

    /**
     * Parses an arguments list, beginning with a '(' at the start of the source. Parser position
     * is set behind ')'.
     */
    private List<VariableInfo> parseArguments() {
        // Only a method or constructor descriptor starting with '(' is accepted; any other start
        // fails here.
        Checks.checkState(source.charAt(0) == '(');

        // special case: no arguments
        if (source.charAt(1) == ')') {
            position = 2;
            return new ArrayList<>();
        }

        position = 1;
        int i = 0;
        List<VariableInfo> arguments = new ArrayList<>();
        // Each pass consumes one full type, so "(I[JLjava/lang/String;)V" yields three arguments
        // named arg0, arg1 and arg2.
        while (source.charAt(position) != ')') {
            arguments.add(VariableInfo.createArgument(i, "arg" + i,
                    Checks.checkStateNotNull(parseType())));
            ++i;
        }
        // Steps over ')' so the caller can parse the return type next.
        ++position;

        return arguments;
    }

    /**
     * Parses a {@link TypeUseInfo} including it's {@link TypeName} and array dimensions if present
     * starting at {@link #position} and increments the {@link #position} behind the parsed type.
     *
     * @return the parsed type or {@code null} if the parsed type is {@code void}.
     */
    @Nullable
    private TypeUseInfo parseType() {
        int arrayDimensions = 0;
        char current;
        // Each leading '[' adds one dimension; "[[I" gives 2 dimensions and leaves current on 'I'.
        while ((current = source.charAt(position++)) == '[') {
            ++arrayDimensions;
        }
        switch (current) {
            // primitives
            case 'Z': return TypeUseInfo.ofBoolean(arrayDimensions);
            case 'B': return TypeUseInfo.ofByte(arrayDimensions);
            case 'S': return TypeUseInfo.ofShort(arrayDimensions);
            case 'I': return TypeUseInfo.ofInt(arrayDimensions);
            case 'J': return TypeUseInfo.ofLong(arrayDimensions);
            case 'F': return TypeUseInfo.ofFloat(arrayDimensions);
            case 'D': return TypeUseInfo.ofDouble(arrayDimensions);

            case 'C': return TypeUseInfo.ofChar(arrayDimensions);
            // Void is reported as null and ignores any counted array dimensions.
            case 'V':
                // aka 'void'
                return null;

            case 'L': {
                int end = -1;
                // The class name runs up to the first ';' after 'L'; a missing ';' fails the state
                // check below.
                for (int i = position; i < source.length(); ++i) {
                    if (source.charAt(i) == ';') {
                        end = i;
                        break;
                    }
                }
                Checks.checkState(end != -1);

                // Descriptors separate packages with '/', so "java/lang/String" becomes
                // "java.lang.String"; a nested class keeps its '$'.
                String binaryName = source.substring(position, end).replace('/', '.');
                TypeName typeName = TypeName.forType(binaryName);

                // Resumes just past the ';' so the next type in an argument list starts cleanly.
                position = end + 1;
                return TypeUseInfo.ofType(typeName, arrayDimensions);
            }
            default:
                // The message gives the character and its index, because position has already
                // moved past it.
                throw new IllegalStateException(current + "@pos" + (position - 1) + " in " + source);
        }
    }

    // endregion Parsing
    // =============================================================================================
}
