package com.calnolio.compile_base.literal;

/**
 * A {@code float} constant.
 */
public final class FloatLiteral extends Literal {
	public final float value;

	private FloatLiteral(float value) {
		this.value = value;
	}

	/**
	 * @param value The value.
	 * @return The literal of the value.
	 */
	public static FloatLiteral of(float value) {
		return new FloatLiteral(value);
	}

	@Override
	public String toString() {
		return value + "F";
	}
}
