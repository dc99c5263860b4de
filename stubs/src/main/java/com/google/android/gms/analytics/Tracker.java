// Stand-in for the Google Analytics Tracker (analytics 8.4.0 can't run beside Play services 15.0.1): records nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}
