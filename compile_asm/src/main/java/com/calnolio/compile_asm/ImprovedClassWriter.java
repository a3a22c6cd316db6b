package com.calnolio.compile_asm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

/**
 * An improved class writer which provides always the context class loader of the current thread.
 * </p>
 * Tries to resolve the provided type hierarchies by loading the type itself and not it's byte code.
 *
 */
public class ImprovedClassWriter extends ClassWriter {
	/**
	 * Constructor for {@link ClassWriter}.
	 *
	 * @param flags Option flags that can be used to modify the default behavior of this class.
	 */
	public ImprovedClassWriter(int flags) {
		// Only the class loader lookup changes; all writing behaviour comes from ClassWriter.
		super(flags);
	}

	/**
	 * Constructor for {@link ClassWriter}.
	 *
	 * @param classReader Prevents the class (if any) being re-read from the byte array. Gets used to copy the constant
	 *                    pool values if no changes occur.
	 * @param flags       Option flags that can be used to modify the default behavior of this class.
	 */
	public ImprovedClassWriter(@Nullable ClassReader classReader, int flags) {
		// With a reader, unchanged constant pool entries and methods can be copied over instead of
		// being written again.
		super(classReader, flags);
	}

	/**
	 * See original: {@link ClassWriter#getClassLoader()}
	 *
	 * @return The current context class loader.
	 */
	@Override
	protected @NotNull ClassLoader getClassLoader() {
		// ClassWriter resolves common super classes through this loader while computing frames, so
		// the types involved have to be visible to the current thread's context loader.
		return Thread.currentThread().getContextClassLoader();
	}
}
