// Stand-in for the Limei-style offers SDK (vendor jar, not served by any registry): the app id is always accepted.
package com.dalrozo.vj.listener;

import android.content.Context;

public class IVJAPI {

	public void setAppid(String appid) {
	}

	public void setGameid(String gameid) {
	}

	/** Reports status 1 (ok), so the caller opens the offerwall screen. */
	public void init(Context context, IVJAppidStatus status) {
		status.appidStatus(1);
	}
}
