package com.calnolio.compile_base.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State checks that throw {@link IllegalStateException} and hand the checked value back.
 */
public final class Checks {
	private Checks() {
	}

	/**
	 * @param state The state that must hold.
	 * @throws IllegalStateException If the state does not hold.
	 */
	public static void checkState(boolean state) {
		if (!state) {
			throw new IllegalStateException();
		}
	}

	/**
	 * @param value The value that must not be null.
	 * @return The value.
	 * @throws IllegalStateException If the value is null.
	 */
	@NotNull
	public static <T> T checkStateNotNull(@Nullable T value) {
		return checkStateNotNull(value, "value is null");
	}

	/**
	 * @param value   The value that must not be null.
	 * @param message The message of the exception.
	 * @return The value.
	 * @throws IllegalStateException If the value is null.
	 */
	@NotNull
	public static <T> T checkStateNotNull(@Nullable T value, @NotNull String message) {
		if (value == null) {
			throw new IllegalStateException(message);
		}
		return value;
	}

	/**
	 * @param value  The value that must not be null.
	 * @param format The {@link String#format(String, Object...)} format of the exception's message.
	 * @param args   The arguments of the format.
	 * @return The value.
	 * @throws IllegalStateException If the value is null.
	 */
	@NotNull
	public static <T> T checkStateNotNull(@Nullable T value, @NotNull String format, Object... args) {
		if (value == null) {
			throw new IllegalStateException(String.format(format, args));
		}
		return value;
	}

	/**
	 * @param value The value that must be null.
	 * @throws IllegalStateException If the value is not null.
	 */
	public static void checkStateNull(@Nullable Object value) {
		if (value != null) {
			throw new IllegalStateException("value is not null: " + value);
		}
	}

	/**
	 * Marks a value that is null only through a fault of the program itself.
	 *
	 * @param value The value that must not be null.
	 * @return The value.
	 * @throws IllegalStateException If the value is null.
	 */
	@NotNull
	public static <T> T assertNotNull(@Nullable T value) {
		return checkStateNotNull(value, "unexpected null");
	}
}
