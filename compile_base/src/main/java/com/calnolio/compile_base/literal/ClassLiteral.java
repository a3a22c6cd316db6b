package com.calnolio.compile_base.literal;

import com.calnolio.compile_base.name.TypeName;

import org.jetbrains.annotations.NotNull;

/**
 * A class constant, such as {@code String.class}.
 */
public final class ClassLiteral extends Literal {
	@NotNull
	public final TypeName type;

	private ClassLiteral(@NotNull TypeName type) {
		this.type = type;
	}

	/**
	 * @param type The class's name.
	 * @return The literal of the class.
	 */
	@NotNull
	public static ClassLiteral of(@NotNull TypeName type) {
		return new ClassLiteral(type);
	}

	@Override
	public String toString() {
		return type + ".class";
	}
}
