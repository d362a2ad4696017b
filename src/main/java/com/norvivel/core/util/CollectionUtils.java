/*
 * Null-tolerant collection helpers: emptiness checks treat null as empty, filtering edits the
 * given collection in place, and position lookup returns -1 for a null list.
 */
package com.norvivel.core.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}

	/**
	 * 就地删除不满足 predicate 的元素
	 */
	public static void filter(Collection<?> c, Predicate predicate) {
		if (c == null || predicate == null)
			return;
		// Removal goes through the iterator, which allows deleting while looping; a collection
		// whose iterator cannot remove throws UnsupportedOperationException.
		for (Iterator<?> it = c.iterator(); it.hasNext();) {
			if (!predicate.evaluate(it.next()))
				it.remove();
		}
	}

	/**
	 * o 在 list 中的位置，没有则 -1
	 */
	public static int getPosition(List<?> list, Object o) {
		// Matching uses equals via indexOf, so the first equal element wins.
		return list == null ? -1 : list.indexOf(o);
	}
}
