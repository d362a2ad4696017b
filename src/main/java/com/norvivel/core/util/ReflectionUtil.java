/*
 * Sets a bean property through reflection. It finds a one-argument setXxx method and converts
 * numeric values to the setter's parameter type.
 */
package com.norvivel.core.util;

import java.lang.reflect.Method;

/**
 * 反射工具
 */
public class ReflectionUtil {

	/**
	 * 调用 obj 的 setXxx(value)；数字按 setter 的参数类型转换（如 long 行号转 Integer）
	 */
	public static void invokeSetterMethod(Object obj, String property, Object value) {
		// Example: "pageNo" becomes "setPageNo"; an empty property throws
		// StringIndexOutOfBoundsException.
		String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		// Searches the runtime class first and then its superclasses, including non-public
		// methods, so a subclass setter is found before an inherited one.
		for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
			for (Method m : cls.getDeclaredMethods()) {
				// Among several one-argument overloads, the first in getDeclaredMethods order is
				// used, and that order is unspecified.
				if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
					try {
						m.setAccessible(true);
						m.invoke(obj, convert(value, m.getParameterTypes()[0]));
						return;
					} catch (Exception e) {
						throw new IllegalArgumentException("cannot invoke " + name + " on " + obj.getClass(), e);
					}
				}
			}
		}
		throw new IllegalArgumentException("no setter " + name + " on " + obj.getClass());
	}

	private static Object convert(Object v, Class<?> t) {
		if (!(v instanceof Number))
			return t == String.class && v != null ? v.toString() : v;
		Number n = (Number) v;
		if (t == Long.class || t == long.class)
			return n.longValue();
		if (t == Integer.class || t == int.class)
			return n.intValue();
		if (t == String.class)
			return n.toString();
		// Other targets such as Double get the value unchanged, so a mismatched type fails in
		// invoke and is rethrown as IllegalArgumentException.
		return v;
	}
}
