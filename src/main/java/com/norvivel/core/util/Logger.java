package com.norvivel.core.util;

import android.util.Log;

import com.norvivel.core.Constants;

/**
 * All levels log under the one tag "norvivel" and are dropped entirely when Constants.isLog is
 * false.
 */
public class Logger {
	private static final String TAG = "norvivel";

	public static void v(String message) {
		if (Constants.isLog) {
			Log.v(TAG, message);
		}
	}

	public static void d(String message) {
		if (Constants.isLog) {
			Log.d(TAG, message);
		}
	}

	public static void i(String message) {
		if (Constants.isLog) {
			Log.i(TAG, message);
		}
	}

	public static void w(String message) {
		if (Constants.isLog) {
			Log.w(TAG, message);
		}
	}

	public static void e(String message) {
		if (Constants.isLog) {
			Log.e(TAG, message);
		}
	}

	/**
	 * Passes the throwable so its stack trace is logged with the message.
	 */
	public static void e(String message, Throwable t) {
		if (Constants.isLog) {
			Log.e(TAG, message, t);
		}
	}
}
