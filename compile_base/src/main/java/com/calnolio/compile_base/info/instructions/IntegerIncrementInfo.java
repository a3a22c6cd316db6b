package com.calnolio.compile_base.info.instructions;

/**
 * An IINC: adds a constant to an int local variable.
 */
public final class IntegerIncrementInfo implements CodeInfo {
	/**
	 * The local variable's index.
	 */
	public final int var;

	public final int increment;

	/**
	 * @param var       The local variable's index.
	 * @param increment The amount to add.
	 */
	public IntegerIncrementInfo(int var, int increment) {
		this.var = var;
		this.increment = increment;
	}

	@Override
	public String toString() {
		return "IINC " + var + " " + increment;
	}
}
