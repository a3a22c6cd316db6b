package com.calnolio.compile_base.literal;

/**
 * A {@code byte} constant.
 */
public final class ByteLiteral extends Literal {
	public final byte value;

	private ByteLiteral(byte value) {
		this.value = value;
	}

	/**
	 * @param value The value.
	 * @return The literal of the value.
	 */
	public static ByteLiteral of(byte value) {
		return new ByteLiteral(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
