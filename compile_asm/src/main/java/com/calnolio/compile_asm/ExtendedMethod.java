package com.calnolio.compile_asm;

import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.Method;

/**
 * An extension of the {@link Method} class that includes exception type information to a method.
 *
 */
public class ExtendedMethod extends Method {
	/**
	 * The array is copied when the object is built, so later changes to the caller's array have no
	 * effect here.
	 */
	private final Type[] exceptionTypes;

	/**
	 * CTOR
	 */
	public ExtendedMethod(@NotNull String name, @NotNull String descriptor, @NotNull Type[] exceptionTypes) {
		super(name, descriptor);
		// Cloning needs a non-null array; pass an empty array when nothing is thrown.
		this.exceptionTypes = exceptionTypes.clone();
	}

	/**
	 * CTOR
	 */
	public ExtendedMethod(@NotNull String name, Type returnType, @NotNull Type[] argumentTypes, @NotNull Type[] exceptionTypes) {
		super(name, returnType, argumentTypes);
		this.exceptionTypes = exceptionTypes.clone();
	}

	/**
	 * Creates an {@link ExtendedMethod} from the given data.
	 *
	 * @param name       The name of the method.
	 * @param returnType The return type of the method.
	 * @param argTypes   The argument types of the method.
	 * @param exTypes    The exceptions this method throws.
	 */
	@NotNull
	public static ExtendedMethod from(String name, Type returnType, Type[] argTypes, Type[] exTypes) {
		// The descriptor is built from the types, so both factories end up on the same
		// constructor.
		return from(name, Type.getMethodDescriptor(returnType, argTypes), exTypes);

	}

	/**
	 * Creates an {@link ExtendedMethod} from the given data.
	 *
	 * @param name       The name of the method.
	 * @param descriptor The descriptor of the method.
	 * @param exTypes    The exceptions this method throws.
	 */
	@NotNull
	public static ExtendedMethod from(String name, String descriptor, Type[] exTypes) {
		return new ExtendedMethod(name, descriptor, exTypes);
	}

	/**
	 * Converts an {@link Method} instance to an extended method instance.
	 *
	 * @param method The method instance.
	 * @return An extended method instance.
	 */
	@NotNull
	public static ExtendedMethod from(@NotNull Method method) {
		// A plain Method has no throws information, so the result declares no exceptions.
		return new ExtendedMethod(method.getName(), method.getDescriptor(), new Type[0]);
	}

	/**
	 * Returns the types of the exceptions declared.
	 *
	 * @return The types of the exceptions.
	 */
	@NotNull
	public Type[] getExceptionTypes() {
		return exceptionTypes;
	}
}
