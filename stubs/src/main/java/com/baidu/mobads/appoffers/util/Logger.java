// Replacement for the Baidu app-offers SDK's logger (vendor jar, not served by any registry): writes to android.util.Log.
package com.baidu.mobads.appoffers.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

	private static final String TAG = "BaiduAppOffers";

	public static void debug(Object... messages) {
		Log.d(TAG, TextUtils.join(" ", messages));
	}

	public static void info(Object... messages) {
		Log.i(TAG, TextUtils.join(" ", messages));
	}

	public static void error(Object... messages) {
		Log.e(TAG, TextUtils.join(" ", messages));
	}

	public static void errorException(Throwable e) {
		Log.e(TAG, e.toString(), e);
	}

	public static void debugException(Throwable e) {
		Log.d(TAG, e.toString(), e);
	}
}
