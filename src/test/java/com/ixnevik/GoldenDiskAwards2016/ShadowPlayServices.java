package com.ixnevik.GoldenDiskAwards2016;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the device the app runs on has Google Play services installed (Robolectric's
 * has no Google-signed package, so the served library's check would always fail). Every check
 * (GooglePlayServicesUtil's and GoogleApiAvailabilityLight's) ends in this one.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowPlayServices {

	@Implementation
	public static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
		return ConnectionResult.SUCCESS;
	}
}
