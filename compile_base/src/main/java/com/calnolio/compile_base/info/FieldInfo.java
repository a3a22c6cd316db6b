/*
 * Holds a field's name and type, both fixed at construction. Its modifiers and annotations start
 * empty and are filled in after the object is created.
 */
package com.calnolio.compile_base.info;

import com.calnolio.compile_base.modifier.Modifier;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A field.
 */
public final class FieldInfo {
	@NotNull
	public final String name;

	@NotNull
	public final TypeUseInfo type;

	/**
	 * The EnumSet iterates its modifiers in the enum's declaration order, whatever order they were
	 * added in.
	 */
	@NotNull
	public final Set<Modifier> modifiers = EnumSet.noneOf(Modifier.class);

	@NotNull
	public final List<AnnotationUseInfo> annotations = new ArrayList<>();

	/**
	 * @param name The field's name.
	 * @param type The field's type.
	 */
	public FieldInfo(@NotNull String name, @NotNull TypeUseInfo type) {
		this.name = name;
		this.type = type;
	}
}
