// Replacement for the offers SDK's error reporter (vendor jar, not served by any registry): logs the error.
package tj.zl.util;

import android.util.Log;

public class ErrorReporter {

	public static void report(Throwable e) {
		Log.e("ErrorReporter", e.toString(), e);
	}
}
