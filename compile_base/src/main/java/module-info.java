/**
 * The info model that compile_asm reads class files into: type names, types and their members,
 * generics, annotations, literals, instructions and module descriptions.
 */
module com.calnolio.compile_base {
	requires annotations;

	exports com.calnolio.compile_base.util;
	exports com.calnolio.compile_base.name;
	exports com.calnolio.compile_base.modifier;
	exports com.calnolio.compile_base.info;
	exports com.calnolio.compile_base.info.common;
	exports com.calnolio.compile_base.info.instructions;
	exports com.calnolio.compile_base.literal;
}
