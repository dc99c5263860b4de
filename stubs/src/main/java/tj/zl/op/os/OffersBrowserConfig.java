// Stand-in for the offers SDK's offerwall settings (vendor jar, not served by any registry).
package tj.zl.op.os;

import android.content.Context;

public class OffersBrowserConfig {

	public static OffersBrowserConfig getInstance(Context context) {
		return new OffersBrowserConfig();
	}

	public void setPointsLayoutVisibility(boolean visible) {
	}
}
