// Stand-in for the offers SDK's points (vendor jar, not served by any registry): no points are ever earned, balance 0.
package tj.zl.op.os;

import android.content.Context;

public class PointsManager {

	public static PointsManager getInstance(Context context) {
		return new PointsManager();
	}

	/** The balance never changes, so the notify is never called. */
	public void registerNotify(PointsChangeNotify notify) {
	}

	public void unRegisterNotify(PointsChangeNotify notify) {
	}

	/** Nothing is ever earned, so the notify is never called. */
	public void registerPointsEarnNotify(PointsEarnNotify notify) {
	}

	public void unRegisterPointsEarnNotify(PointsEarnNotify notify) {
	}

	public float queryPoints() {
		return 0;
	}
}
