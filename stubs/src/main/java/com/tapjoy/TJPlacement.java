// Stand-in for the Tapjoy SDK's placement (not served by any registry): the offerwall opens and closes at once, with no video.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {

	private final String name;
	private final TJPlacementListener listener;
	private boolean contentAvailable = false;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		this.name = name;
		this.listener = listener;
	}

	/** No video is ever played, so the listener is never called. */
	public void setVideoListener(TJPlacementVideoListener videoListener) {
	}

	public void requestContent() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				contentAvailable = true;
				listener.onRequestSuccess(TJPlacement.this);
				listener.onContentReady(TJPlacement.this);
			}
		});
	}

	/** The offerwall can't be had: it is reported shown, then dismissed. */
	public void showContent() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				contentAvailable = false;
				listener.onContentShow(TJPlacement.this);
				listener.onContentDismiss(TJPlacement.this);
			}
		});
	}

	public boolean isContentAvailable() {
		return contentAvailable;
	}

	public String getName() {
		return name;
	}
}
