/*
 * Parses update offers shaped as c plus d with url, vc, vn and tips. The fields are filled only
 * when vc is above the installed version code. An equal code or truncated JSON leaves them null
 * and 0.
 */
package com.ixnevik.GoldenDiskAwards2016.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tj.zl.op.update.AppUpdateInfo;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateInfoTest {

	/** The installed versionCode is 1 (the manifest's); an offer of that same version is not newer. */
	@Test
	public void onlyANewerOfferFillsTheFields() {
		Context context = RuntimeEnvironment.getApplication();

		AppUpdateInfo newer = new AppUpdateInfo(context, "{\"c\":0,\"d\":{\"url\":\"https://localhost/app.apk\",\"vc\":2,\"vn\":\"1.1\",\"tips\":\"Fixes\"}}");
		assertEquals("https://localhost/app.apk", newer.getUrl());
		assertEquals(2, newer.getVersionCode());
		assertEquals("1.1", newer.getVersionName());
		assertEquals("Fixes", newer.getUpdateTips());

		// vc 1 equals the installed code, so nothing is filled.
		AppUpdateInfo notNewer = new AppUpdateInfo(context, "{\"c\":0,\"d\":{\"url\":\"https://localhost/app.apk\",\"vc\":1,\"vn\":\"1.0\",\"tips\":\"Old\"}}");
		assertNull(notNewer.getUrl());
		assertEquals(0, notNewer.getVersionCode());
		assertNull(notNewer.getVersionName());

		// Cut-off JSON leaves the defaults in place instead of throwing.
		AppUpdateInfo malformed = new AppUpdateInfo(context, "{\"c\":0,\"d\":{\"url\":");
		assertNull(malformed.getUrl());
		assertEquals(0, malformed.getVersionCode());
	}
}
