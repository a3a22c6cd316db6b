package com.calnolio.compile_base.literal;

/**
 * An {@code int} constant.
 */
public final class IntLiteral extends Literal {
	public final int value;

	private IntLiteral(int value) {
		this.value = value;
	}

	/**
	 * @param value The value.
	 * @return The literal of the value.
	 */
	public static IntLiteral of(int value) {
		return new IntLiteral(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
