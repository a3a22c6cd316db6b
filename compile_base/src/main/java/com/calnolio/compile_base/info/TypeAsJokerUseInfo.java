package com.calnolio.compile_base.info;

import com.calnolio.compile_base.info.common.AbstractTypeUseInfo;
import com.calnolio.compile_base.name.TypeName;

import org.jetbrains.annotations.NotNull;

/**
 * A type as a type argument or bound, such as {@code String} in {@code List<String>}.
 */
public final class TypeAsJokerUseInfo extends AbstractTypeUseInfo implements JokerUseInfo {
	private TypeAsJokerUseInfo(@NotNull TypeName typeName, int arrayDimensionCount) {
		super(typeName, arrayDimensionCount);
	}

	/**
	 * @param typeName The type's name.
	 * @return A use of the type, no array.
	 */
	@NotNull
	public static TypeAsJokerUseInfo ofType(@NotNull TypeName typeName) {
		return ofType(typeName, 0);
	}

	/**
	 * @param typeName            The element type's name.
	 * @param arrayDimensionCount The number of array dimensions.
	 * @return A use of the type.
	 */
	@NotNull
	public static TypeAsJokerUseInfo ofType(@NotNull TypeName typeName, int arrayDimensionCount) {
		return new TypeAsJokerUseInfo(typeName, arrayDimensionCount);
	}
}
