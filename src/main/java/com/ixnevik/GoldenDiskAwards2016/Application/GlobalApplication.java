/*
 * Application object that installs multidex support before other setup, keeps a static reference
 * to itself while alive, and starts the Facebook SDK on creation. It builds one Google Analytics
 * tracker lazily, except under a zh_CN default locale. A position and a URL are held in static
 * fields, so every caller sees the same values.
 */
package com.ixnevik.GoldenDiskAwards2016.Application;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixnevik.GoldenDiskAwards2016.R;

import java.util.Locale;

public class GlobalApplication extends MultiDexApplication {

	/**
	 * Set in onCreate and cleared in onTerminate; volatile so other threads see the latest write.
	 */
	private static volatile GlobalApplication instance = null;

	private Tracker mTracker;
	
	public static Activity currentActivity = null;
	private static int INT_NewPosition = 0;
	private static String STR_NewUrl = null;

	/**
	 * Gets the default {@link Tracker} for this {@link android.app.Application}.
	 * Returns null when the default locale is ZH_CN.
	 * @return tracker
	 */
	synchronized public Tracker getDefaultTracker() {
		// To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
		boolean bIsZhCn = Locale.getDefault().toString().toUpperCase().equals("ZH_CN");
		
		// The locale is upper-cased first, so "zh_CN" matches and skips tracker creation, while
		// "zh_TW" becomes "ZH_TW" and gets one; when skipped, whatever mTracker already holds is
		// returned, null if it was never built.
		if (!bIsZhCn) {
			if (mTracker == null) {
				Log.d("nh", "tracker enabled");
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
				mTracker = analytics.newTracker(R.xml.global_tracker);
			}
		}
		return mTracker;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		FacebookSdk.sdkInitialize(getApplicationContext());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		instance = null;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		
		// Done in attachBaseContext so classes in secondary dex files can load before onCreate
		// runs the SDK setup.
		MultiDex.install(this);
	}
	
	public int getNewPosition() {
		return INT_NewPosition;
	}
	
	public void setNewPosition(int INT_NewPosition) {
		GlobalApplication.INT_NewPosition = INT_NewPosition;
	}
	
	public String getNewUrl() {
		return STR_NewUrl;
	}
	
	public void setNewUrl(String STR_NewUrl) {
		GlobalApplication.STR_NewUrl = STR_NewUrl;
	}
}
