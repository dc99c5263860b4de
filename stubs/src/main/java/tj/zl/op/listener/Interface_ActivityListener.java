// Stand-in for the offers SDK's offerwall listener (vendor jar, not served by any registry).
package tj.zl.op.listener;

import android.content.Context;

public interface Interface_ActivityListener {

	void onActivityDestroy(Context context);
}
