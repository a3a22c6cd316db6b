package com.calnolio.compile_base.literal;

/**
 * A {@code short} constant.
 */
public final class ShortLiteral extends Literal {
	public final short value;

	private ShortLiteral(short value) {
		this.value = value;
	}

	/**
	 * @param value The value.
	 * @return The literal of the value.
	 */
	public static ShortLiteral of(short value) {
		return new ShortLiteral(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
