// Replacement for the offers SDK's app-version helper (vendor jar, not served by any registry).
package tj.zl.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersions {

	/** The installed versionCode, or 0 if the package can't be found. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
