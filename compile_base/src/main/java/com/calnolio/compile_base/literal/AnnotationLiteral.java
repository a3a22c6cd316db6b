package com.calnolio.compile_base.literal;

import com.calnolio.compile_base.name.TypeName;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * An annotation with its element values.
 */
public final class AnnotationLiteral extends Literal {
	/**
	 * The annotation type's name.
	 */
	@NotNull
	public final TypeName type;

	/**
	 * The element values by element name, in the order added: a {@link Literal}, or a
	 * {@code Literal[]} for an array.
	 */
	@NotNull
	public final Map<String, Object> values = new LinkedHashMap<>();

	private AnnotationLiteral(@NotNull TypeName type) {
		this.type = type;
	}

	/**
	 * @param type The annotation type's name.
	 * @return An annotation with no values yet.
	 */
	@NotNull
	public static AnnotationLiteral of(@NotNull TypeName type) {
		return new AnnotationLiteral(type);
	}

	/**
	 * @param name  The element's name.
	 * @param value The element's value.
	 */
	public void addValue(@NotNull String name, @NotNull Literal value) {
		values.put(name, value);
	}

	/**
	 * @param name  The element's name.
	 * @param value The element's array value.
	 */
	public void addValue(@NotNull String name, @NotNull Literal[] value) {
		values.put(name, value);
	}

	/**
	 * @param name The element's name, whose value is an empty array.
	 */
	public void addEmptyArray(@NotNull String name) {
		values.put(name, new Literal[0]);
	}

	@Override
	public String toString() {
		return "@" + type + values.entrySet().stream()
				.map(entry -> entry.getKey() + "=" + (entry.getValue() instanceof Literal[]
						? Arrays.stream((Literal[]) entry.getValue()).map(Literal::toString).collect(Collectors.joining(", ", "{", "}"))
						: entry.getValue()))
				.collect(Collectors.joining(", ", "(", ")"));
	}
}
