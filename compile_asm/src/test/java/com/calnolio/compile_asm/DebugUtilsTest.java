/*
 * Checks ASMDebugUtils' text output and ImprovedClassWriter. The printing methods write to
 * System.out, so stdout swaps in a buffer, runs the call and returns what was printed, which the
 * tests compare line by line. The class writer test defines classes in a private loader and sets
 * that loader as the context class loader while frames are computed. It restores the previous
 * loader in a finally block.
 */
package com.calnolio.compile_asm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.objectweb.asm.Opcodes.*;

import com.calnolio.compile_asm.fixture.Bodies;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.InnerClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.objectweb.asm.util.Textifier;

/**
 * ASMDebugUtils and ImprovedClassWriter.
 */
class DebugUtilsTest {
	@Test
	void formatsInstructionsAsTextifierText() {
		// Textifier indents each instruction by four spaces and ends it with a newline, so an
		// array gives one line per instruction.
		assertEquals("    ICONST_0\n", ASMDebugUtils.toString(new InsnNode(ICONST_0), Textifier::new));
		assertEquals("    ALOAD 1\n    ARETURN\n", ASMDebugUtils.toString(new AbstractInsnNode[] { new VarInsnNode(ALOAD, 1), new InsnNode(ARETURN) }, Textifier::new));
	}

	@Test
	void diffTableMarksDifferingRowsAndTheLongerSide() throws Exception {
		// The actual side has one more instruction than the expected side, and the filter accepts
		// every instruction, so no row is skipped.
		String table = stdout(() -> ASMDebugUtils.printMethodInstructionsDiff(
				new AbstractInsnNode[] { new VarInsnNode(ALOAD, 1), new InsnNode(ARETURN) },
				new AbstractInsnNode[] { new VarInsnNode(ALOAD, 2), new InsnNode(ARETURN), new InsnNode(NOP) },
				Textifier::new, instruction -> true));
		// Row 0 differs only in the variable index, so a single caret marks that last character.
		// Row 2 exists only on the actual side, so seven carets cover the whole "    NOP" cell.
		// The final "" shows that the output ends with a blank line.
		assertEquals(List.of(
				"METHOD INSTRUCTIONS DIFFERENCE",
				"----|-------|-------------|------------------",
				"#   | Error | Expected    | Actual",
				"----|-------|-------------|------------------",
				"0   |   X   |     ALOAD 1 |     ALOAD 2",
				"    |       |           ^ |           ^",
				"1   |       |     ARETURN |     ARETURN",
				"2   |   X   |             |     NOP    ",
				"    |       |             | ^^^^^^^    ",
				""), table.lines().collect(Collectors.toList()));
	}

	@Test
	void analysisPrintsARowAnInstructionPastRowThousand() throws Exception {
		MethodNode method = new MethodNode(ACC_STATIC, "m", "(I)I", null, null);
		method.instructions.add(new VarInsnNode(ILOAD, 0));
		// The 1000 NOPs push IRETURN to index 1001, a four-digit number in a column sized for
		// three.
		for (int i = 0; i < 1000; i++) {
			method.instructions.add(new InsnNode(NOP));
		}
		method.instructions.add(new InsnNode(IRETURN));
		method.maxStack = 1;
		method.maxLocals = 1;

		List<String> rows = stdout(() -> ASMDebugUtils.printMethodAnalysis(method, "p/C")).lines().collect(Collectors.toList());
		// The header is row 1; the title and a separator take rows 0 and 2, as in the diff table.
		assertEquals("#   | Instruction | Stack | Locals", rows.get(1));
		// Each row shows the frame before its instruction: ILOAD 0 sees an empty stack, and the
		// NOP after it sees the pushed int.
		assertEquals("0   | ILOAD 0     | []    | [I]", rows.get(3));
		assertEquals("1   | NOP         | [I]   | [I]", rows.get(4));
		// "1001" is wider than the index column, so it pushes the separator one place right and is
		// not cut.
		assertEquals("1001 | IRETURN     | [I]   | [I]", rows.get(3 + 1001));
		// That makes three heading lines, 1002 instruction rows and one trailing line.
		assertEquals(3 + 1002 + 1, rows.size());
	}

	@Test
	void printsAClassFromBytesAndFromANode() throws Exception {
		// Textifier prints the header with internal names, so the same text is expected from the
		// raw bytes and from the ClassNode.
		String header = "public class com/calnolio/compile_asm/fixture/Bodies extends java/util/ArrayList implements java/lang/Runnable";
		assertTrue(stdout(() -> ASMDebugUtils.printClass(TestSupport.bytes(Bodies.class), Textifier::new)).contains(header));
		assertTrue(stdout(() -> ASMDebugUtils.printClass(TestSupport.node(Bodies.class), Textifier::new)).contains(header));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// This overload writes to the given stream instead of System.out; the method listing
		// includes straight's descriptor.
		ASMDebugUtils.printClass(TestSupport.node(Bodies.class), Textifier::new, out);
		assertTrue(out.toString().contains("straight(ILjava/lang/Object;)I"));
	}

	@Test
	void readsAccessFlagsInFillOrder() {
		// Flag names come out in a fixed order whatever order they are combined in. Shared bits
		// are read by kind: 0x20 shows as super for a class and as synchronized for a method.
		assertEquals("public, final, super", ASMDebugUtils.getReadableClassAccess(ACC_PUBLIC | ACC_FINAL | ACC_SUPER));
		assertEquals("private, static, volatile", ASMDebugUtils.getReadableFieldAccess(ACC_PRIVATE | ACC_STATIC | ACC_VOLATILE));
		assertEquals("public, synchronized, varargs", ASMDebugUtils.getReadableMethodAccess(ACC_PUBLIC | ACC_SYNCHRONIZED | ACC_VARARGS));
		assertEquals("final, mandated", ASMDebugUtils.getReadableParameterAccess(ACC_FINAL | ACC_MANDATED));
		// Access names come first, then INNERCLASS with the entry's name, outer name and inner
		// name; static is set in the flags but absent from the expected text.
		assertEquals("public, abstract INNERCLASS p/O$I p/O I", ASMDebugUtils.toDisplayableString(new InnerClassNode("p/O$I", "p/O", "I", ACC_PUBLIC | ACC_STATIC | ACC_ABSTRACT)));
	}

	/**
	 * Frames of a method whose branches merge p.A and p.B need their common superclass, p.Base,
	 * which only the context class loader can load.
	 */
	@Test
	void improvedClassWriterFindsTypesThroughTheContextClassLoader() throws Exception {
		// Keys are dotted binary names, as findClass receives them.
		Map<String, byte[]> classes = new HashMap<>();
		classes.put("p.Base", emptyClass("p/Base", "java/lang/Object"));
		classes.put("p.A", emptyClass("p/A", "p/Base"));
		classes.put("p.B", emptyClass("p/B", "p/Base"));
		// The parent resolves JDK classes; findClass is reached only for names the parent cannot
		// load, and it defines them from the map.
		ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				byte[] bytes = classes.get(name);
				if (bytes == null) {
					throw new ClassNotFoundException(name);
				}
				return defineClass(name, bytes, 0, bytes.length);
			}
		};

		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		// This is set before the writer runs, since the writer has to load p.A, p.B and p.Base
		// through this loader while computing frames.
		Thread.currentThread().setContextClassLoader(loader);
		try {
			// COMPUTE_FRAMES makes the writer find the common superclass of p/A and p/B where the
			// branches meet at end, which means loading them.
			ClassWriter writer = new ImprovedClassWriter(ClassWriter.COMPUTE_FRAMES);
			writer.visit(V11, ACC_PUBLIC, "p/Pick", null, "java/lang/Object", null);
			MethodVisitor pick = writer.visitMethod(ACC_PUBLIC | ACC_STATIC, "pick", "(Z)Ljava/lang/Object;", null, null);
			Label other = new Label();
			Label end = new Label();
			pick.visitCode();
			pick.visitVarInsn(ILOAD, 0);
			pick.visitJumpInsn(IFEQ, other);
			newInstance(pick, "p/A");
			pick.visitJumpInsn(GOTO, end);
			// Both paths leave one new object on the stack: p/A falls through to GOTO end, and p/B
			// arrives here.
			pick.visitLabel(other);
			newInstance(pick, "p/B");
			pick.visitLabel(end);
			pick.visitInsn(ARETURN);
			// The zeros are placeholders, because COMPUTE_FRAMES also computes the maximums.
			pick.visitMaxs(0, 0);
			pick.visitEnd();
			writer.visitEnd();
			// The bytes go into the map before loadClass, so findClass can define p.Pick on
			// demand.
			classes.put("p.Pick", writer.toByteArray());

			Method method = loader.loadClass("p.Pick").getMethod("pick", boolean.class);
			// The argument true takes the p/A branch and false takes IFEQ to p/B; assertSame
			// compares the Class objects defined by this loader.
			assertSame(loader.loadClass("p.A"), method.invoke(null, true).getClass());
			assertSame(loader.loadClass("p.B"), method.invoke(null, false).getClass());
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
	}

	/**
	 * NEW, DUP, then the no-argument constructor leaves one initialized reference on the stack.
	 */
	private static void newInstance(MethodVisitor method, String type) {
		method.visitTypeInsn(NEW, type);
		method.visitInsn(DUP);
		method.visitMethodInsn(INVOKESPECIAL, type, "<init>", "()V", false);
	}

	/**
	 * COMPUTE_MAXS replaces the zero maximums. The constructor calls the superclass's no-argument
	 * constructor, which the NEW calls in pick depend on.
	 */
	private static byte[] emptyClass(String name, String superName) {
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		writer.visit(V11, ACC_PUBLIC, name, null, superName, null);
		MethodVisitor constructor = writer.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null);
		constructor.visitCode();
		constructor.visitVarInsn(ALOAD, 0);
		constructor.visitMethodInsn(INVOKESPECIAL, superName, "<init>", "()V", false);
		constructor.visitInsn(RETURN);
		constructor.visitMaxs(0, 0);
		constructor.visitEnd();
		writer.visitEnd();
		return writer.toByteArray();
	}

	/**
	 * Unlike Runnable, this lets the captured call throw checked exceptions.
	 */
	private interface Action {
		void run() throws Exception;
	}

	/**
	 * System.out is restored even when the action throws; the autoflushing stream is decoded with
	 * the default charset.
	 */
	private static String stdout(Action action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return captured.toString();
	}
}
