/*
 * Command-line tool that reads one class file and prints what compile_asm decodes from it. A
 * module-info file goes to the module visitor and any other file to the type visitor; this class
 * implements both and prints each callback as it arrives. Type headers, fields, and functions with
 * their code are printed in the order the visitor calls them.
 */
import com.calnolio.compile_asm.visit.ByteCodeVisitors;
import com.calnolio.compile_asm.visit.ModuleInfoVisitor;
import com.calnolio.compile_asm.visit.TypeVisitor;
import com.calnolio.compile_base.info.ClassInfo;
import com.calnolio.compile_base.info.EnumInfo;
import com.calnolio.compile_base.info.FieldInfo;
import com.calnolio.compile_base.info.InterfaceInfo;
import com.calnolio.compile_base.info.MethodInfo;
import com.calnolio.compile_base.info.NamedModuleInfo;
import com.calnolio.compile_base.info.common.FunctionInfo;
import com.calnolio.compile_base.info.common.TypeInfo;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Prints what compile_asm decodes from the class file named on the command line.
 */
public class PrintClass implements TypeVisitor, ModuleInfoVisitor {
	public static void main(String[] args) throws Exception {
		byte[] bytes = Files.readAllBytes(Path.of(args[0]));
		// The choice rests on the file name alone, so a module descriptor under another name would
		// be read as a type.
		if (args[0].endsWith("module-info.class")) {
			ByteCodeVisitors.visitModuleInfo(bytes, new PrintClass());
		} else {
			ByteCodeVisitors.visitType(bytes, new PrintClass(), true);
		}
	}

	@Override
	public void visitStart(TypeInfo type) {
		System.out.println(type.getClass().getSimpleName() + " " + type.modifiers + " " + type.name + " " + type.annotations);
		// Only these three kinds print supertypes; any other TypeInfo kind gets just the header
		// line.
		if (type instanceof ClassInfo) {
			System.out.println("  extends " + ((ClassInfo) type).superClass);
			System.out.println("  implements " + ((ClassInfo) type).superInterfaces);
		} else if (type instanceof InterfaceInfo) {
			System.out.println("  extends " + ((InterfaceInfo) type).superInterfaces);
		} else if (type instanceof EnumInfo) {
			System.out.println("  implements " + ((EnumInfo) type).superInterfaces);
		}
	}

	@Override
	public void visitField(FieldInfo field) {
		System.out.println("  field " + field.modifiers + " " + field.type + " " + field.name + " " + field.annotations);
	}

	@Override
	public void visitFunction(FunctionInfo function) {
		// A function that is not a MethodInfo is printed as a constructor, named <init> with no
		// return type.
		String name = function instanceof MethodInfo ? ((MethodInfo) function).name : "<init>";
		String returnType = function instanceof MethodInfo ? String.valueOf(((MethodInfo) function).returnType) : "";
		System.out.println("  " + function.modifiers + " " + returnType + " " + name + function.arguments + " throws " + function.exceptions + " " + function.annotations);
		// Each code item prints through its own toString; an IntegerIncrementInfo with var 1 and
		// increment 5 prints as IINC 1 5.
		function.code.forEach(item -> System.out.println("      " + item));
	}

	@Override
	public void visit(NamedModuleInfo module) {
		System.out.println("module " + module.modifiers + " " + module.name + " " + module.annotations);
		module.requiredModules.forEach(required -> System.out.println("  requires " + required.modifiers + " " + required.module));
		module.exportedPackages.forEach(exported -> System.out.println("  exports " + exported.package_));
		module.openPackages.forEach(open -> System.out.println("  opens " + open.package_));
		module.usedServices.forEach(service -> System.out.println("  uses " + service));
		// Each service prints once, followed by the text of its providers' collection.
		module.providedServices.forEach((service, providers) -> System.out.println("  provides " + service + " with " + providers));
	}
}
