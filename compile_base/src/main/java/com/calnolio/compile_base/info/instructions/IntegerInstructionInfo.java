package com.calnolio.compile_base.info.instructions;

/**
 * An instruction with an int operand: BIPUSH, SIPUSH or NEWARRAY.
 */
public final class IntegerInstructionInfo extends InstructionInfo {
	public final int operand;

	/**
	 * CTOR
	 */
	public IntegerInstructionInfo(int opcode, int operand) {
		super(opcode);
		this.operand = operand;
	}

	@Override
	public String toString() {
		return super.toString() + " " + operand;
	}
}
