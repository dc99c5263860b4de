// Stand-in for the Google Analytics HitBuilders (analytics 8.4.0 can't run beside Play services 15.0.1): builds empty hits.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {

		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
