/*
 * Null-tolerant string helpers: concatenation, emptiness and equality tests, substring removal and
 * search, joining, range replacement and an MD5 hex digest. Most methods return their input, null,
 * -1 or false on null arguments instead of throwing.
 */
package com.norvivel.core.util;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

/**
 * 字符串工具
 */
public class StrUtil {

	/**
	 * 拼接字符串，null 按空串处理
	 */
	public static String str(String... ss) {
		StringBuilder sb = new StringBuilder();
		// Called with no arguments, it returns an empty string.
		for (String s : ss) {
			if (s != null)
				sb.append(s);
		}
		return sb.toString();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		// trim strips all characters up to and including space, so tabs and newlines also count as
		// blank.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean contains(String s, String search) {
		return s != null && search != null && s.contains(search);
	}

	/**
	 * 去掉 s 中所有的 remove
	 */
	public static String remove(String s, String remove) {
		// An empty remove string returns s untouched instead of passing it to replace.
		if (isEmpty(s) || isEmpty(remove))
			return s;
		return s.replace(remove, "");
	}

	/**
	 * 任一 search 在 s 中最早出现的位置，没有则 -1
	 */
	public static int indexOfAny(String s, String[] search) {
		if (s == null || search == null)
			return -1;
		int r = -1;
		for (String x : search) {
			// An empty string in search matches at 0, and null entries are skipped. Example:
			// "abcabc" with {"c","b"} gives 1.
			int i = x == null ? -1 : s.indexOf(x);
			if (i >= 0 && (r < 0 || i < r))
				r = i;
		}
		return r;
	}

	public static String join(Object[] arr, String sep) {
		return arr == null ? null : join(Arrays.asList(arr), sep);
	}

	public static String join(Collection<?> c, String sep) {
		if (c == null)
			return null;
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object o : c) {
			if (!first)
				sb.append(sep);
			first = false;
			// Null elements become empty text, e.g. {1, null, 3} with "," gives "1,,3"; an empty
			// collection gives "".
			sb.append(o == null ? "" : o);
		}
		return sb.toString();
	}

	/**
	 * 用 overlay 替换 s 中 [start,end) 的部分，越界的位置收到串内
	 */
	public static String overlay(String s, String overlay, int start, int end) {
		if (s == null)
			return null;
		int len = s.length();
		start = Math.max(0, Math.min(start, len));
		end = Math.max(0, Math.min(end, len));
		// Reversed bounds are swapped. Example: "abcdef", "XY", 4, 1 becomes start 1 and end 4 and
		// gives "aXYef". Bounds -3 and 99 clamp to 0 and 6 and give "XY".
		if (start > end) {
			int t = start;
			start = end;
			end = t;
		}
		return s.substring(0, start) + (overlay == null ? "" : overlay) + s.substring(end);
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null s, is rethrown as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
