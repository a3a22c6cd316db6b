/*
 * Turns the ASM callbacks for one method or constructor into a FunctionInfo model. Declaration and
 * type-use annotations go into the annotation lists of the function, its arguments, its type
 * parameters, its return type and its thrown types. When recording is on, each bytecode
 * instruction is appended in visit order to function.code. Labels map to one shared LabelInfo per
 * ASM Label, so jumps and label markers point at the same object. An instruction annotation
 * replaces the last recorded item with an annotated copy, and visitEnd hands the finished function
 * back to the owning TypeVisitor.
 */
package com.calnolio.compile_asm.visit;

import com.calnolio.compile_asm.ASMUtils;
import com.calnolio.compile_asm._internal.ASMDescriptor;
import com.calnolio.compile_base.info.ConstructorInfo;
import com.calnolio.compile_base.info.FieldInfo;
import com.calnolio.compile_base.info.MethodInfo;
import com.calnolio.compile_base.info.TypeAnnotationPath;
import com.calnolio.compile_base.info.TypeUseInfo;
import com.calnolio.compile_base.info.VariableInfo;
import com.calnolio.compile_base.info.common.FunctionInfo;
import com.calnolio.compile_base.info.instructions.CodeInfo;
import com.calnolio.compile_base.info.instructions.FieldInstructionInfo;
import com.calnolio.compile_base.info.instructions.FunctionCallInfo;
import com.calnolio.compile_base.info.instructions.InstructionInfoFactory;
import com.calnolio.compile_base.info.instructions.IntegerIncrementInfo;
import com.calnolio.compile_base.info.instructions.IntegerInstructionInfo;
import com.calnolio.compile_base.info.instructions.JumpInfo;
import com.calnolio.compile_base.info.instructions.LabelInfo;
import com.calnolio.compile_base.info.instructions.LoadConstantInstructionInfo;
import com.calnolio.compile_base.info.instructions.NotImplementedYetInfo;
import com.calnolio.compile_base.info.instructions.TypeInstructionInfo;
import com.calnolio.compile_base.info.instructions.VariableInstructionInfo;
import com.calnolio.compile_base.util.Checks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.TypePath;
import org.objectweb.asm.TypeReference;

final class MethodBodyVisitor extends MethodVisitor {

    /**
     * Owner that receives the completed function in visitEnd; nothing is passed to it before then.
     */
    private final TypeVisitor typeVisitor;

    /**
     * Model being filled; its annotation lists and its code list are changed in place by the
     * callbacks below.
     */
    private final FunctionInfo function;

    /**
     * When false, no instructions or placeholders are recorded, but declaration and type-use
     * annotations on the signature are still collected.
     */
    private final boolean recordCode;

    /**
     * Label-to-LabelInfo map for this one method, so a label first met as a forward jump target
     * and later at its own position gets the same LabelInfo.
     */
    private final Map<Label, LabelInfo> labels = new HashMap<>();

    MethodBodyVisitor(
            @NotNull TypeVisitor typeVisitor,
            @NotNull FunctionInfo function,
            boolean recordCode
    ) {
        // Built with no delegate visitor, so each super call here does nothing or returns null,
        // and a null AnnotationVisitor makes ASM skip that annotation.
        super(Opcodes.ASM7);
        this.typeVisitor = typeVisitor;
        this.function = function;
        this.recordCode = recordCode;
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
        // Annotations on the method or constructor declaration itself.
        return ASMAnnotationVisitor.create(function.annotations, descriptor, visible);
    }

    @Override
    public AnnotationVisitor visitParameterAnnotation(int parameter, String descriptor, boolean visible) {
        // The assert only runs with assertions enabled; without them an out-of-range index fails
        // inside get instead.
        assert function.arguments.size() > parameter;
        return ASMAnnotationVisitor.create(function.arguments.get(parameter).annotations, descriptor, visible);
    }

    @Override
    public AnnotationVisitor visitTypeAnnotation(int typeRef, @Nullable TypePath typePath, String desc, boolean visible) {
        TypeReference ref = new TypeReference(typeRef);
        switch (ref.getSort()) {
            case TypeReference.METHOD_TYPE_PARAMETER: {
                // An annotation on the type parameter declaration itself has no path, so any
                // non-null path fails this check.
                Checks.checkStateNull(typePath);
                int typeParameterIndex = ref.getTypeParameterIndex();
                // An empty path means the annotation sits directly on the type parameter, not
                // inside it.
                return ASMAnnotationVisitor.create(new TypeAnnotationPath(), function.jokers.get(typeParameterIndex).typeAnnotations, desc, visible);
            }
            case TypeReference.METHOD_TYPE_PARAMETER_BOUND: {
                int typeParameterIndex = ref.getTypeParameterIndex();
                // the super type index also holds the type parameter index in its high byte
                int boundIndex = ref.getSuperTypeIndex() - typeParameterIndex * 256;
                // The subtraction leaves only the bound index, e.g. type parameter 1,
                // bound 2 gives 258 - 1 * 256 = 2. The result should never be negative.
                assert boundIndex >= 0;
                // The path starts at the bound's position among the arguments, then ASM's own path
                // is appended after it.
                return ASMAnnotationVisitor.create(
                        ASMUtils.applyASMTypePath(new TypeAnnotationPath().argument(boundIndex), typePath),
                        function.jokers.get(typeParameterIndex).typeAnnotations,
                        desc,
                        visible
                );
            }
            case TypeReference.METHOD_RETURN: {
                // Return type annotations are applied only to MethodInfo, and a null returnType is
                // rejected by the check. A constructor has no return type: the type-use
                // annotation javac records there has no place in the model and is passed by, as
                // the local variable and try-catch annotations are.
                if (!(function instanceof MethodInfo)) {
                    return super.visitTypeAnnotation(typeRef, typePath, desc, visible);
                }
                MethodInfo method = (MethodInfo) function;
                // The return type must already be set on the MethodInfo before annotations arrive,
                // or this check fails.
                Checks.checkStateNotNull(method.returnType);
                return ASMAnnotationVisitor.create(ASMUtils.applyASMTypePath(new TypeAnnotationPath(), typePath), method.returnType.typeAnnotations, desc, visible);
            }
            case TypeReference.METHOD_FORMAL_PARAMETER: {
                // The formal parameter index is used as a direct index into the arguments list; an
                // index past its end throws.
                VariableInfo argument = function.arguments.get(ref.getFormalParameterIndex());
                return ASMAnnotationVisitor.create(ASMUtils.applyASMTypePath(new TypeAnnotationPath(), typePath), argument.getType().typeAnnotations, desc, visible);
            }
            case TypeReference.THROWS: {
                // Exception index follows the order of the throws clause, matching the order of
                // function.exceptions.
                int exceptionIndex = ref.getExceptionIndex();
                TypeUseInfo exception = function.exceptions.get(exceptionIndex);
                return ASMAnnotationVisitor.create(ASMUtils.applyASMTypePath(new TypeAnnotationPath(), typePath), exception.typeAnnotations, desc, visible);
            }
            default: {
                // Any other sort, for example a receiver annotation, is rejected with a message
                // built from all four inputs.
                throw new IllegalStateException(ASMUtils.debug(typeRef, typePath, desc, visible));
            }
        }
    }

    @Override
    public void visitLabel(Label label) {
        if (recordCode) {
            // The label is recorded at its position in the code, sharing the LabelInfo that any
            // jump to it uses.
            function.code.add(toLabelInfo(label));
        }
        super.visitLabel(label);
    }

    @Override
    public void visitInsn(int opcode) {
        if (recordCode) {
            // Zero-operand opcodes are turned into info objects by the factory, based on the
            // opcode alone.
            function.code.add(InstructionInfoFactory.createInstructionInfo(opcode));
        }
        super.visitInsn(opcode);
    }

    @Override
    public void visitIntInsn(int opcode, int operand) {
        if (recordCode) {
            // Keeps the opcode together with its single integer operand.
            function.code.add(new IntegerInstructionInfo(opcode, operand));
        }
        super.visitIntInsn(opcode, operand);
    }

    @Override
    public void visitVarInsn(int opcode, int var) {
        if (recordCode) {
            // Records the local variable slot number, not a name; the names are not read here.
            function.code.add(new VariableInstructionInfo(opcode, var));
        }
        super.visitVarInsn(opcode, var);
    }

    @Override
    public void visitTypeInsn(int opcode, String type) {
        if (recordCode) {
            // The internal name is converted to a type name, and the annotation list starts empty
            // so a following instruction annotation can be added.
            function.code.add(new TypeInstructionInfo(opcode, ASMUtils.internalNameToTypeName(type), new ArrayList<>()));
        }
        super.visitTypeInsn(opcode, type);
    }

    @Override
    public void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
        if (recordCode) {
            // The field is modelled from its name and parsed descriptor type, with the owner kept
            // as a separate type name.
            function.code.add(new FieldInstructionInfo(
                    opcode,
                    ASMUtils.internalNameToTypeName(owner),
                    new FieldInfo(name, ASMDescriptor.parseFieldOrLocalVariableTypeUse(descriptor))
            ));
        }
        super.visitFieldInsn(opcode, owner, name, descriptor);
    }

    @Override
    public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
        if (recordCode) {
            final FunctionInfo calledMethod;
            // "<init>" is the JVM name of every constructor, so such calls become a
            // ConstructorInfo instead of a named MethodInfo.
            if (name.equals("<init>")) {
                calledMethod = new ConstructorInfo();
                ASMDescriptor.applyDescriptor((ConstructorInfo) calledMethod, descriptor);
            } else {
                calledMethod = new MethodInfo(name);
                ASMDescriptor.applyDescriptor((MethodInfo) calledMethod, descriptor);
            }
            // The raw descriptor is kept next to the parsed argument and return types.
            calledMethod.descriptor = descriptor;
            // The owner's internal name becomes a plain type use for the call target.
            function.code.add(new FunctionCallInfo(opcode, TypeUseInfo.ofType(ASMUtils.internalNameToTypeName(owner)), calledMethod));
        }
        super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
    }

    @Override
    public void visitInvokeDynamicInsn(String name, String descriptor, Handle bootstrapMethodHandle, Object... bootstrapMethodArguments) {
        if (recordCode) {
            // A placeholder marks where the unsupported instruction sat, so the recorded sequence
            // keeps its length and order.
            function.code.add(new NotImplementedYetInfo("visitInvokeDynamicInsn"));
        }
        super.visitInvokeDynamicInsn(name, descriptor, bootstrapMethodHandle, bootstrapMethodArguments);
    }

    @Override
    public void visitJumpInsn(int opcode, Label label) {
        if (recordCode) {
            // The target goes through toLabelInfo, so a forward jump creates the LabelInfo that
            // visitLabel later reuses.
            function.code.add(new JumpInfo(opcode, toLabelInfo(label)));
        }
        super.visitJumpInsn(opcode, label);
    }

    @Override
    public void visitLdcInsn(Object constant) {
        if (recordCode) {
            // The constant is stored exactly as ASM passes it, whatever its runtime class.
            function.code.add(new LoadConstantInstructionInfo(constant));
        }
        super.visitLdcInsn(constant);
    }

    @Override
    public void visitIincInsn(int var, int increment) {
        if (recordCode) {
            // Keeps the slot number and the signed amount added to it.
            function.code.add(new IntegerIncrementInfo(var, increment));
        }
        super.visitIincInsn(var, increment);
    }

    @Override
    public void visitTableSwitchInsn(int min, int max, Label dflt, Label... labels) {
        if (recordCode) {
            function.code.add(new NotImplementedYetInfo("visitTableSwitchInsn"));
        }
        super.visitTableSwitchInsn(min, max, dflt, labels);
    }

    @Override
    public void visitLookupSwitchInsn(Label dflt, int[] keys, Label[] labels) {
        if (recordCode) {
            function.code.add(new NotImplementedYetInfo("visitLookupSwitchInsn"));
        }
        super.visitLookupSwitchInsn(dflt, keys, labels);
    }

    @Override
    public void visitMultiANewArrayInsn(String descriptor, int numDimensions) {
        if (recordCode) {
            function.code.add(new NotImplementedYetInfo("visitMultiANewArrayInsn"));
        }
        super.visitMultiANewArrayInsn(descriptor, numDimensions);
    }

    @Override
    public AnnotationVisitor visitInsnAnnotation(int typeRef, TypePath typePath, String descriptor, boolean visible) {
        if (recordCode) {
            // The callback runs with the finished annotation info once ASM has delivered all of
            // its values.
            return ASMAnnotationVisitor.create(
                    ASMUtils.applyASMTypePath(new TypeAnnotationPath(), typePath),
                    descriptor,
                    visible,
                    info -> {
                        // ASM reports an instruction annotation right after the instruction it
                        // belongs to, so the last recorded item is replaced by its annotated form.
                        // If nothing has been recorded yet, the index is -1 and get throws.
                        CodeInfo currentCodeItem = function.code.get(function.code.size() - 1);
                        // Only a recorded type instruction can hold an instruction annotation
                        // here; any other kind of item fails.
                        if (!(currentCodeItem instanceof TypeInstructionInfo)) {
                            throw new IllegalStateException(String.format("Can't add instruction annotation to non-%s info of type '%s'.", TypeInstructionInfo.class.getSimpleName(), currentCodeItem.getClass().getName()));
                        }
                        // addAnnotation yields an updated item that replaces the old one at the
                        // same index, so the code list keeps its length.
                        function.code.set(function.code.size() - 1, TypeInstructionInfo.addAnnotation((TypeInstructionInfo) currentCodeItem, info));
                    }
            );
        } else {
            // With recording off, super returns null and ASM skips the annotation.
            return super.visitInsnAnnotation(typeRef, typePath, descriptor, visible);
        }
    }

    @Override
    public void visitTryCatchBlock(Label start, Label end, Label handler, String type) {
        if (recordCode) {
            // Only a placeholder is recorded; the labels and the caught type are not kept.
            function.code.add(new NotImplementedYetInfo("visitTryCatchBlock"));
        }
        super.visitTryCatchBlock(start, end, handler, type);
    }

    @Override
    public AnnotationVisitor visitTryCatchAnnotation(int typeRef, TypePath typePath, String descriptor, boolean visible) {
        if (recordCode) {
            function.code.add(new NotImplementedYetInfo("visitTryCatchAnnotation"));
        }
        // A placeholder is recorded, but super returns null, so the annotation's contents are
        // never read.
        return super.visitTryCatchAnnotation(typeRef, typePath, descriptor, visible);
    }

    @Override
    public AnnotationVisitor visitLocalVariableAnnotation(int typeRef, TypePath typePath, Label[] start, Label[] end, int[] index, String descriptor, boolean visible) {
        if (recordCode) {
            function.code.add(new NotImplementedYetInfo("visitLocalVariableAnnotation"));
        }
        // As with try-catch annotations, only the placeholder is kept and the annotation itself is
        // skipped.
        return super.visitLocalVariableAnnotation(typeRef, typePath, start, end, index, descriptor, visible);
    }

    @Override
    public void visitCode() {
        // Nothing is done at the start of the code beyond the superclass call.
        super.visitCode();
    }

    @Override
    public void visitEnd() {
        // Called once after all other callbacks, so the function handed over is complete;
        // super.visitEnd is not called.
        typeVisitor.visitFunction(function);
    }

    @NotNull
    private LabelInfo toLabelInfo(@NotNull Label label) {
        // A new LabelInfo named from the label's toString is created only the first time a Label
        // is seen; later lookups return that same object.
        return labels.computeIfAbsent(label, l -> new LabelInfo(label.toString()));
    }
}
