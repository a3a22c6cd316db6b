package com.calnolio.compile_base.literal;

/**
 * A {@code double} constant.
 */
public final class DoubleLiteral extends Literal {
	public final double value;

	private DoubleLiteral(double value) {
		this.value = value;
	}

	/**
	 * @param value The value.
	 * @return The literal of the value.
	 */
	public static DoubleLiteral of(double value) {
		return new DoubleLiteral(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
