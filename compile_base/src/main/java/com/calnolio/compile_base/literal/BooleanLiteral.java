package com.calnolio.compile_base.literal;

/**
 * A {@code boolean} constant.
 */
public final class BooleanLiteral extends Literal {
	public final boolean value;

	private BooleanLiteral(boolean value) {
		this.value = value;
	}

	/**
	 * @param value The value.
	 * @return The literal of the value.
	 */
	public static BooleanLiteral of(boolean value) {
		return new BooleanLiteral(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
