package com.calnolio.compile_base.literal;

/**
 * A {@code char} constant.
 */
public final class CharLiteral extends Literal {
	public final char value;

	private CharLiteral(char value) {
		this.value = value;
	}

	/**
	 * @param value The value.
	 * @return The literal of the value.
	 */
	public static CharLiteral of(char value) {
		return new CharLiteral(value);
	}

	@Override
	public String toString() {
		return "'" + value + "'";
	}
}
