// Stand-in for the Baidu app-offers SDK's remote native-ad code (fetched at run time by the vendor's loader, not served by any registry): the ad service can't be had, so every load reports no ad.
package com.baidu.mobads.appoffers.remote.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class NativeManager {

	private Handler handler = null;

	public NativeManager(Context context, String appSid, String appSec) {
	}

	public void setRequestAdCallbackListener(Handler.Callback callback) {
		handler = new Handler(Looper.getMainLooper(), callback);
	}

	/** Reports on the main thread, as the front's callback expects, that there is no ad. */
	public void loadAd(int eachAdNum) {
		Bundle b = new Bundle();
		b.putString("method", "onNativeFail");
		b.putString("p_reason", "no ad");
		Message msg = handler.obtainMessage();
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
