package com.ixnevik.GoldenDiskAwards2016;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric's web views load nothing, so the tests do the web view's part: fetch the page the app
 * asked for with the headers it gave, and follow the page's links and bridge calls as the page would.
 */
public final class WebPage {

	private WebPage() {
	}

	/** The page a web view was last asked to load, fetched from the backend with the app's headers. */
	public static String get(WebView view) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		for (Map.Entry<String, String> h : shadowOf(view).getLastAdditionalHttpHeaders().entrySet())
			c.setRequestProperty(h.getKey(), h.getValue());
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next().replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		}
	}

	/** The first group of the first match in a page; fails if the page has none. */
	public static String find(String page, String regex) {
		Matcher m = Pattern.compile(regex).matcher(page);
		if (!m.find())
			throw new AssertionError("no " + regex + " in " + page);
		return m.group(1);
	}

	/** The JSON the page's first link with this bridge code hands to AJInterface.callAndroid. */
	public static String bridgeJson(String page, String code) {
		return find(page, "go\\('" + code + "',(\\{[^}]*\\})\\)");
	}

	/** Calls AJInterface.callAndroid(code, json) as the page's script does and runs what it posts. */
	public static void callAndroid(WebView view, String code, String json) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface("AJInterface");
		bridge.getClass().getMethod("callAndroid", String.class, String.class).invoke(bridge, code, json);
		AppRun.idle();
	}

	/**
	 * A page of the screen's host calls NewDepth with another host's page and Browser with a link that no app on the
	 * device takes (its start throws, as on a device): the first sends no headers elsewhere, and neither starts anything.
	 */
	public static void otherHostAndUnhandledLinkStartNothing(Activity activity, WebView view) throws Exception {
		shadowOf(activity).clearNextStartedActivities();
		callAndroid(view, "NewDepth", "{\"URL\":\"https://www.example.com/\",\"Title\":\"Example\"}");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		callAndroid(view, "Browser", "{\"URL\":\"market://details?id=com.example\"}");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** A page of another host, which the web view shows, calls Browser: nothing starts, the bridge being the app's pages' only. */
	public static void otherHostPageStartsNothing(Activity activity, WebView view) throws Exception {
		shadowOf(activity).clearNextStartedActivities();
		callAndroid(view, "Browser", "{\"URL\":\"https://www.example.com/more\"}");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** A page's link to an app that is installed (this one), with no data part. */
	public static final String APP_LINK = "intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;"
			+ "package=com.ixnevik.GoldenDiskAwards2016;end";

	/** Stores what a sign-in stores for the test account, which the web views send as headers. */
	public static void signIn(Context context) {
		context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), 0).edit()
				.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "Bearer")
				.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "token")
				.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "TE57")
				.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "tester@example.com").apply();
	}

	/** The headers the web views send: the app's version and language, and the user's when signed in. */
	public static Map<String, String> headers(boolean signedIn) {
		Map<String, String> h = new HashMap<String, String>();
		h.put("Version", "1.0");
		h.put("Accept-Language", "en");
		if (signedIn) {
			h.put("Authorization", "Bearer token");
			h.put("UserCode", "TE57");
			h.put("Email", "tester@example.com");
		}
		return h;
	}
}
