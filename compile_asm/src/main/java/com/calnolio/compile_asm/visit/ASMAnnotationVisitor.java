/*
 * Turns ASM annotation events into AnnotationLiteral trees. Each create overload builds the
 * literal from the annotation descriptor. It registers the literal with the caller, through a list
 * or a consumer, before any value has arrived. It then returns a visitor that fills that same
 * literal as ASM reports its members. Single values and primitive arrays go straight into the
 * literal, enum constants and nested annotations become literals of their own, and other arrays
 * are gathered by ArrayValueVisitor and stored only when that array ends. Values that cannot be
 * mapped raise IllegalStateException, which the entry points in ByteCodeVisitors turn into a
 * DecodingException.
 */
package com.calnolio.compile_asm.visit;

import com.calnolio.compile_asm.ASMUtils;
import com.calnolio.compile_base.info.AnnotationUseInfo;
import com.calnolio.compile_base.info.TypeAnnotationPath;
import com.calnolio.compile_base.info.TypeAnnotationUseInfo;
import com.calnolio.compile_base.literal.AnnotationLiteral;
import com.calnolio.compile_base.literal.BooleanLiteral;
import com.calnolio.compile_base.literal.ByteLiteral;
import com.calnolio.compile_base.literal.CharLiteral;
import com.calnolio.compile_base.literal.ClassLiteral;
import com.calnolio.compile_base.literal.DoubleLiteral;
import com.calnolio.compile_base.literal.EnumLiteral;
import com.calnolio.compile_base.literal.FloatLiteral;
import com.calnolio.compile_base.literal.IntLiteral;
import com.calnolio.compile_base.literal.Literal;
import com.calnolio.compile_base.literal.LongLiteral;
import com.calnolio.compile_base.literal.ShortLiteral;
import com.calnolio.compile_base.literal.StringLiteral;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

final class ASMAnnotationVisitor extends AnnotationVisitor
{
    /**
     * The annotation being filled; ArrayValueVisitor, as an inner class, also writes finished
     * arrays into it.
     */
    private final AnnotationLiteral literal;

    /**
     * Used for declaration annotations: the info is added to the list at once, so the list already
     * holds it while the returned visitor is still adding members to the literal.
     */
    static AnnotationVisitor create(List<AnnotationUseInfo> annotations, String descriptor, boolean visible) {
        AnnotationLiteral literal = AnnotationLiteral.of(ASMUtils.descriptorToTypeName(descriptor));
        annotations.add(new AnnotationUseInfo(literal, visible));
        return new ASMAnnotationVisitor(literal);
    }

    /**
     * Same as above for type annotations, pairing the literal with the already built path before
     * adding it to the list.
     */
    static AnnotationVisitor create(TypeAnnotationPath path, List<TypeAnnotationUseInfo> annotations, String descriptor, boolean visible) {
        AnnotationLiteral literal = AnnotationLiteral.of(ASMUtils.descriptorToTypeName(descriptor));
        annotations.add(new TypeAnnotationUseInfo(literal, path, visible));
        return new ASMAnnotationVisitor(literal);
    }

    /**
     * Variant for callers that collect type annotations themselves; the consumer receives the info
     * before the annotation's values are visited, so its literal is still being filled at that
     * point.
     */
    static AnnotationVisitor create(@NotNull TypeAnnotationPath path, @NotNull String descriptor, boolean visible, @NotNull Consumer<TypeAnnotationUseInfo> consumer)
    {
        AnnotationLiteral literal = AnnotationLiteral.of(ASMUtils.descriptorToTypeName(descriptor));
        consumer.accept(new TypeAnnotationUseInfo(literal, path, visible));
        return new ASMAnnotationVisitor(literal);
    }

    private ASMAnnotationVisitor(AnnotationLiteral literal)
    {
        // Declares the ASM7 API level to the AnnotationVisitor base class.
        super(Opcodes.ASM7);
        this.literal = literal;
    }

    @Override
    public void visit(String name, @NotNull Object value)
    {
        // ASM reports arrays of primitive elements through visit as one Java array; each branch
        // below maps it element by element to the matching literal type and stores the result
        // under name. An array of any other element type matches no branch and adds nothing.
        if (value.getClass().isArray())
        {
            if (value instanceof boolean[])
            {
                boolean[] array = (boolean[]) value;
                // With no elements there is nothing to build a typed literal array from, so the
                // member is recorded via addEmptyArray and the method returns.
                if (array.length == 0)
                {
                    literal.addEmptyArray(name);
                    return;
                }
                // Example: a value of new boolean[] {true, false} becomes a BooleanLiteral[2]
                // holding BooleanLiteral.of(true) and BooleanLiteral.of(false), stored under name.
                BooleanLiteral[] literals = new BooleanLiteral[array.length];
                for (int i = 0; i < array.length; i++)
                {
                    literals[i] = BooleanLiteral.of(array[i]);
                }
                literal.addValue(name, literals);
            }
            else if (value instanceof byte[])
            {
                byte[] array = (byte[]) value;
                if (array.length == 0)
                {
                    literal.addEmptyArray(name);
                    return;
                }
                ByteLiteral[] literals = new ByteLiteral[array.length];
                for (int i = 0; i < array.length; i++)
                {
                    literals[i] = ByteLiteral.of(array[i]);
                }
                literal.addValue(name, literals);
            }
            else if (value instanceof short[])
            {
                short[] array = (short[]) value;
                if (array.length == 0)
                {
                    literal.addEmptyArray(name);
                    return;
                }
                ShortLiteral[] literals = new ShortLiteral[array.length];
                for (int i = 0; i < array.length; i++)
                {
                    literals[i] = ShortLiteral.of(array[i]);
                }
                literal.addValue(name, literals);
            }
            else if (value instanceof int[])
            {
                int[] array = (int[]) value;
                if (array.length == 0)
                {
                    literal.addEmptyArray(name);
                    return;
                }
                IntLiteral[] literals = new IntLiteral[array.length];
                for (int i = 0; i < array.length; i++)
                {
                    literals[i] = IntLiteral.of(array[i]);
                }
                literal.addValue(name, literals);
            }
            else if (value instanceof long[])
            {
                long[] array = (long[]) value;
                if (array.length == 0)
                {
                    literal.addEmptyArray(name);
                    return;
                }
                LongLiteral[] literals = new LongLiteral[array.length];
                for (int i = 0; i < array.length; i++)
                {
                    literals[i] = LongLiteral.of(array[i]);
                }
                literal.addValue(name, literals);
            }
            else if (value instanceof float[])
            {
                float[] array = (float[]) value;
                if (array.length == 0)
                {
                    literal.addEmptyArray(name);
                    return;
                }
                FloatLiteral[] literals = new FloatLiteral[array.length];
                for (int i = 0; i < array.length; i++)
                {
                    literals[i] = FloatLiteral.of(array[i]);
                }
                literal.addValue(name, literals);
            }
            else if (value instanceof double[])
            {
                double[] array = (double[]) value;
                if (array.length == 0)
                {
                    literal.addEmptyArray(name);
                    return;
                }
                DoubleLiteral[] literals = new DoubleLiteral[array.length];
                for (int i = 0; i < array.length; i++)
                {
                    literals[i] = DoubleLiteral.of(array[i]);
                }
                literal.addValue(name, literals);
            }
            else if (value instanceof char[])
            {
                char[] array = (char[]) value;
                if (array.length == 0)
                {
                    literal.addEmptyArray(name);
                    return;
                }
                CharLiteral[] literals = new CharLiteral[array.length];
                for (int i = 0; i < array.length; i++)
                {
                    literals[i] = CharLiteral.of(array[i]);
                }
                literal.addValue(name, literals);
            }
        }
        else
        {
            // Anything that is not an array is a single value and goes through toLiteral, which
            // throws for kinds it does not know.
            literal.addValue(name, toLiteral(value));
        }
    }

    /**
     * Turns a single value, as ASM hands it to visit() or as an array element, into its literal.
     */
    @NotNull
    private static Literal toLiteral(@NotNull Object value)
    {
        // A Type stands for a class constant; getClassName gives its Java name, which
        // ASMUtils.internalNameToTypeName converts before it becomes a ClassLiteral.
        if (value instanceof Type)
        {
            return ClassLiteral.of(ASMUtils.internalNameToTypeName(((Type) value).getClassName()));
        }
        else if (value instanceof String)
        {
            return StringLiteral.of((String) value);
        }
        else if (value instanceof Boolean)
        {
            return BooleanLiteral.of((Boolean) value);
        }
        else if (value instanceof Byte)
        {
            return ByteLiteral.of((Byte) value);
        }
        else if (value instanceof Short)
        {
            return ShortLiteral.of((Short) value);
        }
        else if (value instanceof Integer)
        {
            return IntLiteral.of((Integer) value);
        }
        else if (value instanceof Long)
        {
            return LongLiteral.of((Long) value);
        }
        else if (value instanceof Float)
        {
            return FloatLiteral.of((Float) value);
        }
        else if (value instanceof Double)
        {
            return DoubleLiteral.of((Double) value);
        }
        else if (value instanceof Character)
        {
            return CharLiteral.of((Character) value);
        }
        else
        {
            // No other value kind is expected here; the exception aborts decoding and reaches
            // callers as a DecodingException.
            throw new IllegalStateException();
        }
    }

    @Override
    public void visitEnum(String name, String descriptor, String value)
    {
        // The descriptor names the enum type and value names the constant, so an enum member
        // becomes one EnumLiteral holding both.
        literal.addValue(name, EnumLiteral.of(ASMUtils.internalNameToTypeName(Type.getType(descriptor).getClassName()), value));
    }

    @Override
    public AnnotationVisitor visitAnnotation(String name, String descriptor)
    {
        // The nested literal is added to this one before its own values arrive; the returned
        // visitor fills it in place.
        AnnotationLiteral nested = AnnotationLiteral.of(ASMUtils.descriptorToTypeName(descriptor));
        literal.addValue(name, nested);
        return new ASMAnnotationVisitor(nested);
    }

    @Override
    public AnnotationVisitor visitArray(String name)
    {
        // Array members are not added here: the returned visitor collects the elements and writes
        // them into literal only in its visitEnd.
        return new ArrayValueVisitor(name);
    }

    /**
     * Nothing left to do, since each member was stored as soon as it was visited.
     */
    @Override
    public void visitEnd()
    {

    }

    /**
     * Gathers the elements of one array member in visit order and stores them in the enclosing
     * literal when the array ends. Element names are ignored, as ASM does not name array elements.
     */
    private class ArrayValueVisitor extends AnnotationVisitor
    {
        private String name;
        /**
         * Elements in the order visited; they become the stored array, so that order is kept.
         */
        private List<Literal> values = new ArrayList<>();

        private ArrayValueVisitor(String name)
        {
            super(Opcodes.ASM7);
            this.name = name;
        }

        @Override
        public void visit(String ignored, Object value)
        {
            // Every kind that visit() takes as a single value is taken as an element; any other
            // element type aborts decoding.
            values.add(toLiteral(value));
        }

        @Override
        public void visitEnum(String ignored, String descriptor, String value)
        {
            // Enum elements are converted the same way as a single enum member.
            values.add(EnumLiteral.of(ASMUtils.internalNameToTypeName(Type.getType(descriptor).getClassName()), value));
        }

        @Override
        public AnnotationVisitor visitAnnotation(String ignored, String descriptor)
        {
            // A nested annotation element is listed before it is filled, just as for a single
            // nested annotation.
            AnnotationLiteral nested = AnnotationLiteral.of(ASMUtils.descriptorToTypeName(descriptor));
            values.add(nested);
            return new ASMAnnotationVisitor(nested);
        }

        @Override
        public AnnotationVisitor visitArray(String ignored)
        {
            // Annotation arrays cannot contain arrays, so an array inside an array aborts
            // decoding.
            throw new IllegalStateException();
        }

        @Override
        public void visitEnd()
        {
            // Example: a String array {"a", "b"} arrives as two visit calls, leaving two
            // StringLiterals here, and is stored as a Literal[2]. An array with no elements goes
            // through addEmptyArray instead.
            if (values.isEmpty())
            {
                literal.addEmptyArray(name);
            }
            else
            {
                literal.addValue(name, values.toArray(new Literal[0]));
            }
        }
    }
}
