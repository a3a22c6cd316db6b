package com.calnolio.compile_base.info.common;

import com.calnolio.compile_base.info.AnnotationUseInfo;
import com.calnolio.compile_base.modifier.Modifier;
import com.calnolio.compile_base.name.TypeName;
import com.calnolio.compile_base.util.Checks;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declared type.
 */
public abstract class TypeInfo {
	/**
	 * Finds the declared type of a name.
	 */
	public interface Lookup {
		/**
		 * @param typeName The name of a type.
		 * @return The type, or null if it is unknown.
		 */
		@Nullable
		TypeInfo lookupOrNull(@NotNull TypeName typeName);
	}

	@NotNull
	public final TypeName name;

	/**
	 * The simple names from the top-level type down to this one: Map, Entry for
	 * {@code java.util.Map$Entry}.
	 */
	@NotNull
	public final List<String> names = new ArrayList<>();

	@NotNull
	public final Set<Modifier> modifiers = EnumSet.noneOf(Modifier.class);

	@NotNull
	public final List<AnnotationUseInfo> annotations = new ArrayList<>();

	protected TypeInfo(@NotNull TypeName name) {
		this.name = name;
	}

	/**
	 * Returns the types from the top-level type down to this one, the enclosing ones found through
	 * the lookup.
	 *
	 * @param lookup Finds the enclosing types.
	 * @return The path, ending with this type.
	 * @throws IllegalStateException If the lookup lacks an enclosing type.
	 */
	@NotNull
	public List<TypeInfo> path(@NotNull Lookup lookup) {
		List<TypeInfo> path = new ArrayList<>();
		String packageName = name.packageName();
		StringBuilder binaryName = new StringBuilder(packageName.isEmpty() ? "" : packageName + ".");
		for (int i = 0; i < names.size() - 1; i++) {
			binaryName.append(i == 0 ? "" : "$").append(names.get(i));
			TypeName enclosing = TypeName.forType(binaryName.toString());
			path.add(Checks.checkStateNotNull(lookup.lookupOrNull(enclosing), "could not find typeInfo for %s", enclosing));
		}
		path.add(this);
		return path;
	}
}
