// Replacement for the offers SDK's string helper (vendor jar, not served by any registry).
package tj.zl.util;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
