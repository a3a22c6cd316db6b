package com.calnolio.compile_base.info;

import com.calnolio.compile_base.modifier.Modifier;
import com.calnolio.compile_base.name.TypeName;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named module, as its {@code module-info} declares it.
 */
public final class NamedModuleInfo {
	@NotNull
	public final String name;

	/**
	 * The module's version; null where none was recorded.
	 */
	@Nullable
	public String version;

	/**
	 * The major version of the class file.
	 */
	public int classVersion;

	@NotNull
	public final Set<Modifier> modifiers = EnumSet.noneOf(Modifier.class);

	@NotNull
	public final List<AnnotationUseInfo> annotations = new ArrayList<>();

	/**
	 * The main class; null for none.
	 */
	@Nullable
	public TypeName mainClass;

	/**
	 * A package of the module, as the class file lists them; null where it lists none.
	 */
	@Nullable
	public String package_;

	@NotNull
	public final List<ModuleRequireInfo> requiredModules = new ArrayList<>();

	@NotNull
	public final List<PackageExportInfo> exportedPackages = new ArrayList<>();

	@NotNull
	public final List<PackageExportInfo> openPackages = new ArrayList<>();

	@NotNull
	public final List<TypeName> usedServices = new ArrayList<>();

	/**
	 * The provided services, each with its implementations.
	 */
	@NotNull
	public final Map<TypeName, List<TypeName>> providedServices = new LinkedHashMap<>();

	/**
	 * @param name The module's name.
	 */
	public NamedModuleInfo(@NotNull String name) {
		this.name = name;
	}
}
