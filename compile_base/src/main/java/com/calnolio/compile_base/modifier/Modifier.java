package com.calnolio.compile_base.modifier;

/**
 * The modifiers of types, members and modules.
 */
public enum Modifier {
	PUBLIC,
	PROTECTED,
	PRIVATE,
	STATIC,
	FINAL,
	ABSTRACT,
	SYNCHRONIZED,
	VOLATILE,
	TRANSIENT,
	NATIVE,
	STRICTFP,
	/** An open module. */
	OPEN,
	/** A transitive module requirement. */
	TRANSITIVE
}
