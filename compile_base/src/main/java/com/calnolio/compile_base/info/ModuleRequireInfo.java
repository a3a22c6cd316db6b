package com.calnolio.compile_base.info;

import com.calnolio.compile_base.modifier.Modifier;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A module's {@code requires}.
 */
public final class ModuleRequireInfo {
	@NotNull
	public final String module;

	/**
	 * The version compiled against; null where none was recorded.
	 */
	@Nullable
	public String requiredVersion;

	/**
	 * {@link Modifier#TRANSITIVE} and {@link Modifier#STATIC}.
	 */
	@NotNull
	public final Set<Modifier> modifiers = EnumSet.noneOf(Modifier.class);

	/**
	 * @param module The required module's name.
	 */
	public ModuleRequireInfo(@NotNull String module) {
		this.module = module;
	}
}
