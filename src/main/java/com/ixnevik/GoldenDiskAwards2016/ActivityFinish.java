/*
 * Loads an interstitial ad as soon as the screen is created, and closes the screen around it. When
 * the ad loads, it is shown and bFinish is set. From then on, back presses go through and a later
 * resume finishes the activity. A failed load or a closed ad finishes the activity directly.
 */
package com.ixnevik.GoldenDiskAwards2016;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tpmn.adsdk.publisher.AdError;
import com.tpmn.adsdk.publisher.AdView;
import com.tpmn.adsdk.publisher.InterstitialAd;

public class ActivityFinish extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initInterstitial();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(bFinish) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until an ad has loaded, so the user cannot leave while the ad is still
		// pending.
		if(bFinish) {
			super.onBackPressed();
		}
	}

	private InterstitialAd mAdInter = null;
	private boolean bFinish = false;
	private void initInterstitial() {
		mAdInter = new InterstitialAd(this);
		mAdInter.setPublisherId("ADSQ");
		mAdInter.setInventoryId("664");

		mAdInter.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
			@Override
			public void OnAdLoaded() {
				Log.d("nh", "광고 로딩 완료");
				mAdInter.showAd();
				bFinish = true;
			}
		});

		mAdInter.setOnAdFailedListener(new AdView.OnAdFailedListener() {
			@Override
			public void OnAdFailed(AdError adError, String message) {
				Log.d("nh", "fail : " + message);
				finish();
			}
		});

		mAdInter.setOnAdClosedListener(new AdView.OnAdClosedListener() {
			@Override
			public void OnAdClosed() {
				finish();
			}
		});

		mAdInter.loadAd();
	}
}
