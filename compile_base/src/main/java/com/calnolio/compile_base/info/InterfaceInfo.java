package com.calnolio.compile_base.info;

import com.calnolio.compile_base.info.common.JokerableTypeInfo;
import com.calnolio.compile_base.name.TypeName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A declared interface or annotation type.
 */
public final class InterfaceInfo extends JokerableTypeInfo {
	/**
	 * The implemented or extended interfaces.
	 */
	@NotNull
	public final List<TypeUseInfo> superInterfaces = new ArrayList<>();

	/**
	 * @param name The type's name.
	 */
	public InterfaceInfo(@NotNull TypeName name) {
		super(name);
	}
}
