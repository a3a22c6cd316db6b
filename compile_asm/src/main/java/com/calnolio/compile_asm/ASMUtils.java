package com.calnolio.compile_asm;

import com.calnolio.compile_base.info.TypeAnnotationPath;
import com.calnolio.compile_base.modifier.Modifier;
import com.calnolio.compile_base.name.TypeName;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.TypePath;
import org.objectweb.asm.TypeReference;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.BasicInterpreter;
import org.objectweb.asm.tree.analysis.BasicValue;
import org.objectweb.asm.tree.analysis.Frame;

/**
 * Conversions between ASM's forms and the compile_base model.
 */
public final class ASMUtils {
	private ASMUtils() {
	}

	/**
	 * @param internalName A name such as {@code java/util/Map$Entry}; a dotted name is taken too.
	 * @return The type's name, such as {@code java.util.Map$Entry}.
	 */
	@NotNull
	public static TypeName internalNameToTypeName(@NotNull String internalName) {
		return TypeName.forType(internalName.replace('/', '.'));
	}

	/**
	 * @param descriptor A type descriptor, such as {@code Ljava/lang/Deprecated;}.
	 * @return The type's name.
	 */
	@NotNull
	public static TypeName descriptorToTypeName(@NotNull String descriptor) {
		return internalNameToTypeName(Type.getType(descriptor).getClassName());
	}

	/**
	 * @param classNode A class.
	 * @return Its binary name, such as {@code java.util.Map$Entry}.
	 */
	@NotNull
	public static String toFullyQualifiedName(@NotNull ClassNode classNode) {
		return classNode.name.replace('/', '.');
	}

	/**
	 * Adds the steps of an ASM type path to a path.
	 *
	 * @param path    The path to add to.
	 * @param asmPath The steps to add; null for none.
	 * @return The path.
	 */
	@NotNull
	public static TypeAnnotationPath applyASMTypePath(@NotNull TypeAnnotationPath path, @Nullable TypePath asmPath) {
		for (int i = 0; asmPath != null && i < asmPath.getLength(); i++) {
			switch (asmPath.getStep(i)) {
				case TypePath.ARRAY_ELEMENT:
					path.arrayElement();
					break;
				case TypePath.INNER_TYPE:
					path.innerType();
					break;
				case TypePath.WILDCARD_BOUND:
					path.wildcardBound();
					break;
				case TypePath.TYPE_ARGUMENT:
					path.argument(asmPath.getStepArgument(i));
					break;
				default:
					throw new IllegalStateException("Unknown type path step in " + asmPath);
			}
		}
		return path;
	}

	/**
	 * Adds the modifiers of a class's access flags, its own InnerClasses entry's for a nested one.
	 *
	 * @param access    The access flags.
	 * @param modifiers The set to add to.
	 */
	public static void classModifiers(int access, @NotNull Set<Modifier> modifiers) {
		commonModifiers(access, modifiers);
		addModifier(access, Opcodes.ACC_ABSTRACT, Modifier.ABSTRACT, modifiers);
	}

	/**
	 * Adds the modifiers of a field's access flags.
	 *
	 * @param access    The access flags.
	 * @param modifiers The set to add to.
	 */
	public static void fieldModifiers(int access, @NotNull Set<Modifier> modifiers) {
		commonModifiers(access, modifiers);
		addModifier(access, Opcodes.ACC_VOLATILE, Modifier.VOLATILE, modifiers);
		addModifier(access, Opcodes.ACC_TRANSIENT, Modifier.TRANSIENT, modifiers);
	}

	/**
	 * @param access The access flags of a method or constructor.
	 * @return Its modifiers.
	 */
	@NotNull
	public static Set<Modifier> accessToFunctionModifiers(int access) {
		Set<Modifier> modifiers = EnumSet.noneOf(Modifier.class);
		commonModifiers(access, modifiers);
		addModifier(access, Opcodes.ACC_SYNCHRONIZED, Modifier.SYNCHRONIZED, modifiers);
		addModifier(access, Opcodes.ACC_NATIVE, Modifier.NATIVE, modifiers);
		addModifier(access, Opcodes.ACC_ABSTRACT, Modifier.ABSTRACT, modifiers);
		addModifier(access, Opcodes.ACC_STRICT, Modifier.STRICTFP, modifiers);
		return modifiers;
	}

	/**
	 * Adds the modifiers of a module's access flags.
	 *
	 * @param access    The access flags.
	 * @param modifiers The set to add to.
	 */
	public static void moduleModifiers(int access, @NotNull Set<Modifier> modifiers) {
		addModifier(access, Opcodes.ACC_OPEN, Modifier.OPEN, modifiers);
	}

	/**
	 * Adds the modifiers of a module requirement's access flags.
	 *
	 * @param access    The access flags.
	 * @param modifiers The set to add to.
	 */
	public static void moduleRequiresModifiers(int access, @NotNull Set<Modifier> modifiers) {
		addModifier(access, Opcodes.ACC_TRANSITIVE, Modifier.TRANSITIVE, modifiers);
		addModifier(access, Opcodes.ACC_STATIC_PHASE, Modifier.STATIC, modifiers);
	}

	/**
	 * Describes a type annotation, for the message of an exception.
	 *
	 * @return The description.
	 */
	@NotNull
	public static String debug(int typeRef, @Nullable TypePath typePath, String descriptor, boolean visible) {
		return String.format("Unexpected type annotation %s (type reference sort 0x%02x, value 0x%08x, path '%s', visible %s)",
				descriptor, new TypeReference(typeRef).getSort(), typeRef, typePath, visible);
	}

	/**
	 * Analyses a method with ASM's {@link BasicInterpreter}.
	 *
	 * @param methodNode The method.
	 * @param owner      The internal name of its class.
	 * @return A frame an instruction; null for one that is never reached.
	 * @throws AnalyzerException If the method's code is invalid.
	 */
	@NotNull
	public static Frame<BasicValue>[] getFrames(@NotNull MethodNode methodNode, @NotNull String owner) throws AnalyzerException {
		return new Analyzer<>(new BasicInterpreter()).analyze(owner, methodNode);
	}

	private static void commonModifiers(int access, @NotNull Set<Modifier> modifiers) {
		addModifier(access, Opcodes.ACC_PUBLIC, Modifier.PUBLIC, modifiers);
		addModifier(access, Opcodes.ACC_PROTECTED, Modifier.PROTECTED, modifiers);
		addModifier(access, Opcodes.ACC_PRIVATE, Modifier.PRIVATE, modifiers);
		addModifier(access, Opcodes.ACC_STATIC, Modifier.STATIC, modifiers);
		addModifier(access, Opcodes.ACC_FINAL, Modifier.FINAL, modifiers);
	}

	private static void addModifier(int access, int flag, @NotNull Modifier modifier, @NotNull Set<Modifier> modifiers) {
		if ((access & flag) != 0) {
			modifiers.add(modifier);
		}
	}
}
