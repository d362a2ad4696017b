/*
 * Network helpers for an Android app: they read the preferred APN type, test connection and Wi-Fi
 * state, and open a URL in a browser. The update check and feedback methods build a query string
 * from device details through InfoUtil, GeoUtil and AppUtil. They send it with
 * UrlUtil.postUrlResponse. Update checks turn the reply into a Version through parseObjectVer and
 * fall back to an empty Version on any error, while feedback returns the raw reply. No mutable
 * state is shared between calls.
 */
package com.norvivel.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.norvivel.core.Constants;
import com.norvivel.core.model.Version;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
	/**
	 * Prefixes matched against the user column of the preferred APN.
	 */
	public static String CTWAP = "ctwap";
	public static String CTNET = "ctnet";
	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * Returns CTNET or CTWAP when the APN's user value starts with that prefix, otherwise
	 * "nomatch". For example, a user value of "ctnet123" gives "ctnet".
	 */
	public static String getApnType(Context context) {
		String apntype = "nomatch";
		Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null,
				null, null, null);
		// Precondition: the query returns a cursor with at least one row, and its user column
		// holds a non-null string.
		c.moveToFirst();
		String user = c.getString(c.getColumnIndex("user"));
		c.close();
		if (user.startsWith(CTNET)) {
			apntype = CTNET;
		} else if (user.startsWith(CTWAP)) {
			apntype = CTWAP;
		}
		return apntype;
	}

	/**
	 * Determines whether the WiFi network is in an active state or
	 * not.
	 * 
	 * @param inContext
	 *            the current Context of this application
	 * @return true if the WiFi network is currently active
	 */
	@Deprecated
	public static boolean isWiFiActive(Context inContext) {
		Context context = inContext.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo[] networks = connectivity.getAllNetworkInfo();
			if (networks != null) {
				for (int i = 0; i < networks.length; i++) {
					// Counts any connected network whose type name is exactly "WIFI", whether or
					// not it is the active one.
					if (networks[i].getTypeName().equals("WIFI")
							&& networks[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isWifi(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network is checked. With no active network the result is false.
		NetworkInfo an = cm.getActiveNetworkInfo();
		if (an == null)
			return false;
		return an.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Returns the type name of the active network, or null if there is none.
	 */
	public static String getNetType(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni!=null){
			// The Android type name of the active network, such as "WIFI" or "MOBILE".
			return ni.getTypeName();
		}else{
			return null;
		}
		
	}
	/**
	 * Determines whether or not the network is currently connected, either via
	 * WiFi, GPRS or other alternative.
	 * 
	 * @param mActivity
	 *            the current Activity of this application
	 * @return true if the network is currently connected
	 */
	public static boolean isNetworkAvailable(Activity mActivity) {
		// Same check as the Context overload, run on the application context. Any network in the
		// CONNECTED state counts, not only the active one.
		Context context = mActivity.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {

						return true;
					}
				}

			}
		}

		return false;
	}

	/**
	 * Determines whether or not the network is currently connected, either via
	 * WiFi, GPRS or other alternative.
	 * 
	 * @param context
	 *            the current Context of this application
	 * @return true if the network is currently connected
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {

						return true;
					}
				}

			}
		}

		return false;
	}

	/**
	 * ACTION_VIEW goes to whichever app handles the URI scheme. If none does, startActivity throws
	 * ActivityNotFoundException.
	 */
	public static void openUrlInBrowser(String url, Activity a) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		a.startActivity(it);
	}

	/**
	 * 向 checkUrl 请求检查更新
	 * 
	 * @param count
	 * @param checkUrl
	 */
	public static Version checkVer(Activity c, int count, String checkUrl) {
		// Stays the default Version when the reply is empty or any step throws.
		Version ver = new Version();
		try {
			String pn = InfoUtil.getPackageName(c);
			Double[] location = GeoUtil.getGPSX(c);
			String loc = "";
			// Coordinates are added only when GeoUtil returns a location, with element 0 as lat
			// and element 1 as lng.
			if (location != null) {
				loc = StrUtil.str("&lat=", location[0] + "", "&lng=",
						location[1] + "");
			}
			// The separator follows checkUrl: "u?a=1" becomes "u?a=1&pn=…", while "u" becomes
			// "u?pn=…".
			String url = StrUtil.str(checkUrl, StrUtil.contains(
					checkUrl, "?") ? "&" : "?", "pn=", pn, "&vcode=",
					InfoUtil.getVersionCode(c, pn) + "", "&ver=",
					InfoUtil.getVersion(c, pn), "&m=", android.os.Build.MODEL,
					"&mver=", android.os.Build.VERSION.RELEASE, loc, "&pix=",
					InfoUtil.getPixelstr(c), "&miei=",
					InfoUtil.getMIEI(c), "&lang=",
					AppUtil.getLanguage(c), "&tz=", TimeZone
							.getDefault().getID(), "&count=" + count,
					"&type=android");
			Logger.i("start check update from->" + url);
			String json = UrlUtil.postUrlResponse(url);
			Logger.i("start check update result->" + json);
			if (!StrUtil.isEmpty(json)) {
				ver = parseObjectVer(json);
			}

		} catch (Exception e) {
			// Exceptions from URL building, the request and parseObjectVer all end here, so
			// callers never see them.
			e.printStackTrace();
		}
		return ver;
	}

	/**
	 * Always starts from Constants.CHECK_UPDATE_URL followed by "?", adds the first flag and sends
	 * no type parameter. With isDebug the request is replaced by the built-in sample reply, but
	 * the URL is still built.
	 */
	public static Version checkVer(Activity c, boolean isFirst, int count,
			boolean isDebug) {
		Version ver = new Version();
		try {
			String pn = InfoUtil.getPackageName(c);
			Double[] location = GeoUtil.getGPSX(c);
			String loc = "";
			if (location != null) {
				loc = StrUtil.str("&lat=", location[0] + "", "&lng=",
						location[1] + "");
			}
			String url = StrUtil.str(Constants.CHECK_UPDATE_URL, "?pn=", pn,
					"&vcode=", InfoUtil.getVersionCode(c, pn) + "",
					"&first=", isFirst + "", "&ver=",
					InfoUtil.getVersion(c, pn), "&m=", android.os.Build.MODEL,
					"&mver=", android.os.Build.VERSION.RELEASE, loc, "&pix=",
					InfoUtil.getPixelstr(c), "&miei=", InfoUtil.getMIEI(c),
					"&lang=", AppUtil.getLanguage(c), "&tz=", TimeZone
							.getDefault().getID(), "&count=" + count);
			if (Constants.isShowUrl)
				Logger.i("start check update from->" + url);
			String json = null;
			if (isDebug) {
				json = "{\"open\":\"true\",\"packageName\":\"com.norvivel.eq\",\"vcode\":7,\"createTime\":1302019200000,\"ver\":\"2.0\",\"upurl\":\"http://downloads.example/EQ.1.8.2.apk \",\"newVer\":true,\"improved\":\"1.优化程序,性能提升60%<br/>2.修正高分辨率下图片显示问题<br/>3.优化界面，改善用户体验<br/>4.增加自动加载“更多”设置<br/>5.增加城市更新功能<br/>6.增加自动清除缓存设置<br/>7.增加团购网站所有团购信息查看功能<br/>8.增加应用检查更新功能\",\"updated\":\"2011-04-06\",\"id\":2}";
			} else {
				json = UrlUtil.postUrlResponse(url);
			}
			if (!StrUtil.isEmpty(json)) {
				ver = parseObjectVer(json);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

	/**
	 * parse newVerson json
	 * 
	 * @param json
	 */
	private static Version parseObjectVer(String json) throws JSONException {
		// newVer and open are required, and if either is missing getBoolean throws JSONException
		// to the calling checkVer. The other fields fall back to false or null. getBoolean also
		// accepts the strings "true" and "false", as in the debug sample.
		JSONObject j = new JSONObject(json);
		boolean newVer = j.getBoolean("newVer");
		boolean forceupd = false;
		if (j.has("forceupd"))
			forceupd = j.getBoolean("forceupd");

		String improved = null;
		if (j.has("improved"))
			improved = j.getString("improved");

		String ver = null;
		if (j.has("ver"))
			ver = j.getString("ver");

		String updated = null;
		if (j.has("updated"))
			updated = j.getString("updated");

		String upurl = null;
		if (j.has("upurl")) {
			upurl = j.getString("upurl");
		}
		boolean open = j.getBoolean("open");
		return new Version(newVer, improved, ver, updated, upurl, open,
				forceupd);
	}

	/**
	 * 意见反馈请求
	 * 
	 * @param c
	 *            当前activity
	 * @param content
	 *            反馈内容
	 */
	public static String feedback(Activity c, String content) {
		// Sends no contact address: enc keeps the null email as null.
		return feedback(c, content, null);
	}

	/**
	 * 意见反馈请求
	 * 
	 * @param c
	 *            当前activity
	 * @param content
	 *            反馈内容
	 * @param email
	 *            邮箱
	 */
	public static String feedback(Activity c, String content, String email) {
		String pn = InfoUtil.getPackageName(c);
		// Only content and email go through enc; the other values are appended as they are. The
		// base URL gets "?", so it must not already hold a query.
		String url = StrUtil.str(Constants.FEEDBACK_URL, "?pn=", pn,
				"&ver=", InfoUtil.getVersion(c), "&m=", android.os.Build.MODEL,
				"&mver=", android.os.Build.VERSION.RELEASE, "&pix=", InfoUtil
				.getPixelstr(c), "&user=", InfoUtil.getMIEI(c),
				"&content=", enc(content), "&contact=", enc(email), "&type=android");
		if (Constants.isShowUrl)
			Logger.i("start feedback from->" + url);
		return UrlUtil.postUrlResponse(url);
	}

	public static String feedback(Activity c, String content, String email,
			String urlbase, String ftype, String name, String login) {
		String pn = InfoUtil.getPackageName(c);

		// The separator is joined onto "pn=", and the same device id is sent as both user and
		// imei.
		String url = StrUtil.str(urlbase, (StrUtil.contains(
				urlbase, "?") ? "&" : "?") + "pn=", pn, "&ver=", InfoUtil
				.getVersion(c), "&m=", android.os.Build.MODEL, "&mver=",
				android.os.Build.VERSION.RELEASE, "&pix=", InfoUtil
				.getPixelstr(c), "&user=", InfoUtil.getMIEI(c),
				"&imei=", InfoUtil.getMIEI(c), "&content=", enc(content),
				"&contact=", enc(email), "&ftype=", enc(ftype), "&name=", enc(name), "&login=",
				enc(login), "&type=android");
		if (Constants.isShowUrl)
			Logger.i("start feedback from->" + url);
		return UrlUtil.postUrlResponse(url);
	}

	/** A query value percent-encoded in UTF-8 (a space as %20), so '&', '=' and '%' in it reach the server as typed; null stays null. */
	private static String enc(String s) {
		try {
			// Example: "a b&c" becomes "a%20b%26c", because URLEncoder writes the space as "+" and
			// the replace turns it into "%20".
			return s == null ? null : URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
