/*
 * Gathers the annotations of one field into its FieldInfo and passes the finished field to the
 * TypeVisitor when ASM ends the field.
 */
package com.calnolio.compile_asm.visit;

import com.calnolio.compile_asm.ASMUtils;
import com.calnolio.compile_base.info.FieldInfo;
import com.calnolio.compile_base.info.TypeAnnotationPath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.TypePath;

/**
 * Internal field visitor to update the fields of type information.
 */
final class ASMFieldVisitor extends FieldVisitor
{
	@NotNull
	private final FieldInfo field;

	@NotNull
	private final TypeVisitor visitor;

	ASMFieldVisitor(@NotNull TypeVisitor visitor, @NotNull FieldInfo field)
	{
		super(Opcodes.ASM7);
		this.visitor = visitor;
		this.field = field;
	}

	@Override
	public AnnotationVisitor visitAnnotation(String descriptor, boolean visible)
	{
		return ASMAnnotationVisitor.create(field.annotations, descriptor, visible);
	}

	@Override
	public AnnotationVisitor visitTypeAnnotation(int typeRef, @Nullable TypePath path, String descriptor, boolean visible)
	{
		// typeRef is not read; the ASM TypePath is converted into a new TypeAnnotationPath, and
		// the annotation is attached to the field's type rather than to the field.
		return ASMAnnotationVisitor.create(ASMUtils.applyASMTypePath(new TypeAnnotationPath(), path), field.type.typeAnnotations, descriptor, visible);
	}

	@Override
	public void visitEnd()
	{
		// Runs only after all annotations are in, so the receiver sees the field complete.
		visitor.visitField(field);
	}
}
