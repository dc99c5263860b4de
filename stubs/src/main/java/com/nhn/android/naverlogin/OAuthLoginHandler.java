// Stand-in for the Naver login SDK's result handler (not served by any registry): runs on the main thread.
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;

public abstract class OAuthLoginHandler extends Handler {

	public OAuthLoginHandler() {
		super(Looper.getMainLooper());
	}

	public abstract void run(boolean success);
}
