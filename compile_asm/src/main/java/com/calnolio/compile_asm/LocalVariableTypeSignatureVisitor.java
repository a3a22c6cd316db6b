package com.calnolio.compile_asm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.signature.SignatureReader;
import org.objectweb.asm.signature.SignatureVisitor;

/**
 * A visitor for {@link SignatureReader} to help building the local variable type signature for an instance type.
 *
 */
public class LocalVariableTypeSignatureVisitor extends SignatureVisitor {
	/**
	 * The count decides whether any signature is produced at all.
	 */
	private int formalTypeParameterCount = 0;
	private @Nullable StringBuilder builder;

	public LocalVariableTypeSignatureVisitor(@NotNull Type instanceType) {
		super(Opcodes.ASM7);
		// Starts the generic form of the instance type. Example: type com/x/Foo with parameters T
		// and U builds "Lcom/x/Foo<TT;TU;>;".
		this.builder = new StringBuilder("L" + instanceType.getInternalName() + "<");
	}

	/**
	 * Returns null for non-generic classes, where a local variable type signature is not needed.
	 */
	public static @Nullable String buildLocalVariableTypeSignature(@NotNull Type instanceType, @Nullable String originalClassSignature) {
		var visitor = new LocalVariableTypeSignatureVisitor(instanceType);

		// Only read the class signature if there is one; without formal type parameters no signature is built.
		if (originalClassSignature != null) {
			new SignatureReader(originalClassSignature).accept(visitor);
		}

		return visitor.buildLocalVariableTypeSignature();
	}

	@Override
	public void visitFormalTypeParameter(@NotNull String name) {
		// One-shot: once the signature has been built, the builder is gone and further visits are
		// refused.
		if (builder == null) {
			throw new IllegalStateException("Already consumed.");
		}
		// FormalTypeParameter:: Identifier ClassBound InterfaceBound.
		formalTypeParameterCount++;
		// Each formal parameter is written as a type variable reference, so the instance type is
		// expressed in terms of its own parameters.
		builder.append("T").append(name).append(";");
	}

	/**
	 * The builder is emptied during this when actual the signature was built.
	 *
	 * @return The built local variable type signature; <code>null</code> in case this signature is not needed.
	 */
	public @Nullable String buildLocalVariableTypeSignature() {
		// check,  - 1. builder is not null.
		//         - 2. formal type parameters is at least greater of zero
		if (builder == null) {
			throw new IllegalStateException("Already consumed.");
		} else if (formalTypeParameterCount == 0) {
			return null;
		}

		// Closing the argument list and dropping the builder means each visitor can produce only
		// one signature.
		builder.append(">;");
		String signature = builder.toString();
		builder = null;
		return signature;
	}
}
