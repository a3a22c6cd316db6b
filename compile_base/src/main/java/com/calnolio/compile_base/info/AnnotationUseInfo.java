package com.calnolio.compile_base.info;

import com.calnolio.compile_base.literal.AnnotationLiteral;

import org.jetbrains.annotations.NotNull;

/**
 * An annotation on a declaration.
 */
public class AnnotationUseInfo {
	/**
	 * The annotation's type and values.
	 */
	@NotNull
	public final AnnotationLiteral literal;

	/**
	 * Whether it is visible at run time.
	 */
	public final boolean visible;

	/**
	 * @param literal The annotation's type and values.
	 * @param visible Whether it is visible at run time.
	 */
	public AnnotationUseInfo(@NotNull AnnotationLiteral literal, boolean visible) {
		this.literal = literal;
		this.visible = visible;
	}

	@Override
	public String toString() {
		return literal.toString();
	}
}
