package com.calnolio.compile_base.info;

import com.calnolio.compile_base.info.common.FunctionInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A method.
 */
public final class MethodInfo extends FunctionInfo {
	@NotNull
	public final String name;

	/**
	 * The return type; null for void.
	 */
	@Nullable
	public TypeUseInfo returnType;

	/**
	 * @param name The method's name.
	 */
	public MethodInfo(@NotNull String name) {
		this.name = name;
	}
}
