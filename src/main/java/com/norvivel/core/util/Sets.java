/*
 * Factory for an empty LinkedHashSet, which keeps elements in insertion order.
 */
package com.norvivel.core.util;

import java.util.LinkedHashSet;

public class Sets {

	public static <T> LinkedHashSet<T> newLinkedHashSet() {
		return new LinkedHashSet<T>();
	}
}
