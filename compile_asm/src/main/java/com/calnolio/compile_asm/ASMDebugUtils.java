package com.calnolio.compile_asm;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InnerClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.BasicValue;
import org.objectweb.asm.tree.analysis.Frame;
import org.objectweb.asm.util.Printer;
import org.objectweb.asm.util.Textifier;
import org.objectweb.asm.util.TraceClassVisitor;
import org.objectweb.asm.util.TraceMethodVisitor;

/**
 * Utility methods for debugging ASM related tasks.
 *
 */
@SuppressWarnings("SameParameterValue")
public class ASMDebugUtils {
	/**
	 * Each map pairs a single access bit with its display name; names come out in the order the
	 * maps are filled.
	 */
	private static final Map<Integer, String> CLASS_ACCESS = new LinkedHashMap<>();
	private static final Map<Integer, String> FIELD_ACCESS = new LinkedHashMap<>();
	private static final Map<Integer, String> METHOD_ACCESS = new LinkedHashMap<>();
	private static final Map<Integer, String> PARAMETER_ACCESS = new LinkedHashMap<>();

	static {
		CLASS_ACCESS.put(Opcodes.ACC_PUBLIC, "public");
		CLASS_ACCESS.put(Opcodes.ACC_PRIVATE, "private");
		CLASS_ACCESS.put(Opcodes.ACC_PROTECTED, "protected");
		CLASS_ACCESS.put(Opcodes.ACC_FINAL, "final");
		CLASS_ACCESS.put(Opcodes.ACC_SUPER, "super");
		CLASS_ACCESS.put(Opcodes.ACC_INTERFACE, "interface");
		CLASS_ACCESS.put(Opcodes.ACC_ABSTRACT, "abstract");
		CLASS_ACCESS.put(Opcodes.ACC_SYNTHETIC, "synthetic");
		CLASS_ACCESS.put(Opcodes.ACC_ANNOTATION, "annotation");
		CLASS_ACCESS.put(Opcodes.ACC_ENUM, "enum");
		CLASS_ACCESS.put(Opcodes.ACC_MODULE, "module");
		// ACC_DEPRECATED is an ASM-only pseudo flag outside the 16-bit class file range, so it
		// only shows when ASM has set it.
		CLASS_ACCESS.put(Opcodes.ACC_DEPRECATED, "deprecated");

		FIELD_ACCESS.put(Opcodes.ACC_PUBLIC, "public");
		FIELD_ACCESS.put(Opcodes.ACC_PRIVATE, "private");
		FIELD_ACCESS.put(Opcodes.ACC_PROTECTED, "protected");
		FIELD_ACCESS.put(Opcodes.ACC_FINAL, "final");
		FIELD_ACCESS.put(Opcodes.ACC_STATIC, "static");
		FIELD_ACCESS.put(Opcodes.ACC_VOLATILE, "volatile");
		FIELD_ACCESS.put(Opcodes.ACC_TRANSIENT, "transient");
		FIELD_ACCESS.put(Opcodes.ACC_SYNTHETIC, "synthetic");
		FIELD_ACCESS.put(Opcodes.ACC_ENUM, "enum");
		FIELD_ACCESS.put(Opcodes.ACC_DEPRECATED, "deprecated");

		METHOD_ACCESS.put(Opcodes.ACC_PUBLIC, "public");
		METHOD_ACCESS.put(Opcodes.ACC_PRIVATE, "private");
		METHOD_ACCESS.put(Opcodes.ACC_PROTECTED, "protected");
		METHOD_ACCESS.put(Opcodes.ACC_FINAL, "final");
		METHOD_ACCESS.put(Opcodes.ACC_STATIC, "static");
		METHOD_ACCESS.put(Opcodes.ACC_SYNCHRONIZED, "synchronized");
		METHOD_ACCESS.put(Opcodes.ACC_BRIDGE, "bridge");
		METHOD_ACCESS.put(Opcodes.ACC_VARARGS, "varargs");
		METHOD_ACCESS.put(Opcodes.ACC_NATIVE, "native");
		METHOD_ACCESS.put(Opcodes.ACC_ABSTRACT, "abstract");
		METHOD_ACCESS.put(Opcodes.ACC_STRICT, "strict");
		METHOD_ACCESS.put(Opcodes.ACC_SYNTHETIC, "synthetic");
		METHOD_ACCESS.put(Opcodes.ACC_DEPRECATED, "deprecated");

		// Parameters only carry these three flags in the MethodParameters attribute.
		PARAMETER_ACCESS.put(Opcodes.ACC_FINAL, "final");
		PARAMETER_ACCESS.put(Opcodes.ACC_SYNTHETIC, "synthetic");
		PARAMETER_ACCESS.put(Opcodes.ACC_MANDATED, "mandated");
	}

	/**
	 * Always throws, so the class is only used through its static methods.
	 */
	public ASMDebugUtils() {
		// Utils class.
		throw new IllegalStateException("Utils class.");
	}

	/**
	 * Formats an instruction in textual form.
	 *
	 * @param instructionNode The instruction to print.
	 * @param printerFactory  A printer factory.
	 * @return A textual form of the given instruction.
	 */
	@NotNull
	public static String toString(@NotNull AbstractInsnNode instructionNode, @NotNull Supplier<Printer> printerFactory) {
		// Wraps the single node so both overloads share one formatting path.
		return toString(new AbstractInsnNode[] { instructionNode }, printerFactory);
	}

	/**
	 * Formats multiple instructions in textual form.
	 *
	 * @param instructionNode The instructions to print.
	 * @param printerFactory  A printer factory.
	 * @return A textual form of the given instructions.
	 */
	@NotNull
	public static String toString(@NotNull AbstractInsnNode[] instructionNode, @NotNull Supplier<Printer> printerFactory) {
		StringWriter writer = new StringWriter();
		PrintWriter pout = new PrintWriter(writer);
		Printer printer = printerFactory.get();
		// Every TraceMethodVisitor writes into the same printer, so the text for all instructions
		// builds up in order.
		Arrays.stream(instructionNode).forEach(instruction -> instruction.accept(new TraceMethodVisitor(printer)));
		// Printing must wait until every instruction has been visited, or later ones would be
		// missing from the output.
		printer.print(pout);

		return writer.toString();
	}

	/**
	 * Prints the given instructions.
	 *
	 * @param instructions   The instructions to print.
	 * @param printerFactory A factory for creating printers.
	 */
	public static void printMethodInstructions(@NotNull AbstractInsnNode[] instructions, @NotNull Supplier<Printer> printerFactory) {
		System.out.println(toString(instructions, printerFactory));
	}

	/**
	 * Prints the difference of two instruction arrays in a visualised way.
	 *
	 * @param expected       The expected array.
	 * @param actual         The actual array.
	 * @param printerFactory A factory for creating printers.
	 * @param logFilter      A filter for the instructions to display.
	 */
	public static void printMethodInstructionsDiff(
			@NotNull AbstractInsnNode[] expected, @NotNull AbstractInsnNode[] actual, @NotNull Supplier<Printer> printerFactory,
			@NotNull Predicate<AbstractInsnNode> logFilter
	) {
		StringWriter swExpected = new StringWriter();
		StringWriter swActual = new StringWriter();

		// Closing the writers before reading the StringWriters makes sure all text has been handed
		// over.
		try (PrintWriter pwExpected = new PrintWriter(swExpected); PrintWriter pwActual = new PrintWriter(swActual)) {
			Printer expectedPrinter = printerFactory.get();
			Arrays.stream(expected).filter(logFilter).forEach(instruction -> instruction.accept(new TraceMethodVisitor(expectedPrinter)));
			expectedPrinter.print(pwExpected);

			Printer actualPrinter = printerFactory.get();
			Arrays.stream(actual).filter(logFilter).forEach(instruction -> instruction.accept(new TraceMethodVisitor(actualPrinter)));
			actualPrinter.print(pwActual);
		}

		final String headerExpected = "Expected";
		final String headerActual = "Actual";
		// Each printed line is one table row; the two sides are compared by row position, not by
		// content alignment.
		List<String> expectedLines = swExpected.toString().lines().collect(Collectors.toList());
		List<String> actualLines = swActual.toString().lines().collect(Collectors.toList());
		// A column is as wide as its longest line but never narrower than its header, so the
		// padding counts below are never negative.
		int expectedLineLength = Math.max(expectedLines.stream().map(String::length).max(Integer::compareTo).orElse(0), headerExpected.length());
		int actualLineLength = Math.max(actualLines.stream().map(String::length).max(Integer::compareTo).orElse(0), headerActual.length());

		final StringBuilder sb = new StringBuilder();
		sb.append("METHOD INSTRUCTIONS DIFFERENCE\n");
		sb.append("----|-------|---------").append("-".repeat(expectedLineLength - headerExpected.length())).append("-|-------").append("-".repeat(actualLineLength)).append("\n");
		sb.append("#   | Error | ").append(headerExpected).append(" ".repeat(expectedLineLength - headerExpected.length())).append(" | ").append(headerActual).append("\n");
		sb.append("----|-------|---------").append("-".repeat(expectedLineLength - headerExpected.length())).append("-|-------").append("-".repeat(actualLineLength)).append("\n");
		// The shorter side is padded with empty lines so that extra instructions on either side
		// still show up as differing rows.
		int lineCount = Math.max(expectedLines.size(), actualLines.size());
		for (int i = 0; i < lineCount; i++) {
			String lineExpected = i < expectedLines.size() ? expectedLines.get(i) : "";
			String lineActual = i < actualLines.size() ? actualLines.get(i) : "";

			boolean isIdenticalLine = lineExpected.equals(lineActual);
			String stepSeparator = " | ";
			String stepString = String.valueOf(i);
			// Pads the row index to three characters; an index of 1000 or more gets no padding.
			String indexPadding = " ".repeat(Math.max(0, 3 - stepString.length()));
			String errorPart = isIdenticalLine ? " ".repeat(5) : "  X  ";
			String expectedPadding = " ".repeat(expectedLineLength - lineExpected.length());
			String actualPadding = " ".repeat(actualLineLength - lineActual.length());
			sb.append(stepString).append(indexPadding).append(stepSeparator).append(errorPart).append(stepSeparator).append(lineExpected).append(expectedPadding).append(stepSeparator).append(lineActual).append(actualPadding).append("\n");

			if (!isIdenticalLine) {
				// Where one line is shorter, its missing characters are compared against 0 and so
				// always get a caret. Example: "ALOAD 1" against "ALOAD 2" marks only the seventh
				// position.
				final String markErrorRegionExpected = IntStream.range(0, lineExpected.length()).mapToObj(idx -> lineExpected.charAt(idx) == (idx < lineActual.length() ? lineActual.charAt(idx) : 0)
						? " "
						: "^").collect(Collectors.joining(""));
				final String markErrorRegionActual = IntStream.range(0, lineActual.length()).mapToObj(idx -> (idx < lineExpected.length() ? lineExpected.charAt(idx) : 0) == lineActual.charAt(idx)
						? " "
						: "^").collect(Collectors.joining(""));

				// The caret row lines up under the differing row, with the index and error columns
				// left blank.
				sb.append(" ".repeat(stepString.length())).append(" ".repeat(indexPadding.length())).append(stepSeparator).append(" ".repeat(errorPart.length())).append(stepSeparator).append(markErrorRegionExpected).append(expectedPadding).append(stepSeparator).append(markErrorRegionActual).append(actualPadding).append("\n");
			}
		}
		System.out.println(sb.toString());
	}

	/**
	 * Prints the given class.
	 *
	 * @param classBytes     The class file.
	 * @param printerFactory A printer factory.
	 */
	public static void printClass(byte[] classBytes, @NotNull Supplier<Printer> printerFactory) {
		// Flags 0 keeps debug info and frames in the parsed tree, so they show up in the printed
		// text.
		ClassReader classReader = new ClassReader(classBytes);
		ClassNode classNode = new ClassNode();
		classReader.accept(classNode, 0);
		// TraceClassVisitor prints and flushes its writer in visitEnd, so the output appears even
		// though the writer is never closed.
		classNode.accept(new TraceClassVisitor(classNode, printerFactory.get(), new PrintWriter(System.out)));
	}

	/**
	 * Prints the given class.
	 *
	 * @param classNode      The class file.
	 * @param printerFactory A printer factory.
	 */
	public static void printClass(@NotNull ClassNode classNode, @NotNull Supplier<Printer> printerFactory) {
		printClass(classNode, printerFactory, System.out);
	}

	/**
	 * Prints the given class.
	 *
	 * @param classNode      The class file.
	 * @param printerFactory A printer factory.
	 */
	public static void printClass(@NotNull ClassNode classNode, @NotNull Supplier<Printer> printerFactory, OutputStream outputStream) {
		// A null delegate means the class is only printed and not passed on to any other visitor.
		classNode.accept(new TraceClassVisitor(null, printerFactory.get(), new PrintWriter(outputStream)));
	}

	/**
	 * Returns the access flags of a class as a string.
	 *
	 * @param access The access flags.
	 */
	@NotNull
	public static String getReadableClassAccess(int access) {
		return describeAccess(access, CLASS_ACCESS);
	}

	/**
	 * Returns the access flags of a field as a string.
	 *
	 * @param access The access flags.
	 */
	@NotNull
	public static String getReadableFieldAccess(int access) {
		return describeAccess(access, FIELD_ACCESS);
	}

	/**
	 * Returns the access flags of a method as a string.
	 *
	 * @param access The access flags.
	 */
	@NotNull
	public static String getReadableMethodAccess(int access) {
		return describeAccess(access, METHOD_ACCESS);
	}

	/**
	 * Returns the access flags of a parameter as a string.
	 *
	 * @param access The access flags.
	 */
	@NotNull
	public static String getReadableParameterAccess(int access) {
		return describeAccess(access, PARAMETER_ACCESS);
	}

	/**
	 * Returns the inner class declaration in the following form:
	 * <code>
	 * [access] INNERCLASS [name] [outerName] [innerName]
	 * </code>
	 *
	 * @param innerClass The inner class.
	 * @return The inner class declaration.
	 */
	public static @NotNull String toDisplayableString(@NotNull InnerClassNode innerClass) {
		return String.format("%s INNERCLASS %s %s %s", getReadableClassAccess(innerClass.access), innerClass.name, innerClass.outerName, innerClass.innerName);
	}

	/**
	 * Prints the method analysis.
	 *
	 * @param methodNode The method to print.
	 * @param classType  The containing class type.
	 * @throws AnalyzerException If an error occurs during Analysis.
	 */
	public static void printMethodAnalysis(@NotNull MethodNode methodNode, @NotNull String classType) throws AnalyzerException {
		// Instructions
		List<String> instructions = new ArrayList<>();
		// A fresh Textifier for each instruction yields one text entry per node, and removing
		// newlines keeps every row on one line.
		for (var node : methodNode.instructions) {
			StringWriter sw = new StringWriter();
			try (PrintWriter pw = new PrintWriter(sw)) {
				Textifier printer = new Textifier();
				node.accept(new TraceMethodVisitor(printer));
				printer.print(pw);
				instructions.add(sw.toString().trim().replace("\n", ""));
			}
		}

		List<String> stackTypes = new ArrayList<>();
		List<String> localTypes = new ArrayList<>();
		// Frames line up index by index with the instruction list; unreachable instructions get a
		// null frame.
		Frame<BasicValue>[] frames = ASMUtils.getFrames(methodNode, classType);
		for (var frame : frames) {
			// Null frames get a placeholder so the stack and locals lists stay the same length as
			// the instruction list.
			if (frame == null) {
				stackTypes.add("null");
				localTypes.add("null");
				continue;
			}

			stackTypes.add(String.format("[%s]", IntStream.range(0, frame.getStackSize()).mapToObj(idx -> frame.getStack(idx).toString()).collect(Collectors.joining(" "))));
			localTypes.add(String.format("[%s]", IntStream.range(0, frame.getLocals()).mapToObj(idx -> frame.getLocal(idx).toString()).collect(Collectors.joining(" "))));
		}

		// Print
		StringBuilder sb = new StringBuilder();
		final String headerInstruction = "Instruction";
		int instructionLineLength = Math.max(instructions.stream().map(String::length).max(Integer::compareTo).orElse(0), headerInstruction.length());
		final String headerStack = "Stack";
		int stackLineLength = Math.max(stackTypes.stream().map(String::length).max(Integer::compareTo).orElse(0), headerStack.length());
		final String headerLocals = "Locals";
		int localLength = Math.max(localTypes.stream().map(String::length).max(Integer::compareTo).orElse(0), headerLocals.length());

		sb.append("----|------------").append("-".repeat(instructionLineLength - headerInstruction.length())).append("-|------").append("-".repeat(stackLineLength - headerStack.length())).append("-|-------").append("-".repeat(localLength - headerLocals.length())).append("\n");
		sb.append("#   | ").append(headerInstruction).append(" ".repeat(instructionLineLength - headerInstruction.length())).append(" | ").append(headerStack).append(" ".repeat(stackLineLength - headerStack.length())).append(" | ").append(headerLocals).append(
				" ".repeat(localLength - headerLocals.length())).append("\n");
		sb.append("----|------------").append("-".repeat(instructionLineLength - headerInstruction.length())).append("-|------").append("-".repeat(stackLineLength - headerStack.length())).append("-|-------").append("-".repeat(localLength - headerLocals.length())).append("\n");
		String stepSeparator = " | ";
		// Row step shows instruction step together with the stack and locals of the frame before
		// it runs.
		for (int step = 0; step < instructions.size(); step++) {
			String stepString = String.valueOf(step);
			// Same three-character index padding as in the diff table.
			String indexPadding = " ".repeat(Math.max(0, 3 - stepString.length()));
			String instructionText = instructions.get(step);
			String instructionPadding = " ".repeat(instructionLineLength - instructionText.length());
			String stackLine = stackTypes.get(step);
			String stackPadding = " ".repeat(stackLineLength - stackLine.length());
			String localLine = localTypes.get(step);
			sb.append(step).append(indexPadding).append(stepSeparator).append(instructionText).append(instructionPadding).append(stepSeparator).append(stackLine).append(stackPadding).append(stepSeparator).append(localLine).append("\n");
		}
		System.out.println(sb.toString());
	}

	@NotNull
	private static String describeAccess(int access, Map<Integer, String> flagPrintRepresentations) {
		// Every map entry whose bit is set adds its name. Example: 0x0011 gives public (0x0001)
		// and final (0x0010), joined by ", ".
		return flagPrintRepresentations.entrySet().stream().filter(entry -> (access & entry.getKey()) != 0).map(Map.Entry::getValue).collect(Collectors.joining(", "));
	}
}
