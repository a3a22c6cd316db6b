package com.calnolio.compile_base.info.instructions;

import org.jetbrains.annotations.NotNull;

/**
 * Makes instruction infos.
 */
public final class InstructionInfoFactory {
	private InstructionInfoFactory() {
	}

	/**
	 * @param opcode The JVM opcode of an instruction with no operand.
	 * @return The instruction.
	 */
	@NotNull
	public static InstructionInfo createInstructionInfo(int opcode) {
		return new InstructionInfo(opcode);
	}
}
