package com.calnolio.compile_base.util;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * List helpers.
 */
public final class ListUtil {
	private ListUtil() {
	}

	/**
	 * Returns the element at the index, first filling every missing slot up to it from the filler.
	 *
	 * @param index  The index to read.
	 * @param list   The list to read and fill.
	 * @param filler Makes the element of a missing slot.
	 * @return The element at the index.
	 */
	public static <T> T getOrFill(int index, @NotNull List<T> list, @NotNull Supplier<? extends T> filler) {
		while (list.size() <= index) {
			list.add(filler.get());
		}
		return list.get(index);
	}
}
