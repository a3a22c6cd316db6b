package com.calnolio.compile_base.literal;

/**
 * A {@code long} constant.
 */
public final class LongLiteral extends Literal {
	public final long value;

	private LongLiteral(long value) {
		this.value = value;
	}

	/**
	 * @param value The value.
	 * @return The literal of the value.
	 */
	public static LongLiteral of(long value) {
		return new LongLiteral(value);
	}

	@Override
	public String toString() {
		return value + "L";
	}
}
