package com.calnolio.compile_asm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.compile_asm.TestSupport.Recorder;
import com.calnolio.compile_asm.fixture.Fixture;
import com.calnolio.compile_base.info.ClassInfo;
import com.calnolio.compile_base.info.MethodInfo;
import com.calnolio.compile_base.info.common.FunctionInfo;
import com.calnolio.compile_base.modifier.Modifier;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * ByteCodeVisitors.visitType: a class file's type, fields and methods into the model.
 */
class DecodeTest {
	private static final String FIXTURE = "com.calnolio.compile_asm.fixture.Fixture";

	@Test
	void decodesTypeFieldsAndMethodsInOrder() throws DecodingException {
		Recorder recorder = TestSupport.decode(Fixture.class, false);

		assertEquals(List.of("start " + FIXTURE, "field items", "function <init>", "function find", "function compareTo", "function compareTo", "end"), recorder.events);

		ClassInfo type = (ClassInfo) recorder.type;
		assertEquals(Set.of(Modifier.PUBLIC), type.modifiers);
		assertEquals(List.of("Fixture"), type.names);
		assertEquals("java.util.ArrayList<T[]>", type.superClass.toString());
		assertEquals("[java.lang.Comparable<java.util.List<? extends T>>]", type.superInterfaces.toString());
		assertEquals("T", type.jokers.get(0).name.simpleName());
		assertNull(type.jokers.get(0).upperClassBound);
		assertEquals("[java.lang.Comparable<? super T>]", type.jokers.get(0).upperInterfaceBounds.toString());
		assertEquals("[@" + FIXTURE + "$Values(name=\"fixture\", type=java.lang.String.class, kind=java.lang.annotation.ElementType.FIELD)]", type.annotations.toString());

		assertEquals(Set.of(Modifier.PROTECTED), recorder.fields.get(0).modifiers);
		assertEquals("java.util.List<T>", recorder.fields.get(0).type.toString());

		FunctionInfo constructor = recorder.function("<init>");
		assertEquals("[T arg0]", constructor.arguments.toString());
		assertEquals("[E]", constructor.exceptions.toString());
		assertEquals("java.lang.Exception", constructor.jokers.get(0).upperClassBound.toString());

		// The signature names no thrown type here, so IOException comes from the erased list; the
		// annotation's primitive arrays arrive element by element.
		MethodInfo find = (MethodInfo) recorder.function("find");
		assertEquals(Set.of(Modifier.PUBLIC), find.modifiers);
		assertEquals("[int arg0, java.util.List<java.lang.String> arg1]", find.arguments.toString());
		assertEquals("java.lang.String[]", find.returnType.toString());
		assertEquals("[java.io.IOException]", find.exceptions.toString());
		assertEquals("(ILjava/util/List;)[Ljava/lang/String;", find.descriptor);
		assertEquals("[@" + FIXTURE + "$Values(name=\"find\", longs={1L, 2L}, flags={true})]", find.annotations.toString());
		assertTrue(find.code.isEmpty());

		Recorder nested = TestSupport.decode(Fixture.Nested.class, false);
		assertEquals(Set.of(Modifier.PUBLIC, Modifier.STATIC), nested.type.modifiers);
		assertEquals(List.of("Fixture", "Nested"), nested.type.names);
	}

	@Test
	void bytesThatAreNoClassFileEndInDecodingException() {
		assertThrows(DecodingException.class, () -> TestSupport.decode(new byte[] { 1, 2, 3 }, false));
	}
}
