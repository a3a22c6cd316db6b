/*
 * Tests that type names are interned per kind and text, and that a type's path reaches each
 * enclosing type through a lookup, throwing when one cannot be found.
 */
package com.calnolio.compile_base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.compile_base.info.ClassInfo;
import com.calnolio.compile_base.info.InterfaceInfo;
import com.calnolio.compile_base.info.common.TypeInfo;
import com.calnolio.compile_base.name.TypeName;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules of type names and type paths that decoding and encoding rest on.
 */
class ModelTest {
	@Test
	void typeNamesAreOneInstanceANameAndKind() {
		assertSame(TypeName.forType("java.util.Map$Entry"), TypeName.forType("java.util.Map$Entry"));
		assertSame(TypeName.ENUM, TypeName.forType("java.lang.Enum"));
		// Types and jokers live in separate maps, so the same text yields two distinct instances.
		assertNotSame(TypeName.forType("T"), TypeName.forJoker("T"));
		assertEquals(TypeName.Kind.JOKER, TypeName.forJoker("T").getKind());

		TypeName entry = TypeName.forType("java.util.Map$Entry");
		assertEquals("java.util", entry.packageName());
		assertEquals("Map$Entry", entry.simpleName());
		assertEquals("", TypeName.forType("Top").packageName());
		// Names are stored as given, so an array descriptor passes through unchanged.
		assertEquals("[I", TypeName.forType("[I").fullyQualifiedName());
	}

	@Test
	void pathRunsFromTheTopLevelTypeThroughTheLookup() {
		ClassInfo map = new ClassInfo(TypeName.forType("p.Map"));
		map.names.add("Map");
		InterfaceInfo entry = new InterfaceInfo(TypeName.forType("p.Map$Entry"));
		entry.names.addAll(List.of("Map", "Entry"));
		ClassInfo node = new ClassInfo(TypeName.forType("p.Map$Entry$Node"));
		node.names.addAll(List.of("Map", "Entry", "Node"));
		Map<TypeName, TypeInfo> types = Map.of(map.name, map, entry.name, entry);

		// The expected path runs from the top-level type through the enclosing type to node
		// itself, with the lookup supplying the first two.
		assertEquals(List.of(map, entry, node), node.path(types::get));
		// A top-level type's path is itself alone, even when the lookup finds nothing.
		assertEquals(List.of(map), map.path(name -> null));

		// When p.Map$Entry cannot be found, path must throw, naming the missing type in its
		// message.
		IllegalStateException missing = assertThrows(IllegalStateException.class, () -> node.path(name -> name == map.name ? map : null));
		assertTrue(missing.getMessage().contains("p.Map$Entry"), missing.getMessage());
	}
}
