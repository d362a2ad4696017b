/*
 * Static helpers: two-decimal money formatting, MD5 hex digests, and a reverse lookup from a type
 * to the category whose list contains it.
 */
package com.norvivel.flycat.utils;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

/**
 * 工具方法
 */
public class FcatUtils {

	/**
	 * 金额保留两位小数(四舍五入)，如 12.5 -> "12.50"；null 视为 0
	 */
	public static String formatDd(BigDecimal d) {
		if (d == null) {
			d = BigDecimal.ZERO;
		}
		// HALF_UP turns 1.005 into 1.01 and 1.004 into 1.00; toPlainString avoids exponent
		// notation.
		return d.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * MD5，小写十六进制
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				// b & 0xff maps the signed byte to 0..255, so -1 prints as ff, always as two
				// digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null buffer, gives null instead of a hash.
			return null;
		}
	}

	/**
	 * 根据子类型找所属分类，找不到时返回""
	 */
	public static String getCategoryByType(Map<String, List<String>> categoryMap, String type) {
		if (categoryMap != null) {
			// If a type appears in several lists, the first entry met in the map's iteration order
			// wins.
			for (Map.Entry<String, List<String>> e : categoryMap.entrySet()) {
				if (e.getValue() != null && e.getValue().contains(type)) {
					return e.getKey();
				}
			}
		}
		return "";
	}

}
