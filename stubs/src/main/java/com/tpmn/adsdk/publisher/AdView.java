// Stand-in for the TPMN ad SDK's listener holder (vendor jar, not served by any registry).
package com.tpmn.adsdk.publisher;

public class AdView {

	public interface OnAdLoadedListener {
		void OnAdLoaded();
	}

	public interface OnAdFailedListener {
		void OnAdFailed(AdError adError, String message);
	}

	public interface OnAdClosedListener {
		void OnAdClosed();
	}
}
