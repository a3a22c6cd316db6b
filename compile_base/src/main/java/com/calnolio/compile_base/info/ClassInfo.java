package com.calnolio.compile_base.info;

import com.calnolio.compile_base.info.common.JokerableTypeInfo;
import com.calnolio.compile_base.name.TypeName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declared class.
 */
public final class ClassInfo extends JokerableTypeInfo {
	/**
	 * The superclass; null for none.
	 */
	@Nullable
	public TypeUseInfo superClass;

	/**
	 * The implemented or extended interfaces.
	 */
	@NotNull
	public final List<TypeUseInfo> superInterfaces = new ArrayList<>();

	/**
	 * @param name The type's name.
	 */
	public ClassInfo(@NotNull TypeName name) {
		super(name);
	}
}
