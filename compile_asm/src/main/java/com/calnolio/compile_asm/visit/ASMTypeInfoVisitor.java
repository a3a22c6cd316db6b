/*
 * Builds the model of one class from its header callbacks. The constructor picks an EnumInfo,
 * InterfaceInfo or ClassInfo from the access flags. It then fills in supertypes from the generic
 * signature, or from the erased superclass and interfaces when there is none. visitAnnotation and
 * visitTypeAnnotation hang annotations on the type, its type parameters, their bounds or its
 * supertypes. visitInnerClass only records InnerClasses entries. createTypeInfo reads those
 * entries to set modifiers and names, so it must come after all of them. superInterfaces names the
 * info's own list, so everything added through it lands in the info.
 */
package com.calnolio.compile_asm.visit;

import com.calnolio.compile_asm.ASMUtils;
import com.calnolio.compile_asm._internal.ASMSignatureParser;
import com.calnolio.compile_base.info.ClassInfo;
import com.calnolio.compile_base.info.EnumInfo;
import com.calnolio.compile_base.info.InterfaceInfo;
import com.calnolio.compile_base.info.JokerInfo;
import com.calnolio.compile_base.info.TypeAnnotationPath;
import com.calnolio.compile_base.info.TypeUseInfo;
import com.calnolio.compile_base.info.common.JokerableTypeInfo;
import com.calnolio.compile_base.info.common.TypeInfo;
import com.calnolio.compile_base.util.Checks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.TypePath;
import org.objectweb.asm.TypeReference;
import org.objectweb.asm.tree.InnerClassNode;

/**
 * Internal visitor that builds the TypeInfo of a class from its header: kind, supertypes,
 * annotations and the InnerClasses entries that give its names and nested modifiers.
 */
final class ASMTypeInfoVisitor
{
	/**
	 * The class header's own flags; for a nested class createTypeInfo uses its InnerClasses
	 * entry's flags instead.
	 */
	private final int access;

	/**
	 * Internal name with slashes; it is also the key that finds this class's own entry in
	 * innerClasses.
	 */
	@NotNull
	private final String name;

	@NotNull
	private final TypeInfo typeInfo;

	/**
	 * The superinterfaces of the type, whichever kind it is.
	 */
	@NotNull
	private final List<TypeUseInfo> superInterfaces;

	/**
	 * Entries keyed by internal name; a second entry for the same name replaces the first.
	 */
	private final Map<String, InnerClassNode> innerClasses = new HashMap<>();

	/**
	 * ACC_ENUM is tested first, then ACC_INTERFACE; anything else, an abstract class included,
	 * becomes a ClassInfo.
	 */
	ASMTypeInfoVisitor(int access, @NotNull String name, @Nullable String signature, @Nullable String superName, String @Nullable [] interfaces)
	{
		this.access = access;
		this.name = name;
		if ((access & Opcodes.ACC_ENUM) != 0)
		{
			EnumInfo info = new EnumInfo(ASMUtils.internalNameToTypeName(name));
			superInterfaces = info.superInterfaces;
			if (signature != null)
			{
				// superInterfaces was taken from the info before this call, so supertypes the
				// signature adds to the info's list are also seen through the field.
				ASMSignatureParser.applySignature(info, signature);
			}
			typeInfo = info;
		}
		else if ((access & Opcodes.ACC_INTERFACE) != 0)
		{
			InterfaceInfo info = new InterfaceInfo(ASMUtils.internalNameToTypeName(name));
			superInterfaces = info.superInterfaces;
			if (signature != null)
			{
				ASMSignatureParser.applySignature(info, signature);
			}
			typeInfo = info;
		}
		else
		{
			ClassInfo info = new ClassInfo(ASMUtils.internalNameToTypeName(name));
			superInterfaces = info.superInterfaces;
			if (signature != null)
			{
				ASMSignatureParser.applySignature(info, signature);
			}
			else if (superName != null)
			{
				// Only reached without a signature; superName is null for java.lang.Object, and
				// then superClass is left as the info has it.
				info.superClass = TypeUseInfo.ofType(ASMUtils.internalNameToTypeName(superName));
			}
			typeInfo = info;
		}

		// Without a signature the erased interfaces are all there is; the Object of an interface
		// and the Enum of an enum are not stored.
		if (signature == null && interfaces != null)
		{
			// Erased interfaces are added in header order, so a CLASS_EXTENDS index n names
			// superInterfaces.get(n).
			for (String superInterface : interfaces)
			{
				superInterfaces.add(TypeUseInfo.ofType(ASMUtils.internalNameToTypeName(superInterface)));
			}
		}
	}

	AnnotationVisitor visitAnnotation(@NotNull String descriptor, boolean visible)
	{
		// Returns the visitor ASM then feeds with the annotation's values, which end up in
		// typeInfo.annotations.
		return ASMAnnotationVisitor.create(typeInfo.annotations, descriptor, visible);
	}

	AnnotationVisitor visitTypeAnnotation(int typeRef, @Nullable TypePath typePath, @NotNull String descriptor, boolean visible)
	{
		TypeReference ref = new TypeReference(typeRef);
		// Only type parameters, their bounds and supertypes can carry a class-level type
		// annotation here; any other sort throws with the text from ASMUtils.debug.
		switch (ref.getSort())
		{
			case TypeReference.CLASS_TYPE_PARAMETER:
			{
				// An annotation on the parameter itself has no path inside a type, so a non-null
				// path is rejected and the stored path stays empty.
				Checks.checkStateNull(typePath);
				return ASMAnnotationVisitor.create(new TypeAnnotationPath(), joker(ref).typeAnnotations, descriptor, visible);
			}
			case TypeReference.CLASS_TYPE_PARAMETER_BOUND:
			{
				// The bound index becomes the first step and ASM's steps follow: bound 1 with an
				// ASM path of one type-argument step 0 gives argument(1), then argument(0).
				TypeAnnotationPath path = new TypeAnnotationPath().argument(ref.getTypeParameterBoundIndex());
				return ASMAnnotationVisitor.create(ASMUtils.applyASMTypePath(path, typePath), joker(ref).typeAnnotations, descriptor, visible);
			}
			case TypeReference.CLASS_EXTENDS:
			{
				// Index -1 is the superclass, any other the index of a superinterface.
				int index = ref.getSuperTypeIndex();
				// The -1 branch relies on the type being a ClassInfo whose superClass was set by
				// the signature or superName.
				TypeUseInfo superType = index == -1
						? Checks.checkStateNotNull(((ClassInfo) typeInfo).superClass)
						: superInterfaces.get(index);
				return ASMAnnotationVisitor.create(ASMUtils.applyASMTypePath(new TypeAnnotationPath(), typePath), superType.typeAnnotations, descriptor, visible);
			}
			default:
			{
				throw new IllegalStateException(ASMUtils.debug(typeRef, typePath, descriptor, visible));
			}
		}
	}

	void visitInnerClass(@NotNull String name, @Nullable String outerName, @Nullable String innerName, int access)
	{
		// Entries for enclosing and sibling classes are kept too, because createTypeInfo climbs
		// through outer names.
		innerClasses.put(name, new InnerClassNode(name, outerName, innerName, access));
	}

	/**
	 * Completes the type with what the InnerClasses entries tell: the simple names from the
	 * top-level type down, and a nested type's modifiers, which only its own entry holds.
	 */
	@NotNull
	TypeInfo createTypeInfo()
	{
		// A top-level class has no own entry and keeps the header flags; for a nested class only
		// its entry carries flags such as static or private.
		InnerClassNode own = innerClasses.get(name);
		ASMUtils.classModifiers(own == null ? access : own.access, typeInfo.modifiers);

		String current = name;
		InnerClassNode entry;
		while ((entry = innerClasses.get(current)) != null && entry.outerName != null)
		{
			typeInfo.names.add(0, entry.innerName);
			current = entry.outerName;
		}
		typeInfo.names.add(0, current.substring(current.lastIndexOf('/') + 1));
		return typeInfo;
	}

	@NotNull
	private JokerInfo joker(@NotNull TypeReference ref)
	{
		// Casts to the jokerable kinds and picks the joker at the reference's type parameter
		// index.
		return ((JokerableTypeInfo) typeInfo).jokers.get(ref.getTypeParameterIndex());
	}
}
