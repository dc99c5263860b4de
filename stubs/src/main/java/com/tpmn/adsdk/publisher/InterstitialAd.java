// Stand-in for the TPMN ad SDK's interstitial (vendor jar, not served by any registry): the ad service can't be had, so no ad ever loads.
package com.tpmn.adsdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private AdView.OnAdFailedListener onAdFailedListener = null;

	public InterstitialAd(Context context) {
	}

	public void setPublisherId(String publisherId) {
	}

	public void setInventoryId(String inventoryId) {
	}

	/** No ad ever loads, so the listener is never called. */
	public void setOnAdLoadedListener(AdView.OnAdLoadedListener listener) {
	}

	public void setOnAdFailedListener(AdView.OnAdFailedListener listener) {
		onAdFailedListener = listener;
	}

	/** No ad is ever shown, so the listener is never called. */
	public void setOnAdClosedListener(AdView.OnAdClosedListener listener) {
	}

	/** Reports on the main thread that there is no ad. */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onAdFailedListener.OnAdFailed(new AdError(), "no ad");
			}
		});
	}

	public void showAd() {
	}
}
