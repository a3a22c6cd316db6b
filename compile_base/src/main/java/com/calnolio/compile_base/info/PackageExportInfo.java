package com.calnolio.compile_base.info;

import com.calnolio.compile_base.name.TypeName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A module's {@code exports} or {@code opens} of a package.
 */
public final class PackageExportInfo {
	/**
	 * The package's name.
	 */
	@NotNull
	public final TypeName package_;

	/**
	 * The modules it is exported or opened to; null for every module.
	 */
	public final String @Nullable [] modules;

	/**
	 * @param package_ The package's name.
	 * @param modules  The modules it is exported or opened to; null for every module.
	 */
	public PackageExportInfo(@NotNull TypeName package_, String @Nullable [] modules) {
		this.package_ = package_;
		this.modules = modules;
	}
}
