package com.calnolio.compile_base.literal;

import org.jetbrains.annotations.NotNull;

/**
 * A {@code String} constant.
 */
public final class StringLiteral extends Literal {
	@NotNull
	public final String value;

	private StringLiteral(@NotNull String value) {
		this.value = value;
	}

	/**
	 * @param value The value.
	 * @return The literal of the value.
	 */
	@NotNull
	public static StringLiteral of(@NotNull String value) {
		return new StringLiteral(value);
	}

	@Override
	public String toString() {
		return '"' + value + '"';
	}
}
