/*
 * Generic factory methods for ArrayList and LinkedList that infer the element type from the call
 * site.
 */
package com.norvivel.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Lists {

	public static <T> ArrayList<T> newArrayList() {
		return new ArrayList<T>();
	}

	@SafeVarargs
	public static <T> ArrayList<T> newArrayList(T... es) {
		// The list is sized to the argument count before filling, and elements keep argument
		// order.
		ArrayList<T> l = new ArrayList<T>(es.length);
		Collections.addAll(l, es);
		return l;
	}

	public static <T> LinkedList<T> newLinkedList(Collection<? extends T> c) {
		// Copies the elements of c in its iteration order; a null c throws.
		return new LinkedList<T>(c);
	}
}
