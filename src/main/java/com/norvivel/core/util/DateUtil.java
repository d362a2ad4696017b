/*
 * Formats a date with a pattern and returns an empty string for null.
 */
package com.norvivel.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 按 pattern 格式化日期，date 为 null 时返回空串
	 */
	public static String format(Date date, String pattern) {
		if (date == null)
			return "";
		// A new formatter per call uses the default locale and time zone and is never shared
		// between threads.
		return new SimpleDateFormat(pattern).format(date);
	}
}
