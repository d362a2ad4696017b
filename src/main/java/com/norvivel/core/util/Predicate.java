/*
 * One-method test deciding whether a given object matches a condition.
 */
package com.norvivel.core.util;

public interface Predicate {

	boolean evaluate(Object object);
}
