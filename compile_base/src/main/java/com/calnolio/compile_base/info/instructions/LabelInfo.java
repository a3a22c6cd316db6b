package com.calnolio.compile_base.info.instructions;

import org.jetbrains.annotations.NotNull;

/**
 * A position in the code that jumps name.
 */
public final class LabelInfo implements CodeInfo {
	@NotNull
	public final String name;

	/**
	 * @param name The label's name.
	 */
	public LabelInfo(@NotNull String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
