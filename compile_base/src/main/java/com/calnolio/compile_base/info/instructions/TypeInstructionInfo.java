package com.calnolio.compile_base.info.instructions;

import com.calnolio.compile_base.info.TypeAnnotationUseInfo;
import com.calnolio.compile_base.name.TypeName;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * An instruction with a type operand: NEW, ANEWARRAY, CHECKCAST or INSTANCEOF.
 */
public final class TypeInstructionInfo extends InstructionInfo {
	@NotNull
	public final TypeName type;

	/**
	 * The type annotations on the instruction's type.
	 */
	@NotNull
	public final List<TypeAnnotationUseInfo> annotations;

	/**
	 * CTOR
	 */
	public TypeInstructionInfo(int opcode, @NotNull TypeName type, @NotNull List<TypeAnnotationUseInfo> annotations) {
		super(opcode);
		this.type = type;
		this.annotations = annotations;
	}

	/**
	 * @param instruction The instruction.
	 * @param annotation  The annotation to add.
	 * @return The instruction with the annotation added to its own.
	 */
	@NotNull
	public static TypeInstructionInfo addAnnotation(@NotNull TypeInstructionInfo instruction, @NotNull TypeAnnotationUseInfo annotation) {
		List<TypeAnnotationUseInfo> annotations = new ArrayList<>(instruction.annotations);
		annotations.add(annotation);
		return new TypeInstructionInfo(instruction.opcode, instruction.type, annotations);
	}

	@Override
	public String toString() {
		return super.toString() + " " + annotations.stream().map(annotation -> annotation + " ").collect(Collectors.joining()) + type;
	}
}
