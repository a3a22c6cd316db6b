package com.calnolio.compile_base.info;

import com.calnolio.compile_base.info.common.AbstractTypeUseInfo;
import com.calnolio.compile_base.name.TypeName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The use of a type in a declaration: a field's, argument's, return, thrown or super type.
 */
public final class TypeUseInfo extends AbstractTypeUseInfo {
	/**
	 * {@code java.lang.Object}.
	 */
	public static final TypeUseInfo OBJECT = ofType(TypeName.OBJECT);

	/**
	 * The type annotations on this type use, each with the path to the annotated part.
	 */
	@NotNull
	public final List<TypeAnnotationUseInfo> typeAnnotations = new ArrayList<>();

	private TypeUseInfo(@NotNull TypeName typeName, int arrayDimensionCount) {
		super(typeName, arrayDimensionCount);
	}

	/**
	 * @param typeName The type's name.
	 * @return A use of the type, no array.
	 */
	@NotNull
	public static TypeUseInfo ofType(@NotNull TypeName typeName) {
		return ofType(typeName, 0);
	}

	/**
	 * @param typeName            The element type's name.
	 * @param arrayDimensionCount The number of array dimensions.
	 * @return A use of the type.
	 */
	@NotNull
	public static TypeUseInfo ofType(@NotNull TypeName typeName, int arrayDimensionCount) {
		return new TypeUseInfo(typeName, arrayDimensionCount);
	}

	/** @return A use of {@code boolean} with the given array dimensions. */
	@NotNull
	public static TypeUseInfo ofBoolean(int arrayDimensionCount) {
		return ofType(TypeName.BOOLEAN, arrayDimensionCount);
	}

	/** @return A use of {@code byte} with the given array dimensions. */
	@NotNull
	public static TypeUseInfo ofByte(int arrayDimensionCount) {
		return ofType(TypeName.BYTE, arrayDimensionCount);
	}

	/** @return A use of {@code short} with the given array dimensions. */
	@NotNull
	public static TypeUseInfo ofShort(int arrayDimensionCount) {
		return ofType(TypeName.SHORT, arrayDimensionCount);
	}

	/** @return A use of {@code int} with the given array dimensions. */
	@NotNull
	public static TypeUseInfo ofInt(int arrayDimensionCount) {
		return ofType(TypeName.INT, arrayDimensionCount);
	}

	/** @return A use of {@code long} with the given array dimensions. */
	@NotNull
	public static TypeUseInfo ofLong(int arrayDimensionCount) {
		return ofType(TypeName.LONG, arrayDimensionCount);
	}

	/** @return A use of {@code float} with the given array dimensions. */
	@NotNull
	public static TypeUseInfo ofFloat(int arrayDimensionCount) {
		return ofType(TypeName.FLOAT, arrayDimensionCount);
	}

	/** @return A use of {@code double} with the given array dimensions. */
	@NotNull
	public static TypeUseInfo ofDouble(int arrayDimensionCount) {
		return ofType(TypeName.DOUBLE, arrayDimensionCount);
	}

	/** @return A use of {@code char} with the given array dimensions. */
	@NotNull
	public static TypeUseInfo ofChar(int arrayDimensionCount) {
		return ofType(TypeName.CHAR, arrayDimensionCount);
	}
}
