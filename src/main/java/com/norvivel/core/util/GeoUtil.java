/*
 * Looks up the last known device position from the GPS and network providers and returns it as a
 * latitude/longitude pair, or null.
 */
package com.norvivel.core.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 位置工具
 */
public class GeoUtil {

	/**
	 * 最近一次已知位置 {纬度, 经度}，取 GPS 与网络中较新的一个；没有位置或无权限时返回 null
	 */
	public static Double[] getGPSX(Context c) {
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		Location loc = null;
		try {
			for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				Location l = lm.getLastKnownLocation(p);
				// Keeps whichever provider's fix has the later timestamp, e.g. a network fix newer
				// than the GPS fix wins.
				if (l != null && (loc == null || l.getTime() > loc.getTime()))
					loc = l;
			}
		} catch (SecurityException e) {
			Logger.w("[GeoUtil] no location permission");
		} catch (IllegalArgumentException e) {
			Logger.w("[GeoUtil] " + e.getMessage());
		}
		return loc == null ? null : new Double[] { loc.getLatitude(), loc.getLongitude() };
	}
}
