package com.calnolio.compile_base.info;

import com.calnolio.compile_base.literal.AnnotationLiteral;

import org.jetbrains.annotations.NotNull;

/**
 * An annotation on a type use, with the path to the annotated part of the type.
 */
public final class TypeAnnotationUseInfo extends AnnotationUseInfo {
	@NotNull
	public final TypeAnnotationPath path;

	/**
	 * @param literal The annotation's type and values.
	 * @param path    The path to the annotated part.
	 * @param visible Whether it is visible at run time.
	 */
	public TypeAnnotationUseInfo(@NotNull AnnotationLiteral literal, @NotNull TypeAnnotationPath path, boolean visible) {
		super(literal, visible);
		this.path = path;
	}
}
