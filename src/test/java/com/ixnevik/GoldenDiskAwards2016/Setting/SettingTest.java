/*
 * Tests MainActivity's Settings tab. It covers the push and auto-login toggles and their stored
 * state; the rows that open login, vote history, guide, terms and version info; and the double
 * back press that quits and, with auto-login off, clears the stored session. Each test starts the
 * app with AppRun.start and switches to the tab with openSettings. logIn, pref and dialogText have
 * package access, so HistoryTest calls them too. Screens that load from the network are read only
 * after AppRun.waitFor, and Backend.stop is used to reach the network-error alerts.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.AppRun;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void togglesStoreTheirStateAndShowItWhenSettingsOpensAgain() {
		MainActivity main = openSettings(AppRun.start());
		main.findViewById(R.id.slideBtnSettingPush).performClick();
		main.findViewById(R.id.slideBtnSettingLogin).performClick();
		// The default of true makes a key that was never written fail, so reading false proves the
		// tap stored it.
		assertFalse(pref(main).getBoolean(main.getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true));
		assertFalse(pref(main).getBoolean(main.getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), true));

		// A new MainActivity reads the stored state, so both toggles are expected to be drawn in
		// their off background and cursor.
		main = openSettings(AppRun.start());
		assertEquals(R.mipmap.btn_toggle_nomal_background, drawn(main, R.id.slideBtnSettingPush));
		assertEquals(R.mipmap.btn_toggle_cursor_off, drawn(main, R.id.slideHandleSettingPush));
		assertEquals(R.mipmap.btn_toggle_nomal_background, drawn(main, R.id.slideBtnSettingLogin));
		assertEquals(R.mipmap.btn_toggle_cursor_off, drawn(main, R.id.slideHandleSettingLogin));

		// the toggle starts from the stored state: one tap turns it back on
		main.findViewById(R.id.slideBtnSettingPush).performClick();
		// The default here is false, so only a stored true passes.
		assertTrue(pref(main).getBoolean(main.getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), false));
		assertEquals(R.mipmap.btn_toggle_background, drawn(main, R.id.slideBtnSettingPush));
	}

	@Test
	public void loggedOutRowsOpenLoginOrItsPromptAndGuideAndTermsOpenTheirPages() {
		MainActivity main = openSettings(AppRun.start());
		// While logged out, the login row opens the login screen directly, while the vote-list row
		// shows an alert first.
		main.findViewById(R.id.layoutSettingLogin).performClick();
		assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.layoutSettingMyVoteList).performClick();
		assertEquals(main.getString(R.string.txt_custom_alert_contents_login_info_null), dialogText(R.id.txtCustomMessage));
		// Confirming that alert also leads to the login screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCustomPositive).performClick();
		assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.layoutSettingGuide).performClick();
		ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(main.getString(R.string.Webview_Guide), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		main.findViewById(R.id.layoutSettingAgree).performClick();
		ActivityServiceAgree agree = Robolectric.buildActivity(ActivityServiceAgree.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView terms = (TextView) agree.findViewById(R.id.txtSettingAgreeUse);
		// The terms text arrives from the server, so the test waits until it is set.
		AppRun.waitFor(() -> terms.getText().length() > 0);
		assertTrue(terms.getText().toString().startsWith("Terms of service\n"));
		// No '<' in the text shows the markup was turned into plain text rather than shown raw.
		assertFalse(terms.getText().toString().contains("<"));
	}

	@Test
	public void versionInfoShowsBothVersionsAndOffersTheMarketWhenTheyDiffer() {
		MainActivity main = openSettings(AppRun.start());
		assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.txtSettingVersionInfo)).getText().toString());
		main.findViewById(R.id.layoutSettingVersionInfo).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// versionInfo builds a new activity from this intent each time; the same intent is reused
		// for the older-version and offline cases.
		ActivityVersionInfo info = versionInfo(started);
		assertEquals("Installed version: 1.0", ((TextView) info.findViewById(R.id.txtVersionLocal)).getText().toString());
		assertEquals("Latest version: 1.0", ((TextView) info.findViewById(R.id.txtVersionServer)).getText().toString());
		info.findViewById(R.id.btnVersionUpdate).performClick();
		// With equal versions, Update shows the already-current alert instead of opening the
		// market.
		assertEquals(main.getString(R.string.txt_custom_alert_current_version), dialogText(R.id.txtCustomMessage));

		// an older app than the server's
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "0.9";
		info = versionInfo(started);
		assertEquals("Installed version: 0.9", ((TextView) info.findViewById(R.id.txtVersionLocal)).getText().toString());
		info.findViewById(R.id.btnVersionUpdate).performClick();
		assertEquals("A new version is available. Please update the app.", dialogText(R.id.txtCustomMessage));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCustomPositive).performClick();
		Intent market = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market link carries the app's package name, and the info screen finishes after
		// starting it.
		assertEquals("market://details?id=com.ixnevik.GoldenDiskAwards2016", market.getDataString());
		assertTrue(info.isFinishing());

		// the config call cannot reach the server: a tap on Update waits for a reply
		Backend.stop();
		// With the backend stopped, the version fetch made on creation fails and shows the
		// network-error alert.
		ActivityVersionInfo offline = Robolectric.buildActivity(ActivityVersionInfo.class, started).setup().get();
		AppRun.waitFor(() -> main.getString(R.string.txt_custom_alert_contents_network_error).equals(dialogText(R.id.txtCustomMessage)));
		// Without a server version, Update shows the network error again instead of comparing
		// versions.
		offline.findViewById(R.id.btnVersionUpdate).performClick();
		assertEquals(main.getString(R.string.txt_custom_alert_contents_network_error), dialogText(R.id.txtCustomMessage));
	}

	@Test
	public void secondBackWithinTwoSecondsLeavesAndWithAutoLoginOffClearsTheSession() throws InterruptedException {
		MainActivity main = openSettings(AppRun.start());
		// This account is already known to the backend; its user code TE57 is what the label below
		// expects.
		logIn(main, "tester@example.com", "test1234");
		main.onBackPressed();
		assertEquals(main.getString(R.string.txt_back_press_message), ShadowToast.getTextOfLatestToast());
		// Sleeping past two seconds lets the first press expire, so the next press starts the
		// count again instead of quitting.
		Thread.sleep(2100);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		// auto-login on: the next start is still logged in
		main = openSettings(AppRun.start());
		// A kept login shows as the e-mail followed by its user code.
		assertEquals("tester@example.com (user code TE57)", ((TextView) main.findViewById(R.id.txtSettingLoginID)).getText().toString());
		// Turns auto-login off; the double back press then quits and empties the stored token and
		// user code.
		main.findViewById(R.id.slideBtnSettingLogin).performClick();
		main.onBackPressed();
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// With an empty default, both a removed key and an empty stored value pass.
		assertEquals("", pref(main).getString(main.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), ""));
		assertEquals("", pref(main).getString(main.getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), ""));

		main = openSettings(AppRun.start());
		// After the session is cleared, the login row shows its logged-out label again.
		assertEquals(main.getString(R.string.txt_setting_menu_login_column_01), ((TextView) main.findViewById(R.id.txtSettingLoginID)).getText().toString());
	}

	static MainActivity openSettings(MainActivity main) {
		// what a tap on the fifth tab does (Robolectric's TabHost keeps no TabWidget to tap)
		main.tabHost.setCurrentTab(4);
		// Lets work posted by the tab switch run before any view is looked up.
		AppRun.idle();
		return main;
	}

	/** Logs in from the settings' login row through the login screen's e-mail form. */
	static void logIn(MainActivity main, String mail, String password) {
		main.findViewById(R.id.layoutSettingLogin).performClick();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.edtLoginEmail)).setText(mail);
		((EditText) login.findViewById(R.id.edtLoginPassword)).setText(password);
		login.findViewById(R.id.btnLoginEmail).performClick();
		// Returns only once the login screen has finished, so callers can rely on the session
		// being stored.
		AppRun.waitFor(login::isFinishing);
	}

	static SharedPreferences pref(Context context) {
		// Mode 0 is MODE_PRIVATE, the same file PhoneAuthTest opens by name.
		return context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), 0);
	}

	static String dialogText(int id) {
		// Reads only the latest dialog, so a dialog shown later hides an earlier one's text.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	private static ActivityVersionInfo versionInfo(Intent started) {
		// Each call builds a fresh activity from the intent, which fetches the versions again.
		ActivityVersionInfo info = Robolectric.buildActivity(ActivityVersionInfo.class, started).setup().get();
		TextView server = (TextView) info.findViewById(R.id.txtVersionServer);
		// The server version appears only after the network reply, so the test waits for its text.
		AppRun.waitFor(() -> server.getText().length() > 0);
		return info;
	}

	private static int drawn(MainActivity main, int id) {
		// Returns the resource id the background drawable was created from, so a toggle's drawn
		// state can be compared with mipmap ids.
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
