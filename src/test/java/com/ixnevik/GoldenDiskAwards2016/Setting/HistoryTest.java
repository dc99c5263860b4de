/*
 * Drives the vote-history screen end to end against the test backend. A fresh account is signed up
 * and logged in, and a vote is posted straight to the server. The Settings rows then open My Page
 * and the history activity, whose two pager pages are read. The same test then plants an unknown
 * access token to reach the re-login prompt, and stops the backend to check a failed pull to
 * refresh. The helpers find a page fragment by its position argument, count custom alerts shown,
 * read a TextView's text, and post a JSON body to a server function, asserting a 200 ResponseCode.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.AppRun;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.HtmlReader;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Test
	public void historyListsAVoteMadeBeforeWithThePointTotalAndAStaleLoginGetsThePrompt() throws Exception {
		// openSettings switches to the fifth tab, so the settings rows used below are in main's
		// views.
		MainActivity main = SettingTest.openSettings(AppRun.start());
		// The nanoTime suffix makes each run sign up an address it has not used before.
		String mail = "history" + System.nanoTime() + "@example.com";
		post(main, R.string.Function_join_email, "Mail", mail, "PassWord", "secret1", "CountryType", "en");
		SettingTest.logIn(main, mail, "secret1");
		// a vote made before, sent as the phone screen and the vote screen send it
		post(main, R.string.Function_sms_send, "PhoneNumber", "821055550123");
		// The confirm must carry the code the backend generated for this number; lastSmsCode reads
		// it from the backend rather than from a received SMS.
		post(main, R.string.Function_sms_confirm, "PhoneNumber", "821055550123", "AuthNumber", Backend.lastSmsCode("821055550123"));
		// The vote for candidate 101 is what the history is expected to list as a single "Blue
		// Harbor" row worth 1 point.
		post(main, R.string.Function_vote, "CandidateID", "101", "VoteType", "kor");

		main.findViewById(R.id.layoutSettingLogin).performClick();
		// Once logged in, the login row starts My Page. getNextStartedActivity also consumes that
		// intent, so the next call returns the history intent.
		assertEquals(ActivityMyPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.layoutSettingMyVoteList).performClick();
		// setup() takes the activity through create, start and resume, so its pager pages exist
		// before they are looked up.
		ActivityHistory history = Robolectric.buildActivity(ActivityHistory.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Position 0 is the vote page and 1 the charge page, matched on each fragment's position
		// argument.
		View votes = page(history, 0), charges = page(history, 1);
		// The point labels fill in only after the server replies, so rows are read after both
		// pages have them.
		AppRun.waitFor(() -> text(votes, R.id.txtUserPoint).length() > 0 && text(charges, R.id.txtUserPoint).length() > 0);

		View row = ((RecyclerView) votes.findViewById(R.id.recyclerView)).getChildAt(0);
		// The date is checked as a yyyy-MM-dd HH:mm:ss pattern, since the vote time differs on
		// each run.
		assertTrue(text(row, R.id.txtHistoryDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Blue Harbor", text(row, R.id.txtHistoryName));
		assertEquals("1", text(row, R.id.txtHistoryPoint));
		assertEquals(1, ((RecyclerView) votes.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		assertEquals("Points", text(votes, R.id.txtColumn3));
		assertEquals("My points: 1", text(votes, R.id.txtUserPoint));
		assertEquals(View.GONE, votes.findViewById(R.id.txtIsNull).getVisibility());
		assertEquals("Amount", text(charges, R.id.txtColumn3));
		// No charge was made, so the charge page shows its empty notice while the vote page hides
		// it.
		assertEquals(View.VISIBLE, charges.findViewById(R.id.txtIsNull).getVisibility());

		// a login the server no longer knows
		SettingTest.pref(main).edit().putString(main.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "expired").commit();
		// Alerts are counted before the click, so the wait below looks only for new ones.
		long shown = alerts();
		main.findViewById(R.id.layoutSettingMyVoteList).performClick();
		ActivityHistory stale = Robolectric.buildActivity(ActivityHistory.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// each page's history and point calls answer 401
		AppRun.waitFor(() -> alerts() == shown + 4);
		assertEquals("Please log in again.", SettingTest.dialogText(R.id.txtCustomMessage));
		// Confirming the prompt starts the login screen from the stale history activity, not from
		// main.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCustomPositive).performClick();
		assertEquals(ActivityLogin.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());

		// a pull to refresh on the vote page that cannot reach the server: the reconnect prompt, no stale rows, no spinner
		Backend.stop();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) votes.findViewById(R.id.swipeRefreshLayout);
		// The spinner is switched on first, so the final check proves the failure path turns it
		// off.
		swipe.setRefreshing(true);
		// SwipeRefreshLayout has no public call that fires its listener, so the listener field is
		// read by reflection and called as a pull gesture would call it.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog
				&& main.getString(R.string.txt_custom_alert_contents_network_error).equals(SettingTest.dialogText(R.id.txtCustomMessage)));
		// The first history activity's vote page is emptied rather than left showing the earlier
		// row.
		assertEquals(0, ((RecyclerView) votes.findViewById(R.id.recyclerView)).getChildCount());
		assertFalse(swipe.isRefreshing());
	}

	/**
	 * A fragment with no arguments would throw a NullPointerException here, before its position is
	 * compared.
	 */
	private static View page(ActivityHistory history, int position) {
		for (Fragment f : history.getSupportFragmentManager().getFragments())
			if (f.getArguments().getInt("position") == position)
				return f.getView();
		throw new AssertionError("no page " + position);
	}

	private static long alerts() {
		// Only CustomAlertDialog instances are counted, so progress or other dialogs shown
		// meanwhile don't change the total.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomAlertDialog).count();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * keyValues alternate key and value. For example, post(ctx, f, "PhoneNumber", "821055550123")
	 * sends {"PhoneNumber":"821055550123"}; an odd count throws ArrayIndexOutOfBoundsException at
	 * the last key.
	 */
	private static void post(Context context, int function, String... keyValues) throws Exception {
		JSONObject body = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2)
			body.put(keyValues[i], keyValues[i + 1]);
		// The URL is the Service_Address string followed by the string of the given function
		// resource.
		String reply = HtmlReader.HttpByPostNetworkJSON(context, new URL(context.getString(R.string.Service_Address) + context.getString(function)), 15, body);
		// The raw reply is the assertion message, so a failing call shows what the server
		// answered.
		assertEquals(reply, 200, new JSONObject(reply).getInt("ResponseCode"));
	}
}
