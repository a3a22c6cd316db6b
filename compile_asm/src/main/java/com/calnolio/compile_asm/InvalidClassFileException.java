package com.calnolio.compile_asm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.tree.ClassNode;

/**
 * A critical error thrown when the generated class bytes are invalid.
 *
 */
public class InvalidClassFileException extends RuntimeException {
	/**
	 * CTOR
	 *
	 * @param classNode The ASM class node.
	 * @param message   The exception message.
	 */
	public InvalidClassFileException(@NotNull ClassNode classNode, @NotNull String message) {
		// Delegates with no cause so the message format is the same in both constructors.
		this(classNode, message, null);
	}

	/**
	 * CTOR
	 *
	 * @param classNode The ASM class node.
	 * @param message   The exception message.
	 * @param cause     The underlying cause.
	 */
	public InvalidClassFileException(@NotNull ClassNode classNode, @NotNull String message, @Nullable Throwable cause) {
		// Unchecked; the message always starts with the class name taken from the node.
		super(String.format("Invalid class file '%s': %s", ASMUtils.toFullyQualifiedName(classNode), message), cause);
	}
}
