/*
 * Test helper that loads a class's bytes from the class path, decodes them through
 * ByteCodeVisitors.visitType into a Recorder, and keeps every callback as an event string
 * alongside the info it carried. decode(Class) runs bytes(Class), then bytes(String), then
 * visitType on a fresh Recorder. node parses the same bytes with ASM's ClassReader into a
 * ClassNode, which tests can compare against. name() labels any function that is not a MethodInfo
 * as "<init>", both for event strings and for lookup by name.
 */
package com.calnolio.compile_asm;

import com.calnolio.compile_asm.visit.ByteCodeVisitors;
import com.calnolio.compile_asm.visit.TypeVisitor;
import com.calnolio.compile_base.info.FieldInfo;
import com.calnolio.compile_base.info.MethodInfo;
import com.calnolio.compile_base.info.common.FunctionInfo;
import com.calnolio.compile_base.info.common.TypeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

/**
 * Reads class files and records what the decoder hands a TypeVisitor.
 */
final class TestSupport {
	private TestSupport() {
	}

	/**
	 * What a TypeVisitor received: the callbacks in order, and the infos.
	 */
	static final class Recorder implements TypeVisitor {
		/**
		 * Entries look like "start X", "field f", "function m" and "end", in callback order, so
		 * tests can assert the sequence as well as the content.
		 */
		final List<String> events = new ArrayList<>();
		final List<FieldInfo> fields = new ArrayList<>();
		final List<FunctionInfo> functions = new ArrayList<>();
		TypeInfo type;

		@Override
		public void visitStart(TypeInfo typeInfo) {
			events.add("start " + typeInfo.name);
			// If visitStart were called twice, only the last TypeInfo would be kept.
			type = typeInfo;
		}

		@Override
		public void visitField(FieldInfo fieldInfo) {
			events.add("field " + fieldInfo.name);
			fields.add(fieldInfo);
		}

		@Override
		public void visitFunction(FunctionInfo functionInfo) {
			events.add("function " + name(functionInfo));
			functions.add(functionInfo);
		}

		@Override
		public void visitEnd() {
			events.add("end");
		}

		/** The first function of the name. */
		FunctionInfo function(String name) {
			// With overloads, the first one recorded wins; a missing name throws
			// NoSuchElementException.
			return functions.stream().filter(function -> name(function).equals(name)).findFirst().orElseThrow();
		}
	}

	static String name(FunctionInfo function) {
		return function instanceof MethodInfo ? ((MethodInfo) function).name : "<init>";
	}

	/** The class file of a class, by its internal name, as the class path holds it. */
	static byte[] bytes(String internalName) {
		try (InputStream in = ClassLoader.getSystemResourceAsStream(internalName + ".class")) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static byte[] bytes(Class<?> type) {
		// getName gives the binary name, so a nested class a.B$C becomes a/B$C, which matches its
		// class file's resource path.
		return bytes(type.getName().replace('.', '/'));
	}

	static ClassNode node(Class<?> type) {
		ClassNode node = new ClassNode();
		// Flags 0 asks ClassReader to read every attribute, method code included.
		new ClassReader(bytes(type)).accept(node, 0);
		return node;
	}

	static Recorder decode(byte[] bytes, boolean withCode) throws DecodingException {
		Recorder recorder = new Recorder();
		ByteCodeVisitors.visitType(bytes, recorder, withCode);
		return recorder;
	}

	static Recorder decode(Class<?> type, boolean withCode) throws DecodingException {
		return decode(bytes(type), withCode);
	}
}
