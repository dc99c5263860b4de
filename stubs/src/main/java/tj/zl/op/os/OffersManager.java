// Stand-in for the offers SDK's offerwall (vendor jar, not served by any registry): the wall can't be had, so it closes at once.
package tj.zl.op.os;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import tj.zl.op.listener.Interface_ActivityListener;

public class OffersManager {

	private final Context context;

	private OffersManager(Context context) {
		this.context = context;
	}

	public static OffersManager getInstance(Context context) {
		return new OffersManager(context);
	}

	public void onAppLaunch() {
	}

	public void setCustomUserId(String userId) {
	}

	public void registerToWx(String wxAppId) {
	}

	/** Tells the listener on the main thread that the wall closed, as it would on return. */
	public void showOffersWall(final Interface_ActivityListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onActivityDestroy(context);
			}
		});
	}

	public void onAppExit() {
	}
}
