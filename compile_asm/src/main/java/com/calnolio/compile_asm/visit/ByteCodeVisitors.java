/*
 * Entry points that decode class bytes, or an already read ClassNode, into TypeVisitor or
 * ModuleInfoVisitor calls, reporting any RuntimeException from decoding as a DecodingException.
 * For a type, TypeClassVisitor sends the class header, header-level annotations and inner classes
 * to an ASMTypeInfoVisitor. At the first field, method or end of class, it builds the TypeInfo
 * from that visitor and hands the rest to an ASMTypeVisitor.
 */
package com.calnolio.compile_asm.visit;

import com.calnolio.compile_asm.DecodingException;
import com.calnolio.compile_base.util.Checks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.TypePath;
import org.objectweb.asm.tree.ClassNode;

/**
 * Byte code visitors.
 */
public final class ByteCodeVisitors {

	private ByteCodeVisitors() {}

	public static void visitType(@NotNull ClassNode node, @NotNull TypeVisitor visitor, boolean withCode) throws DecodingException {
		try {
			node.accept(new TypeClassVisitor(visitor, withCode));
		} catch (RuntimeException e) {
			throw new DecodingException(e);
		}
	}

	/**
	 * Bytes that are not a class file are reported as a DecodingException, like any failure of the
	 * ClassNode overload.
	 */
	public static void visitType(@NotNull byte[] buffer, @NotNull TypeVisitor visitor, boolean withCode) throws DecodingException {
		ClassNode clazz = new ClassNode();
		try {
			ClassReader reader = new ClassReader(buffer);
			// Without withCode, method bodies and stack frames are skipped while reading.
			reader.accept(clazz, withCode ? 0 : ClassReader.SKIP_CODE | ClassReader.SKIP_FRAMES);
		} catch (RuntimeException e) {
			throw new DecodingException(e);
		}
		// Outside the try because this overload already wraps its own failures.
		visitType(clazz, visitor, withCode);
	}

	public static void visitModuleInfo(byte[] buffer, ModuleInfoVisitor visitor) throws DecodingException {
		try {
			// module-info is read straight into the visitor, without a ClassNode, and its code is
			// always skipped.
			new ClassReader(buffer).accept(new ASMNamedModuleInfoVisitor(visitor), ClassReader.SKIP_CODE | ClassReader.SKIP_FRAMES);
		} catch (RuntimeException e) {
			throw new DecodingException(e);
		}
	}

	private static class TypeClassVisitor extends ClassVisitor
	{
		@NotNull
		private TypeVisitor visitor;
		@Nullable
		private ASMTypeInfoVisitor typeInfoVisitor;
		/**
		 * Null until the first field, method or visitEnd; after that, header events are no longer
		 * accepted.
		 */
		@Nullable
		private ASMTypeVisitor typeVisitor;

		private final boolean withCode;

		private TypeClassVisitor(@NotNull TypeVisitor visitor, boolean withCode) {
			super(Opcodes.ASM7);
			this.visitor = visitor;
			this.withCode = withCode;
		}

		@Override
		public void visit(int version, int access, String name, String signature, String superName, String[] interfaces)
		{
			// One class per TypeClassVisitor: the header must arrive once, before anything else.
			assert typeInfoVisitor == null;
			assert typeVisitor == null;

			typeInfoVisitor = new ASMTypeInfoVisitor(access, name, signature, superName, interfaces);
		}

		@Override
		public AnnotationVisitor visitAnnotation(String descriptor, boolean visible)
		{
			// Header events must all come before the first member, since the TypeInfo is built
			// from what typeInfoVisitor holds at that moment.
			assert typeVisitor == null;
			return Checks.assertNotNull(typeInfoVisitor).visitAnnotation(descriptor, visible);
		}

		@Override
		public AnnotationVisitor visitTypeAnnotation(int typeRef, TypePath path, String descriptor, boolean visible)
		{
			assert typeVisitor == null;
			return Checks.assertNotNull(typeInfoVisitor).visitTypeAnnotation(typeRef, path, descriptor, visible);
		}

		@Override
		public void visitInnerClass(String name, String outerName, String innerName, int access)
		{
			assert typeVisitor == null;
			Checks.assertNotNull(typeInfoVisitor).visitInnerClass(name, outerName, innerName, access);
		}

		@Override
		public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value)
		{
			return getTypeVisitor().visitField(access, name, descriptor, signature, value);
		}

		@Override
		public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions)
		{
			return getTypeVisitor().visitMethod(access, name, descriptor, signature, exceptions);
		}

		/**
		 * Unknown attributes and nest members are dropped.
		 */
		@Override
		public void visitAttribute(Attribute attribute)
		{

		}

		@Override
		public void visitNestMember(String nestMember)
		{

		}

		@Override
		public void visitEnd()
		{
			// Going through getTypeVisitor means a class with no fields or methods still gets
			// visitStart followed by visitEnd.
			getTypeVisitor().visitEnd();
		}

		@NotNull
		private ASMTypeVisitor getTypeVisitor()
		{
			if (typeVisitor == null) {
				typeVisitor = new ASMTypeVisitor(visitor, Checks.assertNotNull(typeInfoVisitor).createTypeInfo(), withCode);
			}
			return typeVisitor;
		}
	}
}
