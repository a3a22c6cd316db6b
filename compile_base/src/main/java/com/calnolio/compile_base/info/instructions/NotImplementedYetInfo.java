package com.calnolio.compile_base.info.instructions;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the place of code that is not modelled yet.
 */
public final class NotImplementedYetInfo implements CodeInfo {
	/**
	 * What was met, such as {@code visitTryCatchBlock}.
	 */
	@NotNull
	public final String what;

	/**
	 * @param what What was met.
	 */
	public NotImplementedYetInfo(@NotNull String what) {
		this.what = what;
	}

	@Override
	public String toString() {
		return "not implemented yet: " + what;
	}
}
