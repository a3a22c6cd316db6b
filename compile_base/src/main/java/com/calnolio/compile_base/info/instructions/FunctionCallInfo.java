package com.calnolio.compile_base.info.instructions;

import com.calnolio.compile_base.info.MethodInfo;
import com.calnolio.compile_base.info.TypeUseInfo;
import com.calnolio.compile_base.info.common.FunctionInfo;

import org.jetbrains.annotations.NotNull;

/**
 * A call of a method or constructor.
 */
public final class FunctionCallInfo extends InstructionInfo {
	/**
	 * The class or interface of the called function.
	 */
	@NotNull
	public final TypeUseInfo owner;

	/**
	 * The called function, with its arguments and return type from the descriptor.
	 */
	@NotNull
	public final FunctionInfo function;

	/**
	 * CTOR
	 */
	public FunctionCallInfo(int opcode, @NotNull TypeUseInfo owner, @NotNull FunctionInfo function) {
		super(opcode);
		this.owner = owner;
		this.function = function;
	}

	@Override
	public String toString() {
		return super.toString() + " " + owner + "." + (function instanceof MethodInfo ? ((MethodInfo) function).name : "<init>") + function.descriptor;
	}
}
