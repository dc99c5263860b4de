// Stand-in for the offers SDK's setup (vendor jar, not served by any registry): nothing to set up.
package tj.zl.op;

import android.content.Context;

public class AdManager {

	public static AdManager getInstance(Context context) {
		return new AdManager();
	}

	public void init(String appId, String appSecret, boolean isTestModel, boolean isEnableLog) {
	}
}
