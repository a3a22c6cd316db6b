package com.calnolio.compile_base.info;

import com.calnolio.compile_base.name.TypeName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type parameter (joker) with its bounds.
 */
public final class JokerInfo {
	/**
	 * The joker's name.
	 */
	@NotNull
	public final TypeName name;

	/**
	 * The class bound; null for none.
	 */
	@Nullable
	public TypeAsJokerUseInfo upperClassBound;

	@NotNull
	public final List<TypeAsJokerUseInfo> upperInterfaceBounds = new ArrayList<>();

	/**
	 * The type annotations on the declaration and its bounds.
	 */
	@NotNull
	public final List<TypeAnnotationUseInfo> typeAnnotations = new ArrayList<>();

	/**
	 * @param name The type parameter's name.
	 */
	public JokerInfo(@NotNull String name) {
		this.name = TypeName.forJoker(name);
	}
}
