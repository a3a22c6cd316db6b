package com.calnolio.compile_base.info.common;

import com.calnolio.compile_base.info.JokerUseInfo;
import com.calnolio.compile_base.name.TypeName;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * The use of a type: its name, array dimensions and type arguments.
 */
public abstract class AbstractTypeUseInfo {
	@NotNull
	private final TypeName typeName;
	private final int arrayDimensionCount;

	/**
	 * The type arguments, one list a nesting level: index 0 for the outermost class, one more for
	 * each inner class down to the used type. A level without arguments holds an empty list.
	 */
	@NotNull
	public final List<List<JokerUseInfo>> jokerUses = new ArrayList<>();

	protected AbstractTypeUseInfo(@NotNull TypeName typeName, int arrayDimensionCount) {
		this.typeName = typeName;
		this.arrayDimensionCount = arrayDimensionCount;
	}

	/**
	 * @return The used type's name; the element type's for an array.
	 */
	@NotNull
	public TypeName getTypeName() {
		return typeName;
	}

	/**
	 * @return The number of array dimensions, 0 for no array.
	 */
	public int getArrayDimensionCount() {
		return arrayDimensionCount;
	}

	/**
	 * @return The type as in source, such as {@code java.util.Map<K, ? extends V>[]}.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(typeName.fullyQualifiedName());
		for (List<JokerUseInfo> level : jokerUses) {
			if (!level.isEmpty()) {
				builder.append(level.stream().map(Object::toString).collect(Collectors.joining(", ", "<", ">")));
			}
		}
		return builder.append("[]".repeat(arrayDimensionCount)).toString();
	}
}
