/*
 * Decodes fixture classes through TestSupport.decode and checks the model the visitors build. A
 * Recorder collects the type, its fields and functions, plus a list of event strings that shows
 * the order of callbacks. The boolean argument is true in the tests that look at method bodies.
 * code and marks turn instruction lists and type annotations into comparable text. Module-info
 * decoding is checked on this module's own compiled descriptor and on one written with
 * ClassWriter.
 */
package com.calnolio.compile_asm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.objectweb.asm.Opcodes.*;

import com.calnolio.compile_asm.TestSupport.Recorder;
import com.calnolio.compile_asm.fixture.Bodies;
import com.calnolio.compile_asm.fixture.Fixture;
import com.calnolio.compile_asm.visit.ByteCodeVisitors;
import com.calnolio.compile_base.info.ClassInfo;
import com.calnolio.compile_base.info.MethodInfo;
import com.calnolio.compile_base.info.ModuleRequireInfo;
import com.calnolio.compile_base.info.NamedModuleInfo;
import com.calnolio.compile_base.info.PackageExportInfo;
import com.calnolio.compile_base.info.TypeAnnotationUseInfo;
import com.calnolio.compile_base.info.common.FunctionInfo;
import com.calnolio.compile_base.info.instructions.FunctionCallInfo;
import com.calnolio.compile_base.info.instructions.JumpInfo;
import com.calnolio.compile_base.info.instructions.LabelInfo;
import com.calnolio.compile_base.info.instructions.NotImplementedYetInfo;
import com.calnolio.compile_base.info.instructions.TypeInstructionInfo;
import com.calnolio.compile_base.modifier.Modifier;
import com.calnolio.compile_base.name.TypeName;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.ModuleVisitor;

/**
 * ByteCodeVisitors: a class file's type, fields, methods and their bodies, and a module-info, into
 * the model.
 */
class DecodeTest {
	/**
	 * The fixture's binary name, used to build the expected strings.
	 */
	private static final String FIXTURE = "com.calnolio.compile_asm.fixture.Fixture";

	@Test
	void decodesTypeFieldsAndMethodsInOrder() throws DecodingException {
		Recorder recorder = TestSupport.decode(Fixture.class, false);

		// Fields come before functions, each in class file order. compareTo appears twice because
		// the class file holds two methods of that name.
		assertEquals(List.of("start " + FIXTURE, "field items", "function <init>", "function find", "function compareTo", "function compareTo", "end"), recorder.events);

		ClassInfo type = (ClassInfo) recorder.type;
		assertEquals(Set.of(Modifier.PUBLIC), type.modifiers);
		assertEquals(List.of("Fixture"), type.names);
		// The superclass comes from the signature, so its type argument T[] survives.
		assertEquals("java.util.ArrayList<T[]>", type.superClass.toString());
		assertEquals("[java.lang.Comparable<java.util.List<? extends T>>]", type.superInterfaces.toString());
		assertEquals("T", type.jokers.get(0).name.simpleName());
		// T's first bound is an interface, so there is no class bound and Comparable goes to the
		// interface bounds.
		assertNull(type.jokers.get(0).upperClassBound);
		assertEquals("[java.lang.Comparable<? super T>]", type.jokers.get(0).upperInterfaceBounds.toString());
		assertEquals("[@" + FIXTURE + "$Values(name=\"fixture\", flags={}, type=java.lang.String.class, kind=java.lang.annotation.ElementType.FIELD)]", type.annotations.toString());

		assertEquals(Set.of(Modifier.PROTECTED), recorder.fields.get(0).modifiers);
		assertEquals("java.util.List<T>", recorder.fields.get(0).type.toString());

		FunctionInfo constructor = recorder.function("<init>");
		// Arguments are named by position, starting at arg0.
		assertEquals("[T arg0]", constructor.arguments.toString());
		assertEquals("[E]", constructor.exceptions.toString());
		// The constructor throws its own type parameter E, whose class bound is Exception.
		assertEquals("java.lang.Exception", constructor.jokers.get(0).upperClassBound.toString());

		// The annotation's primitive arrays arrive element by element.
		MethodInfo find = (MethodInfo) recorder.function("find");
		assertEquals(Set.of(Modifier.PUBLIC), find.modifiers);
		assertEquals("[int arg0, java.lang.String[] arg1]", find.arguments.toString());
		assertEquals("java.lang.String[]", find.returnType.toString());
		assertEquals("[java.io.IOException]", find.exceptions.toString());
		assertEquals("(I[Ljava/lang/String;)[Ljava/lang/String;", find.descriptor);
		assertEquals("[@" + FIXTURE + "$Values(name=\"find\", longs={1L, 2L}, flags={true})]", find.annotations.toString());
		// The decode above was run with the flag false, and find's body was not recorded.
		assertTrue(find.code.isEmpty());

		// The nested class gets STATIC only from its InnerClasses entry, and "Fixture" only from
		// climbing to its outer class.
		Recorder nested = TestSupport.decode(Fixture.Nested.class, false);
		assertEquals(Set.of(Modifier.PUBLIC, Modifier.STATIC), nested.type.modifiers);
		assertEquals(List.of("Fixture", "Nested"), nested.type.names);
	}

	@Test
	void bytesThatAreNoClassFileEndInDecodingException() {
		// Three bytes are not a class file; the failure surfaces as DecodingException.
		assertThrows(DecodingException.class, () -> TestSupport.decode(new byte[] { 1, 2, 3 }, false));
	}

	@Test
	void recordsMethodBodiesInOrder() throws DecodingException {
		Recorder recorder = TestSupport.decode(Bodies.class, true);
		String bodies = "com.calnolio.compile_asm.fixture.Bodies";

		FunctionInfo straight = recorder.function("straight");
		// Labels print as "label" and jumps print as the index of their target. Index 13 is the
		// label just before ALOAD 2, so IF_ICMPLE skips the store of 0.
		assertEquals(List.of(
				"label", "VariableInstructionInfo " + ALOAD + " 0", "VariableInstructionInfo " + ILOAD + " 1", "FieldInstructionInfo " + PUTFIELD + " " + bodies + ".count int",
				"label", "IINC 1 5",
				"label", "VariableInstructionInfo " + ILOAD + " 1", "IntegerInstructionInfo " + BIPUSH + " 100", "JumpInfo " + IF_ICMPLE + " to 13",
				"label", "InstructionInfo " + ICONST_0, "VariableInstructionInfo " + ISTORE + " 1",
				"label", "VariableInstructionInfo " + ALOAD + " 2", "TypeInstructionInfo " + CHECKCAST + " java.lang.String", "FunctionCallInfo " + INVOKEVIRTUAL + " java.lang.String.length()I",
				"VariableInstructionInfo " + ILOAD + " 1", "InstructionInfo " + IADD, "LDC text", "FunctionCallInfo " + INVOKEVIRTUAL + " java.lang.String.length()I",
				"InstructionInfo " + IADD, "InstructionInfo " + IRETURN,
				"label"), code(straight));
		// Index 16 is the first String.length() call after CHECKCAST. The call holds a MethodInfo
		// rebuilt from its descriptor, and its int return type is the shared TypeName.INT.
		MethodInfo length = (MethodInfo) ((FunctionCallInfo) straight.code.get(16)).function;
		assertEquals("length", length.name);
		assertSame(TypeName.INT, length.returnType.getTypeName());

		// Instructions the model has no form for become placeholders that name their visitor
		// callback, in visit order.
		List<String> placeholders = recorder.function("unsupported").code.stream()
				.filter(item -> item instanceof NotImplementedYetInfo).map(item -> ((NotImplementedYetInfo) item).what).collect(Collectors.toList());
		assertEquals(List.of("visitTryCatchBlock", "visitTableSwitchInsn", "visitInvokeDynamicInsn"), placeholders);
	}

	@Test
	void placesTypeAnnotationsOnTheirTypeUses() throws DecodingException {
		// The constructor's @Use(15), which javac records as a return type annotation, is passed by.
		Recorder recorder = TestSupport.decode(Bodies.class, true);

		ClassInfo type = (ClassInfo) recorder.type;
		// Paths print in ASM's TypePath form: '' is the annotated type itself, '0;' its first type
		// argument, '[' an array element and '*' a wildcard bound.
		assertEquals("1 at '', 2 at '0;'", marks(type.jokers.get(0).typeAnnotations));
		assertEquals("3 at '', 4 at '0;'", marks(type.superClass.typeAnnotations));
		assertEquals("5 at ''", marks(type.superInterfaces.get(0).typeAnnotations));
		assertEquals("6 at '', 7 at '0;'", marks(recorder.fields.get(0).type.typeAnnotations));

		MethodInfo annotated = (MethodInfo) recorder.function("annotated");
		assertEquals("8 at '['", marks(annotated.returnType.typeAnnotations));
		assertEquals("9 at ''", marks(annotated.arguments.get(0).getType().typeAnnotations));
		// '0;*' is the bound of the wildcard that is the first type argument.
		assertEquals("10 at '0;*'", marks(annotated.arguments.get(1).getType().typeAnnotations));
		// The signature names no thrown type, so IOException comes from the erased list.
		assertEquals("java.io.IOException", annotated.exceptions.get(0).toString());
		assertEquals("11 at ''", marks(annotated.exceptions.get(0).typeAnnotations));
		// The annotated NEW replaces the plain one: it stands once, with its annotation.
		List<TypeInstructionInfo> news = annotated.code.stream()
				.filter(item -> item instanceof TypeInstructionInfo).map(item -> (TypeInstructionInfo) item).collect(Collectors.toList());
		// Only one type instruction remains, so the annotated NEW was not added beside the plain
		// one.
		assertEquals(1, news.size());
		assertEquals(NEW, news.get(0).opcode);
		assertEquals("12 at ''", marks(news.get(0).annotations));

		MethodInfo generic = (MethodInfo) recorder.function("generic");
		assertEquals("13 at '', 14 at '0;'", marks(generic.jokers.get(0).typeAnnotations));
	}

	@Test
	void decodesModuleInfo() throws DecodingException, IOException {
		// Reads this module's compiled descriptor from the build output, so the module must be
		// compiled first.
		NamedModuleInfo own = module(Files.readAllBytes(Path.of("target/classes/module-info.class")));
		assertEquals("com.calnolio.compile_asm", own.name);
		assertEquals(V11, own.classVersion);
		ModuleRequireInfo base = own.requiredModules.stream().filter(required -> required.module.equals("com.calnolio.compile_base")).findFirst().orElseThrow();
		assertEquals(Set.of(Modifier.TRANSITIVE), base.modifiers);
		assertEquals(List.of("com.calnolio.compile_asm", "com.calnolio.compile_asm.visit"),
				own.exportedPackages.stream().map(exported -> exported.package_.fullyQualifiedName()).collect(Collectors.toList()));
		// An unqualified export keeps null for its target modules.
		assertNull(own.exportedPackages.get(0).modules);

		// Flags 0 compute nothing, and a module-info has no code that would need it.
		ClassWriter writer = new ClassWriter(0);
		writer.visit(V11, ACC_MODULE, "module-info", null, null, null);
		ModuleVisitor moduleVisitor = writer.visitModule("p.m", ACC_OPEN, "1.2");
		moduleVisitor.visitMainClass("p/Main");
		moduleVisitor.visitPackage("p");
		// ACC_STATIC_PHASE maps to STATIC and ACC_TRANSITIVE to TRANSITIVE, giving both modifiers.
		moduleVisitor.visitRequire("q.opt", ACC_STATIC_PHASE | ACC_TRANSITIVE, "3.4");
		moduleVisitor.visitOpen("p/impl", 0, "q.friend", "q.other");
		moduleVisitor.visitUse("p/Service");
		moduleVisitor.visitProvide("p/Service", "p/Impl", "p/Other");
		moduleVisitor.visitEnd();
		// The class-level annotation of module-info becomes the module's annotation.
		writer.visitAnnotation("Ljava/lang/Deprecated;", true).visitEnd();
		writer.visitEnd();

		NamedModuleInfo written = module(writer.toByteArray());
		assertEquals("1.2", written.version);
		assertEquals(Set.of(Modifier.OPEN), written.modifiers);
		assertEquals("p.Main", written.mainClass.fullyQualifiedName());
		assertEquals("p", written.package_);
		assertEquals("3.4", written.requiredModules.get(0).requiredVersion);
		assertEquals(Set.of(Modifier.STATIC, Modifier.TRANSITIVE), written.requiredModules.get(0).modifiers);
		PackageExportInfo opened = written.openPackages.get(0);
		assertEquals("p.impl", opened.package_.fullyQualifiedName());
		// A qualified open keeps its target modules as an array in the order given.
		assertArrayEquals(new String[] { "q.friend", "q.other" }, opened.modules);
		assertEquals(List.of(TypeName.forType("p.Service")), written.usedServices);
		assertEquals(Map.of(TypeName.forType("p.Service"), List.of(TypeName.forType("p.Impl"), TypeName.forType("p.Other"))), written.providedServices);
		assertEquals("[@java.lang.Deprecated()]", written.annotations.toString());
	}

	private static NamedModuleInfo module(byte[] bytes) throws DecodingException {
		// A one-element array serves as a holder the lambda can assign to; it stays null if the
		// callback never runs.
		NamedModuleInfo[] module = new NamedModuleInfo[1];
		ByteCodeVisitors.visitModuleInfo(bytes, moduleInfo -> module[0] = moduleInfo);
		return module[0];
	}

	/** The code as text, each label as "label" and each jump with the index of its label. */
	private static List<String> code(FunctionInfo function) {
		// Printing each jump as the index of its target label makes expected lists independent of
		// label objects.
		return function.code.stream().map(item -> item instanceof LabelInfo ? "label"
				: item instanceof JumpInfo ? "JumpInfo " + ((JumpInfo) item).opcode + " to " + function.code.indexOf(((JumpInfo) item).label)
				: item.toString()).collect(Collectors.toList());
	}

	/** Each annotation's value and path, sorted: javac's order among them is no rule. */
	private static String marks(List<TypeAnnotationUseInfo> annotations) {
		// Sorting the strings makes the comparison ignore order; with "13 at ''" and "14 at '0;'",
		// the text sort keeps 13 first.
		return annotations.stream().map(annotation -> annotation.literal.values.get("value") + " at '" + annotation.path + "'").sorted().collect(Collectors.joining(", "));
	}
}
