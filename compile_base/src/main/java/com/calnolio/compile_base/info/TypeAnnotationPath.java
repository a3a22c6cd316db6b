package com.calnolio.compile_base.info;

import org.jetbrains.annotations.NotNull;

/**
 * The path from a type use to its annotated part, step by step. Its text is the class file form:
 * {@code [} into an array's element, {@code .} into an inner type, {@code *} into a wildcard's
 * bound, {@code N;} into the type argument N.
 */
public final class TypeAnnotationPath {
	private final StringBuilder steps = new StringBuilder();

	/** @return This path, one step into an array's element type. */
	@NotNull
	public TypeAnnotationPath arrayElement() {
		steps.append('[');
		return this;
	}

	/** @return This path, one step into a nested type. */
	@NotNull
	public TypeAnnotationPath innerType() {
		steps.append('.');
		return this;
	}

	/** @return This path, one step into a wildcard's bound. */
	@NotNull
	public TypeAnnotationPath wildcardBound() {
		steps.append('*');
		return this;
	}

	/**
	 * @param index The index of the type argument.
	 * @return This path, one step into the type argument.
	 */
	@NotNull
	public TypeAnnotationPath argument(int index) {
		steps.append(index).append(';');
		return this;
	}

	/**
	 * @return The steps in class file form; empty for the type use itself.
	 */
	@Override
	public String toString() {
		return steps.toString();
	}
}
