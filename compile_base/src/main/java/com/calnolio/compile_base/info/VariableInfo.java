package com.calnolio.compile_base.info;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A variable, such as a method's argument.
 */
public final class VariableInfo {
	@NotNull
	public final String name;

	@NotNull
	private final TypeUseInfo type;

	@NotNull
	public final List<AnnotationUseInfo> annotations = new ArrayList<>();

	private VariableInfo(@NotNull String name, @NotNull TypeUseInfo type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * @param index The argument's position, -1 where it is not known; nothing reads it, so it is not
	 *              kept.
	 * @param name  The argument's name.
	 * @param type  The argument's type.
	 * @return The argument.
	 */
	@NotNull
	public static VariableInfo createArgument(int index, @NotNull String name, @NotNull TypeUseInfo type) {
		return new VariableInfo(name, type);
	}

	/**
	 * @return The variable's type.
	 */
	@NotNull
	public TypeUseInfo getType() {
		return type;
	}

	@Override
	public String toString() {
		return type + " " + name;
	}
}
