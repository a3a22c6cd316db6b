package com.calnolio.compile_base.name;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The name of a type: a class or interface by its binary name, a primitive, or a joker (a type
 * variable). There is one instance a name, so names may be compared with {@code ==}.
 */
public final class TypeName {
	/**
	 * What a name stands for.
	 */
	public enum Kind {
		TYPE, PRIMITIVE, JOKER
	}

	private static final Map<String, TypeName> TYPES = new ConcurrentHashMap<>();
	private static final Map<String, TypeName> JOKERS = new ConcurrentHashMap<>();

	public static final TypeName BOOLEAN = new TypeName(Kind.PRIMITIVE, "boolean");
	public static final TypeName BYTE = new TypeName(Kind.PRIMITIVE, "byte");
	public static final TypeName SHORT = new TypeName(Kind.PRIMITIVE, "short");
	public static final TypeName INT = new TypeName(Kind.PRIMITIVE, "int");
	public static final TypeName LONG = new TypeName(Kind.PRIMITIVE, "long");
	public static final TypeName FLOAT = new TypeName(Kind.PRIMITIVE, "float");
	public static final TypeName DOUBLE = new TypeName(Kind.PRIMITIVE, "double");
	public static final TypeName CHAR = new TypeName(Kind.PRIMITIVE, "char");
	public static final TypeName OBJECT = forType("java.lang.Object");
	public static final TypeName ENUM = forType("java.lang.Enum");

	@NotNull
	private final Kind kind;
	@NotNull
	private final String name;

	private TypeName(@NotNull Kind kind, @NotNull String name) {
		this.kind = kind;
		this.name = name;
	}

	/**
	 * @param binaryName The binary name, such as {@code java.util.Map$Entry}; taken as it is.
	 * @return The name of the type.
	 */
	@NotNull
	public static TypeName forType(@NotNull String binaryName) {
		return TYPES.computeIfAbsent(binaryName, name -> new TypeName(Kind.TYPE, name));
	}

	/**
	 * @param name The name of the type variable, such as {@code T}.
	 * @return The name of the joker.
	 */
	@NotNull
	public static TypeName forJoker(@NotNull String name) {
		return JOKERS.computeIfAbsent(name, jokerName -> new TypeName(Kind.JOKER, jokerName));
	}

	/**
	 * @return What this name stands for.
	 */
	@NotNull
	public Kind getKind() {
		return kind;
	}

	/**
	 * @return The binary name of a type ({@code java.util.Map$Entry}), a primitive's keyword, or a
	 * joker's name.
	 */
	@NotNull
	public String fullyQualifiedName() {
		return name;
	}

	/**
	 * @return The package of a type, the empty string in the default package.
	 */
	@NotNull
	public String packageName() {
		int end = name.lastIndexOf('.');
		return end < 0 ? "" : name.substring(0, end);
	}

	/**
	 * @return The name without its package; a joker's name as it is.
	 */
	@NotNull
	public String simpleName() {
		return name.substring(name.lastIndexOf('.') + 1);
	}

	@Override
	public String toString() {
		return name;
	}
}
