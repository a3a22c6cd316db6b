/*
 * Models a jump as its opcode plus its target label; its text adds the label's name after the
 * opcode text.
 */
package com.calnolio.compile_base.info.instructions;

import org.jetbrains.annotations.NotNull;

/**
 * A jump to a label.
 */
public final class JumpInfo extends InstructionInfo {
	@NotNull
	public final LabelInfo label;

	/**
	 * CTOR
	 */
	public JumpInfo(int opcode, @NotNull LabelInfo label) {
		super(opcode);
		this.label = label;
	}

	@Override
	public String toString() {
		return super.toString() + " " + label;
	}
}
