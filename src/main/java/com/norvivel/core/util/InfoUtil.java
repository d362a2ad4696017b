/*
 * Reports device and app facts: a persisted device identifier, installed package versions, screen
 * size in pixels and a usable cache directory. Version lookups share one PackageManager call that
 * maps an uninstalled package to null, which callers turn into 0 or an empty string.
 */
package com.norvivel.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.norvivel.core.Constants;

import java.io.File;
import java.util.UUID;

/**
 * 手机与应用信息
 */
public class InfoUtil {

	public static String getPackageName(Context c) {
		return c.getPackageName();
	}

	/**
	 * 设备标识：首次取 ANDROID_ID（取不到则生成一个随机串），之后从偏好里读同一个值
	 */
	public static String getMIEI(Context c) {
		// The value is cached in the default preferences under Constants.PHONE_MIEI. Only the
		// first call, or a call after that entry is cleared, reads ANDROID_ID.
		String id = (String) AppUtil.getPreference(c, Constants.PHONE_MIEI, "S");
		if (StrUtil.isBlank(id)) {
			id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (StrUtil.isBlank(id))
				id = UUID.randomUUID().toString().replace("-", "");
			AppUtil.setPreference(c, Constants.PHONE_MIEI, id, "S");
		}
		return id;
	}

	/**
	 * 未安装时返回 0
	 */
	public static int getVersionCode(Context c, String pn) {
		PackageInfo pi = info(c, pn);
		return pi == null ? 0 : pi.versionCode;
	}

	/**
	 * 版本名，未安装或没有时返回空串
	 */
	public static String getVersion(Context c, String pn) {
		PackageInfo pi = info(c, pn);
		return pi == null || pi.versionName == null ? "" : pi.versionName;
	}

	public static String getVersion(Context c) {
		return getVersion(c, c.getPackageName());
	}

	private static PackageInfo info(Context c, String pn) {
		try {
			// Flags 0 asks for basic package info only.
			return c.getPackageManager().getPackageInfo(pn, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 屏幕像素，如 480x800
	 */
	public static String getPixelstr(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		// Width comes first, in the current orientation.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/**
	 * 缓存目录：优先外部存储的应用缓存目录，没有则用内部缓存目录
	 */
	public static File getCachePath(Context c) {
		// getExternalCacheDir returns null when external storage is unavailable, hence the
		// internal fallback.
		File dir = c.getExternalCacheDir();
		if (dir == null)
			dir = c.getCacheDir();
		// The mkdirs result is not checked, so the directory may still be missing when returned.
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}
}
