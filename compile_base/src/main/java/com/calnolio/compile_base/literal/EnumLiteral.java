package com.calnolio.compile_base.literal;

import com.calnolio.compile_base.name.TypeName;

import org.jetbrains.annotations.NotNull;

/**
 * An enum constant.
 */
public final class EnumLiteral extends Literal {
	/**
	 * The enum's name.
	 */
	@NotNull
	public final TypeName type;

	/**
	 * The constant's name.
	 */
	@NotNull
	public final String constant;

	private EnumLiteral(@NotNull TypeName type, @NotNull String constant) {
		this.type = type;
		this.constant = constant;
	}

	/**
	 * @param type     The enum's name.
	 * @param constant The constant's name.
	 * @return The literal of the constant.
	 */
	@NotNull
	public static EnumLiteral of(@NotNull TypeName type, @NotNull String constant) {
		return new EnumLiteral(type, constant);
	}

	@Override
	public String toString() {
		return type + "." + constant;
	}
}
