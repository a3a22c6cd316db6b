/*
 * Decodes a module-info class into a NamedModuleInfo and hands it to a ModuleInfoVisitor at the
 * end. visit stores the class version, then visitModule creates the info with that version, and
 * ModuleContentVisitor adds requires, exports, opens, uses and provides to it. The calls depend on
 * ASM's visiting order, where visit comes before visitModule, and visitModule comes before the
 * annotations and visitEnd.
 */
package com.calnolio.compile_asm.visit;

import com.calnolio.compile_asm.ASMUtils;
import com.calnolio.compile_base.info.ModuleRequireInfo;
import com.calnolio.compile_base.info.NamedModuleInfo;
import com.calnolio.compile_base.info.PackageExportInfo;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ModuleVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.TypePath;

/**
 * Internal visitor for a {@code module-info.class} class.
 */
public class ASMNamedModuleInfoVisitor extends ClassVisitor
{
	private final ModuleInfoVisitor visitor;

	/**
	 * Null until visitModule; annotation and content calls write into it.
	 */
	private NamedModuleInfo moduleInfo;

	private int classVersion;

	ASMNamedModuleInfoVisitor(ModuleInfoVisitor visitor)
	{
		super(Opcodes.ASM7);
		this.visitor = visitor;
	}

	@Override
	public ModuleVisitor visitModule(@NotNull String name, int access, String version)
	{
		moduleInfo = new NamedModuleInfo(name);

		moduleInfo.version = version;
		moduleInfo.classVersion = classVersion;

		// Translates the module access flags into the info's modifier set.
		ASMUtils.moduleModifiers(access, moduleInfo.modifiers);

		return new ModuleContentVisitor();
	}

	@Override
	public AnnotationVisitor visitAnnotation(String descriptor, boolean visible)
	{
		return ASMAnnotationVisitor.create(moduleInfo.annotations, descriptor, visible);
	}

	@Override
	public AnnotationVisitor visitTypeAnnotation(int typeRef, TypePath path, String descriptor, boolean visible)
	{
		// Type annotations on a module are not supported; the exception reaches callers of
		// ByteCodeVisitors.visitModuleInfo as a DecodingException.
		throw new IllegalStateException();
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces)
	{
		super.visit(version, access, name, signature, superName, interfaces);
		// ASM packs the minor version into the upper 16 bits and the major version into the lower
		// 16. Masking keeps the major, so a minor of 3 over a major of 53 gives 53.
		classVersion = version & 0xFFFF;
	}

	@Override
	public void visitEnd()
	{
		visitor.visit(moduleInfo);
	}

	private class ModuleContentVisitor extends ModuleVisitor
	{

		private ModuleContentVisitor()
		{
			super(Opcodes.ASM7);
		}

		@Override
		public void visitMainClass(@Nullable String mainClass)
		{
			// Converts the internal name; an absent main class stays null.
			moduleInfo.mainClass = mainClass == null ? null : ASMUtils.internalNameToTypeName(mainClass);
		}

		@Override
		public void visitPackage(String packaze)
		{
			moduleInfo.package_ = packaze;
		}

		@Override
		public void visitRequire(String module, int access, String version)
		{
			ModuleRequireInfo info = new ModuleRequireInfo(module);
			info.requiredVersion = version;
			ASMUtils.moduleRequiresModifiers(access, info.modifiers);
			moduleInfo.requiredModules.add(info);
		}

		@Override
		public void visitExport(String packaze, int access, String... exports)
		{
			// Package names arrive in internal form and are converted; the target modules are
			// stored as given.
			moduleInfo.exportedPackages.add(new PackageExportInfo(ASMUtils.internalNameToTypeName(packaze), exports));
		}

		@Override
		public void visitOpen(String packaze, int access, @Nullable String... targets)
		{
			moduleInfo.openPackages.add(new PackageExportInfo(ASMUtils.internalNameToTypeName(packaze), targets));
		}

		@Override
		public void visitUse(String service)
		{
			moduleInfo.usedServices.add(ASMUtils.internalNameToTypeName(service));
		}

		@Override
		public void visitProvide(String service, String... providers)
		{
			// Each provider name is converted in the order given, and the list is stored under the
			// converted service name.
			moduleInfo.providedServices.put(
					ASMUtils.internalNameToTypeName(service),
					Stream.of(providers).map(ASMUtils::internalNameToTypeName).collect(Collectors.toList())
			);
		}

		@Override
		public void visitEnd()
		{
		}
	}
}
