package com.calnolio.compile_base.info.instructions;

/**
 * An instruction on a local variable, such as ILOAD.
 */
public final class VariableInstructionInfo extends InstructionInfo {
	/**
	 * The local variable's index.
	 */
	public final int var;

	/**
	 * CTOR
	 */
	public VariableInstructionInfo(int opcode, int var) {
		super(opcode);
		this.var = var;
	}

	@Override
	public String toString() {
		return super.toString() + " " + var;
	}
}
