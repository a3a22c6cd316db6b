package com.calnolio.compile_base.info.instructions;

import org.jetbrains.annotations.NotNull;

/**
 * An LDC: loads a constant as ASM hands it (a boxed number, a String, a type, a handle or a
 * dynamic constant).
 */
public final class LoadConstantInstructionInfo implements CodeInfo {
	@NotNull
	public final Object constant;

	/**
	 * @param constant The constant.
	 */
	public LoadConstantInstructionInfo(@NotNull Object constant) {
		this.constant = constant;
	}

	@Override
	public String toString() {
		return "LDC " + constant;
	}
}
