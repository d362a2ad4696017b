/*
 * Factory for an empty LinkedHashMap, which keeps keys in insertion order.
 */
package com.norvivel.core.util;

import java.util.LinkedHashMap;

public class Maps {

	public static <K, V> LinkedHashMap<K, V> newLinkedHashMap() {
		return new LinkedHashMap<K, V>();
	}
}
