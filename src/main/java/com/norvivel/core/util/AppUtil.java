/*
 * Small Android helpers: typed SharedPreferences access, the current UI language, opening a URL
 * and showing toasts. The public getPreference and setPreference overloads only choose the
 * preferences file, either the default one or a named private one. They then share get and put,
 * where a one-letter type code picks the typed SharedPreferences call.
 */
package com.norvivel.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Locale;

/**
 * 应用常用工具。偏好的类型码："L" Long，"S" String，"B" Boolean，"I" Integer。
 */
public class AppUtil {

	/**
	 * 从默认偏好取值；未存时 L 为 0，S 为空串，B 为 false，I 为 0
	 */
	public static Object getPreference(Context c, String key, String type) {
		return get(PreferenceManager.getDefaultSharedPreferences(c), key, type);
	}

	public static Object getPreference(Context c, String name, String key, String type) {
		return get(c.getSharedPreferences(name, Context.MODE_PRIVATE), key, type);
	}

	/**
	 * 存入默认偏好；value 为 null 时删除该项
	 */
	public static void setPreference(Context c, String key, Object value, String type) {
		put(PreferenceManager.getDefaultSharedPreferences(c), key, value, type);
	}

	public static void setPreference(Context c, String name, String key, Object value, String type) {
		put(c.getSharedPreferences(name, Context.MODE_PRIVATE), key, value, type);
	}

	private static Object get(SharedPreferences sp, String key, String type) {
		// Reading a key stored under a different type than the code asks for makes
		// SharedPreferences throw ClassCastException.
		if ("L".equals(type))
			return sp.getLong(key, 0L);
		if ("S".equals(type))
			return sp.getString(key, "");
		if ("B".equals(type))
			return sp.getBoolean(key, false);
		if ("I".equals(type))
			return sp.getInt(key, 0);
		throw new IllegalArgumentException("unknown preference type " + type);
	}

	private static void put(SharedPreferences sp, String key, Object value, String type) {
		SharedPreferences.Editor e = sp.edit();
		// A null value removes the key before the type code is checked, so removal works even with
		// an unknown code.
		if (value == null)
			e.remove(key);
		else if ("L".equals(type))
			e.putLong(key, ((Number) value).longValue());
		else if ("S".equals(type))
			e.putString(key, value.toString());
		else if ("B".equals(type))
			e.putBoolean(key, (Boolean) value);
		else if ("I".equals(type))
			e.putInt(key, ((Number) value).intValue());
		else
			throw new IllegalArgumentException("unknown preference type " + type);
		// commit writes synchronously; its boolean result is ignored.
		e.commit();
	}

	/**
	 * 当前界面语言，如 zh_CN
	 */
	public static String getLanguage(Context c) {
		Locale l = c.getResources().getConfiguration().locale;
		// The configured locale is used when present, otherwise the JVM default, both in
		// Locale.toString form.
		return l == null ? Locale.getDefault().toString() : l.toString();
	}

	public static void openUrlInBrowser(String url, Activity a) {
		// Throws ActivityNotFoundException if no installed app handles ACTION_VIEW for this Uri.
		a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * @param isLong true 时长时间显示
	 */
	public static void showToast(Context c, String msg, boolean isLong) {
		Toast.makeText(c, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
