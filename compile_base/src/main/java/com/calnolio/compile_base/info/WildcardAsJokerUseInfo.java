package com.calnolio.compile_base.info;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A wildcard as a type argument: {@code ?}, {@code ? extends X} or {@code ? super X}.
 */
public final class WildcardAsJokerUseInfo implements JokerUseInfo {
	/**
	 * The kind of a wildcard.
	 */
	public enum Kind {
		Any, Extends, Super
	}

	@NotNull
	public final Kind kind;

	/**
	 * The bound; null for {@link Kind#Any}.
	 */
	@Nullable
	public final TypeAsJokerUseInfo bound;

	/**
	 * @param kind The wildcard's kind.
	 */
	public WildcardAsJokerUseInfo(@NotNull Kind kind) {
		this(kind, null);
	}

	/**
	 * @param kind  The wildcard's kind.
	 * @param bound The bound.
	 */
	public WildcardAsJokerUseInfo(@NotNull Kind kind, @Nullable TypeAsJokerUseInfo bound) {
		this.kind = kind;
		this.bound = bound;
	}

	@Override
	public String toString() {
		return kind == Kind.Any ? "?" : "? " + kind.name().toLowerCase() + " " + bound;
	}
}
