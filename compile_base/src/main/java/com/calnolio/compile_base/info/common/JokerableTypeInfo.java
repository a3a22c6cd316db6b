package com.calnolio.compile_base.info.common;

import com.calnolio.compile_base.info.JokerInfo;
import com.calnolio.compile_base.name.TypeName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A declared type that can have type parameters.
 */
public abstract class JokerableTypeInfo extends TypeInfo {
	/**
	 * The type parameters, in declaration order.
	 */
	@NotNull
	public final List<JokerInfo> jokers = new ArrayList<>();

	protected JokerableTypeInfo(@NotNull TypeName name) {
		super(name);
	}
}
