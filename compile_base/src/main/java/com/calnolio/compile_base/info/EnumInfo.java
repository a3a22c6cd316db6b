package com.calnolio.compile_base.info;

import com.calnolio.compile_base.info.common.TypeInfo;
import com.calnolio.compile_base.name.TypeName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A declared enum.
 */
public final class EnumInfo extends TypeInfo {
	/**
	 * The implemented or extended interfaces.
	 */
	@NotNull
	public final List<TypeUseInfo> superInterfaces = new ArrayList<>();

	/**
	 * @param name The type's name.
	 */
	public EnumInfo(@NotNull TypeName name) {
		super(name);
	}
}
