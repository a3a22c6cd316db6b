package com.calnolio.compile_base.info.common;

import com.calnolio.compile_base.info.AnnotationUseInfo;
import com.calnolio.compile_base.info.JokerInfo;
import com.calnolio.compile_base.info.TypeUseInfo;
import com.calnolio.compile_base.info.VariableInfo;
import com.calnolio.compile_base.info.instructions.CodeInfo;
import com.calnolio.compile_base.modifier.Modifier;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A method or constructor.
 */
public abstract class FunctionInfo {
	@NotNull
	public final List<VariableInfo> arguments = new ArrayList<>();

	/**
	 * The thrown types.
	 */
	@NotNull
	public final List<TypeUseInfo> exceptions = new ArrayList<>();

	/**
	 * The type parameters, in declaration order.
	 */
	@NotNull
	public final List<JokerInfo> jokers = new ArrayList<>();

	@NotNull
	public final List<AnnotationUseInfo> annotations = new ArrayList<>();

	@NotNull
	public final Set<Modifier> modifiers = EnumSet.noneOf(Modifier.class);

	/**
	 * The class file descriptor, such as {@code (I)V}.
	 */
	@Nullable
	public String descriptor;

	/**
	 * The body's instructions and labels, in order.
	 */
	@NotNull
	public final List<CodeInfo> code = new ArrayList<>();
}
