// Stand-in for the Tapjoy SDK (not served by any registry): connects at once, no offers, balance 0.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {

	public static void setGcmSender(String senderId) {
	}

	/**
	 * No service to reach, so the connect succeeds; the listener is told on the main thread.
	 */
	public static boolean connect(Context context, String sdkKey, Hashtable<String, Object> connectFlags, final TJConnectListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onConnectSuccess();
			}
		});
		return true;
	}

	public static void setDebugEnabled(boolean enable) {
	}

	public static void setUserID(String userId) {
	}

	public static void setUserLevel(int userLevel) {
	}

	public static void onActivityStart(Activity activity) {
	}

	public static void onActivityStop(Activity activity) {
	}

	public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
		return new TJPlacement(null, placementName, listener);
	}

	/** Nothing is ever earned, so the listener is never called. */
	public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
	}

	public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
		listener.onGetCurrencyBalanceResponse("points", 0);
	}
}
