/**
 * Declares the module: the ASM libraries it reads, and its two exported packages.
 */
module com.calnolio.compile_asm {
	// Transitive, so any module reading this one also reads the base module.
	requires transitive com.calnolio.compile_base;
	requires org.objectweb.asm.util;
	requires org.objectweb.asm.commons;
	requires org.objectweb.asm.tree;
	requires annotations;

	exports com.calnolio.compile_asm;
	exports com.calnolio.compile_asm.visit;
}
