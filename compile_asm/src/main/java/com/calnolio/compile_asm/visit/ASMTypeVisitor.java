/*
 * Turns the member headers of one class into FieldInfo and FunctionInfo objects for a TypeVisitor.
 * Creating it calls visitStart, so the type reaches the visitor before any member. Fields then go
 * out through ASMFieldVisitor and methods through MethodBodyVisitor, and visitEnd closes the type.
 */
package com.calnolio.compile_asm.visit;

import com.calnolio.compile_asm.ASMUtils;
import com.calnolio.compile_asm._internal.ASMDescriptor;
import com.calnolio.compile_asm._internal.ASMSignatureParser;
import com.calnolio.compile_base.info.ConstructorInfo;
import com.calnolio.compile_base.info.FieldInfo;
import com.calnolio.compile_base.info.MethodInfo;
import com.calnolio.compile_base.info.TypeUseInfo;
import com.calnolio.compile_base.info.common.FunctionInfo;
import com.calnolio.compile_base.info.common.TypeInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;

/**
 * Internal visitor that visits all fields and methods of a type.
 */
public class ASMTypeVisitor
{
	@NotNull
	private final TypeVisitor visitor;

	@NotNull
	private final TypeInfo typeInfo;

	/**
	 * Whether method bodies were read; passed on to every MethodBodyVisitor.
	 */
	private final boolean withCode;

	ASMTypeVisitor(@NotNull TypeVisitor visitor, @NotNull TypeInfo typeInfo, boolean withCode) {
		this.visitor = visitor;
		this.typeInfo = typeInfo;
		this.withCode = withCode;
		// Called here because ByteCodeVisitors creates this object only when the first member or
		// the end of the class arrives.
		visitor.visitStart(typeInfo);
	}

	@Nullable
	public FieldVisitor visitField(int access, @NotNull String name, @NotNull String descriptor, @Nullable String signature, Object value)
	{
		FieldInfo field;

		// A generic signature, when present, is used instead of the erased descriptor, so type
		// arguments are kept.
		if (signature == null) {
			field = new FieldInfo(name, ASMDescriptor.parseFieldOrLocalVariableTypeUse(descriptor));
		} else {
			field = new FieldInfo(name, ASMSignatureParser.parseSignature(signature));
		}


		ASMUtils.fieldModifiers(access, field.modifiers);

		return new ASMFieldVisitor(visitor, field);
	}

	@Nullable
	public MethodVisitor visitMethod(int access, @NotNull String name, @NotNull String descriptor, @Nullable String signature, String @Nullable [] exceptions)
	{
		// Static initializers are skipped; a null MethodVisitor tells ASM not to report the
		// method's contents.
		if (name.equals("<clinit>"))
		{
			return null;
		}

		FunctionInfo info;
		if (name.equals("<init>"))
		{
			ConstructorInfo constructor = new ConstructorInfo();
			if (signature == null)
			{
				ASMDescriptor.applyDescriptor(constructor, descriptor);
			}
			else
			{
				ASMSignatureParser.applySignature(constructor, signature);
			}
			info = constructor;
		}
		else
		{
			MethodInfo method = new MethodInfo(name);
			if (signature == null)
			{
				ASMDescriptor.applyDescriptor(method, descriptor);
			}
			else
			{
				ASMSignatureParser.applySignature(method, signature);
			}
			info = method;
		}

		// The raw descriptor is kept even when the signature supplied the types.
		info.descriptor = descriptor;
		info.modifiers.addAll(ASMUtils.accessToFunctionModifiers(access));

		// A signature names the thrown types only when one of them is a type variable, so the
		// erased list is read whenever the signature gave none.
		if (exceptions != null && info.exceptions.isEmpty())
		{
			for (String exception : exceptions)
			{
				info.exceptions.add(TypeUseInfo.ofType(ASMUtils.internalNameToTypeName(exception)));
			}
		}

		// withCode is passed on to MethodBodyVisitor together with the built info.
		return new MethodBodyVisitor(visitor, info, withCode);
	}

	public void visitEnd()
	{
		visitor.visitEnd();
	}
}
