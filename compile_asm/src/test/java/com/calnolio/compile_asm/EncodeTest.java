/*
 * Decodes fixture classes and encodes their generic signatures and descriptors back with
 * ASMEncoder, then compares them with the strings javac wrote, read from ClassNode. lookup decodes
 * a referenced type the first time it is asked for and caches it, so the encoder can resolve types
 * the fixtures name. Other tests parse descriptors and write them back, check the inputs that must
 * throw, build local variable type signatures, and capture Tracer's standard error output.
 */
package com.calnolio.compile_asm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.compile_asm.TestSupport.Recorder;
import com.calnolio.compile_asm._internal.ASMDescriptor;
import com.calnolio.compile_asm._internal.ASMEncoder;
import com.calnolio.compile_asm.fixture.Fixture;
import com.calnolio.compile_asm.visit._internal.Tracer;
import com.calnolio.compile_base.info.ClassInfo;
import com.calnolio.compile_base.info.ConstructorInfo;
import com.calnolio.compile_base.info.EnumInfo;
import com.calnolio.compile_base.info.FieldInfo;
import com.calnolio.compile_base.info.InterfaceInfo;
import com.calnolio.compile_base.info.MethodInfo;
import com.calnolio.compile_base.info.TypeUseInfo;
import com.calnolio.compile_base.info.common.FunctionInfo;
import com.calnolio.compile_base.info.common.TypeInfo;
import com.calnolio.compile_base.name.TypeName;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * ASMEncoder, ASMDescriptor, the local variable type signature and Tracer.
 */
class EncodeTest {
	/**
	 * Caches decoded types by name for this test instance, so each type is decoded at most once
	 * per test.
	 */
	private final Map<TypeName, TypeInfo> decoded = new HashMap<>();

	/**
	 * The caller's part: a lookup of the types decoded from the class path.
	 */
	private final TypeInfo.Lookup lookup = name -> decoded.computeIfAbsent(name, key -> {
		// DecodingException is checked and cannot leave the lambda, so it is wrapped.
		try {
			// A dotted binary name becomes an internal one; nested names keep their '$'.
			return TestSupport.decode(TestSupport.bytes(key.fullyQualifiedName().replace('.', '/')), false).type;
		} catch (DecodingException e) {
			throw new IllegalStateException(e);
		}
	});

	@Test
	void encodesBackTheSignaturesAndDescriptorsJavacWrote() throws DecodingException {
		// Each class's fixture is read twice, as a raw ClassNode for javac's strings and as a
		// decoded model for encoding.
		for (Class<?> type : List.of(Fixture.class, Fixture.Inner.class, Fixture.Nested.class, Fixture.Shape.class, Fixture.Color.class, Fixture.Values.class)) {
			ClassNode node = TestSupport.node(type);
			Recorder recorder = TestSupport.decode(type, false);

			// The type is compared only when javac wrote a signature; fields and methods fall back
			// to their descriptors.
			if (node.signature != null) {
				assertEquals(node.signature, typeSignature(recorder.type), node.name);
			}
			// Indexes are compared pair by pair, which depends on decoded fields keeping class
			// file order.
			for (int i = 0; i < node.fields.size(); i++) {
				FieldNode field = node.fields.get(i);
				FieldInfo info = recorder.fields.get(i);
				assertEquals(field.signature != null ? field.signature : field.desc,
						field.signature != null ? ASMEncoder.createFieldSignature(info, lookup) : ASMEncoder.createFieldDescriptor(info), node.name + "." + field.name);
			}
			// The static initializer is left out and the counts must match, so the decoder reports
			// every other method in the same order.
			List<MethodNode> methods = node.methods.stream().filter(method -> !method.name.equals("<clinit>")).collect(Collectors.toList());
			assertEquals(methods.size(), recorder.functions.size());
			for (int i = 0; i < methods.size(); i++) {
				MethodNode method = methods.get(i);
				assertEquals(method.signature != null ? method.signature : method.desc,
						method.signature != null ? functionSignature(recorder.functions.get(i)) : functionDescriptor(recorder.functions.get(i)), node.name + "." + method.name);
			}
		}

		// A class that names no superclass still gets java.lang.Object in the superclass place.
		ClassInfo plain = new ClassInfo(TypeName.forType("p.Plain"));
		plain.superInterfaces.add(TypeUseInfo.ofType(TypeName.forType("java.lang.Runnable")));
		// The class's superclass is never set, yet the encoded signature begins with Object before
		// the interface.
		assertEquals("Ljava/lang/Object;Ljava/lang/Runnable;", ASMEncoder.createClassSignature(plain, lookup));
	}

	@Test
	void parsesDescriptorsAndWritesThemBack() {
		// "[[I" parses to int with two array dimensions.
		TypeUseInfo ints = ASMDescriptor.parseFieldOrLocalVariableTypeUse("[[I");
		assertSame(TypeName.INT, ints.getTypeName());
		assertEquals(2, ints.getArrayDimensionCount());
		assertEquals("[[I", ASMEncoder.createTypeDescriptor(ints));

		TypeUseInfo entry = ASMDescriptor.parseFieldOrLocalVariableTypeUse("Ljava/util/Map$Entry;");
		assertEquals("java.util.Map$Entry", entry.getTypeName().fullyQualifiedName());
		assertEquals("Ljava/util/Map$Entry;", ASMEncoder.createTypeDescriptor(entry));

		MethodInfo method = new MethodInfo("m");
		ASMDescriptor.applyDescriptor(method, "(I[JLjava/lang/String;)V");
		assertEquals("[int arg0, long[] arg1, java.lang.String arg2]", method.arguments.toString());
		// A V return leaves returnType null, and encoding writes V back.
		assertNull(method.returnType);
		assertEquals("(I[JLjava/lang/String;)V", ASMEncoder.createMethodDescriptor(method));

		ConstructorInfo constructor = new ConstructorInfo();
		ASMDescriptor.applyDescriptor(constructor, "()V");
		assertEquals("()V", ASMEncoder.createConstructorDescriptor(constructor));
	}

	@Test
	void refusesWhatItCannotEncodeOrParse() throws DecodingException {
		FieldInfo items = TestSupport.decode(Fixture.class, false).fields.get(0);
		// The lookup returns null for every name, so encoding throws, and the message names
		// java.util.List, the type it could not resolve.
		IllegalStateException missing = assertThrows(IllegalStateException.class, () -> ASMEncoder.createFieldSignature(items, name -> null));
		assertTrue(missing.getMessage().contains("java.util.List"), missing.getMessage());

		// "Q" starts no descriptor form, and a type variable has no erased descriptor, so both are
		// refused.
		assertThrows(IllegalStateException.class, () -> ASMDescriptor.parseFieldOrLocalVariableTypeUse("Q"));
		assertThrows(IllegalStateException.class, () -> ASMEncoder.createTypeDescriptor(TypeUseInfo.ofType(TypeName.forJoker("T"))));
	}

	@Test
	void buildsTheLocalVariableTypeSignatureOfAGenericClassOnce() {
		Type box = Type.getObjectType("p/Box");
		// The formal parameters T and U become type-variable arguments with their bounds dropped.
		// A signature with no formal parameters gives null.
		assertEquals("Lp/Box<TT;TU;>;", LocalVariableTypeSignatureVisitor.buildLocalVariableTypeSignature(box, "<T:Ljava/lang/Object;U::Ljava/lang/Runnable;>Ljava/lang/Object;"));
		assertNull(LocalVariableTypeSignatureVisitor.buildLocalVariableTypeSignature(box, "Ljava/lang/Object;Ljava/lang/Runnable;"));

		// Used step by step: after one visited parameter the signature is built once, and a second
		// build throws.
		LocalVariableTypeSignatureVisitor visitor = new LocalVariableTypeSignatureVisitor(box);
		visitor.visitFormalTypeParameter("T");
		assertEquals("Lp/Box<TT;>;", visitor.buildLocalVariableTypeSignature());
		assertThrows(IllegalStateException.class, visitor::buildLocalVariableTypeSignature);
	}

	@Test
	void tracerPrintsEachCallbackIndentedByNesting() {
		// Tracer prints to standard error while its constructor parses, so System.err is swapped
		// only around the construction.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			new Tracer("Ljava/util/Map<Ljava/lang/String;[I>;");
		} finally {
			System.setErr(err);
		}
		// Nesting inside type arguments adds two spaces per level, and each argument is preceded
		// by "jokerUse <>".
		assertEquals(List.of("----signature: Ljava/util/Map<Ljava/lang/String;[I>;", "superClass", "startTypeName java/util/Map",
				"  jokerUse <>", "  startTypeName java/lang/String", "  endTypeName", "  jokerUse <>", "  int[]", "endTypeName", "----end signature----"),
				out.toString().lines().collect(Collectors.toList()));
	}

	private String typeSignature(TypeInfo type) {
		// Picks the encoder by kind; anything neither ClassInfo nor EnumInfo is cast to
		// InterfaceInfo.
		if (type instanceof ClassInfo) {
			return ASMEncoder.createClassSignature((ClassInfo) type, lookup);
		}
		return type instanceof EnumInfo ? ASMEncoder.createEnumSignature((EnumInfo) type, lookup) : ASMEncoder.createInterfaceSignature((InterfaceInfo) type, lookup);
	}

	private String functionSignature(FunctionInfo function) {
		return function instanceof MethodInfo ? ASMEncoder.createMethodSignature((MethodInfo) function, lookup) : ASMEncoder.createConstructorSignature((ConstructorInfo) function, lookup);
	}

	private static String functionDescriptor(FunctionInfo function) {
		return function instanceof MethodInfo ? ASMEncoder.createMethodDescriptor((MethodInfo) function) : ASMEncoder.createConstructorDescriptor((ConstructorInfo) function);
	}
}
