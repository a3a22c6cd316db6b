package com.calnolio.compile_base.info.instructions;

/**
 * An instruction; as it is, one with no operand.
 */
public class InstructionInfo implements CodeInfo {
	/**
	 * The JVM opcode.
	 */
	public final int opcode;

	/**
	 * @param opcode The JVM opcode.
	 */
	public InstructionInfo(int opcode) {
		this.opcode = opcode;
	}

	/**
	 * @return The kind of instruction, its opcode and its operands.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + opcode;
	}
}
