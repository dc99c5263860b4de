// Stand-in for the offers SDK's earn notify (vendor jar, not served by any registry).
package tj.zl.op.os;

import android.content.Context;

public interface PointsEarnNotify {

	void onPointEarn(Context context, EarnPointsOrderList earnPointsOrderList);
}
