package com.calnolio.compile_asm;

/**
 * Exception for a decoding problem.
 *
 */
public final class DecodingException extends Exception {
	/**
	 * CTOR
	 *
	 * @param message Message.
	 */
	public DecodingException(String message) {
		// Checked exception, so callers have to handle decoding failures explicitly.
		super(message);
	}

	/**
	 * CTOR
	 *
	 * @param cause Cause.
	 */
	public DecodingException(Exception cause) {
		super(cause);
	}
}
