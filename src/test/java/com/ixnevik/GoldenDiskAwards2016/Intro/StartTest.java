/*
 * Drives the app from launch through its intro screen against the local backend. It checks the
 * home screen's server-filled content, the notice dialog, recreation, and how the intro answers a
 * silent server, maintenance, an upgrade offer and replies missing data. Tests change the map from
 * Backend.start().config() or Backend.winnerBody and put them back in finally, because the backend
 * outlives a test. openIntro builds the launcher and the intro it starts and stores them in main,
 * forIntro and intro. reconnectAfter, AppRun.handBack and text() read those fields, so openIntro
 * has to run before them.
 */
package com.ixnevik.GoldenDiskAwards2016.Intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.AppRun;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivityWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The launcher that text() reads from; it is reassigned by each start, recreate and openIntro,
	 * so text() reads the newest screen.
	 */
	private MainActivity main;
	/**
	 * The intro's start request recorded on main; its intent builds the intro and goes back with
	 * the intro's result through AppRun.handBack.
	 */
	private ShadowActivity.IntentForResult forIntro;
	private ActivityIntro intro;

	@Test
	public void startShowsTheHomeWithTheServersDataAndTheNoticeWhoseLinkOpensItsPage() {
		Map<String, Object> config = Backend.start().config();
		// Copy of the config before the notice switches are set, written back in finally.
		Map<String, Object> seed = new HashMap<String, Object>(config);
		config.put("IsNoti", Collections.singletonMap("IsNoti_Android", "Y"));
		config.put("IsNotiURL", Collections.singletonMap("IsNotiURL_Android", "Y"));
		// The config is restored as soon as start returns, before any assertion, so a failing
		// assertion cannot leave the notice switched on for later tests; the notice dialog is
		// already up by then.
		try {
			main = AppRun.start();
		} finally {
			config.putAll(seed);
		}

		assertEquals("Voting for this year's awards is open", text(R.id.txtNoticeBar));
		assertEquals("Last year's winners", text(R.id.txtTopRankTitle));
		// The winner shown is one of three, so any of the three name and title pairs passes.
		assertTrue(Arrays.asList("Silver Lane Lighthouse", "Blue Harbor Tides", "Hana Park Snowdrop")
				.contains(text(R.id.txtDisplayName) + " " + text(R.id.txtDisplayTitle)));
		assertEquals("Red carpet highlights", text(R.id.txtTVCastTitle01));
		assertEquals("Awards TV", text(R.id.txtTVCastAuthor01));
		assertEquals("03:35", text(R.id.txtTVCastPlayTime01));
		assertEquals("Opening performance", text(R.id.txtTVCastTitle05));
		assertEquals("04:20", text(R.id.txtTVCastPlayTime05));
		// tabLabels adds a space after every label, hence the trailing space in the expected text.
		StringBuilder labels = new StringBuilder();
		tabLabels(main.tabHost, labels);
		assertEquals("Home Vote Charge News Settings ", labels.toString());

		Dialog notice = latestAlert();
		assertTrue(notice.isShowing());
		assertEquals("Voting is open.\nVote for your favourite artists every day.", dialogText(notice, R.id.txtCustomMessage));
		// The notice's positive button opens its page in ActivityWeb, with the notice's address
		// and title as extras.
		notice.findViewById(R.id.btnCustomPositive).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
		assertEquals("https://localhost/web/Notice?id=1", web.getStringExtra("URL"));
		assertEquals("Notice", web.getStringExtra("Title"));
	}

	@Test
	public void theHomeKeepsItsNoticeAndVideosWhenTheSystemRecreatesIt() {
		main = AppRun.start();
		// AppRun.start returns only the activity, so its Robolectric controller is read from the
		// shadow's private field in order to recreate it.
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
		// recreate destroys the activity and builds a new one, so main is reassigned for text() to
		// read the new screen; AppRun.idle lets its posted work finish.
		main = (MainActivity) controller.recreate().get();
		AppRun.idle();
		assertEquals("Voting for this year's awards is open", text(R.id.txtNoticeBar));
		assertEquals("Red carpet highlights", text(R.id.txtTVCastTitle01));
		// The fifth video row is still visible, so the whole video list survived recreation.
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutTVCastView05).getVisibility());
	}

	@Test
	public void aServerThatNeverAnswersTimesOutIntoReconnectWhichRetries() throws Exception {
		// The backend is stopped so the silent socket below can take its address.
		Backend.stop();
		try {
			Dialog dialog;
			// The backend's address takes the connection (into the listen queue) and never answers.
			try (ServerSocket silent = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))) {
				// The socket is closed only after the network error dialog is up, so the intro's
				// request hangs until its timeout.
				dialog = openIntro();
			}
			assertEquals("The network connection failed. Please try again.", dialogText(dialog, R.id.txtCustomMessage));
			assertEquals("Reconnect", dialogText(dialog, R.id.btnCustomPositive));
			// Restarted before the click so the retry reaches a server that answers; the intro
			// then finishes and its result is handed to main.
			Backend.start();
			dialog.findViewById(R.id.btnCustomPositive).performClick();
			AppRun.waitFor(intro::isFinishing);
			AppRun.handBack(main, forIntro.intent, intro);
			assertEquals("Voting for this year's awards is open", text(R.id.txtNoticeBar));
		} finally {
			// Started again in finally so later tests find the backend even after a failed
			// assertion.
			Backend.start();
		}
	}

	@Test
	public void serverCheckOnlyLetsTheUserFinishAndAnUpgradeLeadsToTheStore() {
		Map<String, Object> config = Backend.start().config();
		Map<String, Object> seed = new HashMap<String, Object>(config);
		try {
			// Under maintenance the only button finishes the intro, and handing that result to
			// main finishes main too.
			config.put("IsServerCheck_Android", "Y");
			Dialog dialog = openIntro();
			assertEquals("The server is under maintenance. Please try again later.", dialogText(dialog, R.id.txtCustomMessage));
			dialog.findViewById(R.id.btnCustomPositive).performClick();
			assertTrue(intro.isFinishing());
			AppRun.handBack(main, forIntro.intent, intro);
			assertTrue(main.isFinishing());

			// Switched back off so the second intro gets past the maintenance check to the upgrade
			// check, where 1.1 is offered.
			config.put("IsServerCheck_Android", "N");
			config.put("IsUpgrade_Android", "Y");
			config.put("Version", Collections.singletonMap("Version_Android", "1.1"));
			dialog = openIntro();
			assertEquals("A new version is available. Please update the app.", dialogText(dialog, R.id.txtCustomMessage));
			dialog.findViewById(R.id.btnCustomPositive).performClick();
			// The positive button opens the store page for this package and finishes the intro.
			assertEquals("market://details?id=com.ixnevik.GoldenDiskAwards2016", shadowOf(intro).getNextStartedActivity().getDataString());
			assertTrue(intro.isFinishing());
		} finally {
			config.putAll(seed);
		}
	}

	@Test
	public void aConfigOrWinnerReplyThatLacksItsDataOffersReconnect() {
		Map<String, Object> config = Backend.start().config();
		Map<String, Object> seed = new HashMap<String, Object>(config);
		try {
			// Without this key the config reply lacks its data and the intro shows the network
			// error; reconnectAfter sets the key back to N.
			config.remove("IsServerCheck_Android");
			reconnectAfter(openIntro());
			// An empty winner list is the second reply without data, reached once the config is
			// whole again.
			Backend.winnerBody = "[]";
			reconnectAfter(openIntro());
			// After both reconnects the home screen loads normally.
			assertEquals("Voting for this year's awards is open", text(R.id.txtNoticeBar));
		} finally {
			config.putAll(seed);
			Backend.winnerBody = null;
		}
	}

	@Test
	public void aThreePartServerVersionAboveTheAppsAsksForTheUpgrade() {
		Map<String, Object> config = Backend.start().config();
		Map<String, Object> seed = new HashMap<String, Object>(config);
		try {
			config.put("IsUpgrade_Android", "Y");
			config.put("Version", Collections.singletonMap("Version_Android", "1.0.1"));
			assertEquals("A new version is available. Please update the app.", dialogText(openIntro(), R.id.txtCustomMessage));
		} finally {
			config.putAll(seed);
		}
	}

	/** Checks the network error dialog and takes its reconnect once the backend serves its seed again. */
	private void reconnectAfter(Dialog dialog) {
		assertEquals("The network connection failed. Please try again.", dialogText(dialog, R.id.txtCustomMessage));
		// Both data faults are cleared before the click so the retried requests succeed; handBack
		// then passes the finished intro's result to main.
		Backend.winnerBody = null;
		Backend.start().config().put("IsServerCheck_Android", "N");
		dialog.findViewById(R.id.btnCustomPositive).performClick();
		AppRun.waitFor(intro::isFinishing);
		AppRun.handBack(main, forIntro.intent, intro);
	}

	/** Starts the launcher activity and its intro, and returns the first dialog the intro shows. */
	private Dialog openIntro() {
		// On create the launcher starts the intro for a result; that request is taken from main's
		// shadow.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		forIntro = shadowOf(main).getNextStartedActivityForResult();
		intro = Robolectric.buildActivity(ActivityIntro.class, forIntro.intent).setup().get();
		// The wait is needed because the intro's requests answer asynchronously; whichever alert
		// comes first is returned.
		AppRun.waitFor(() -> latestAlert() != null && latestAlert().isShowing());
		return latestAlert();
	}

	/** The app's latest alert dialog (thumbnail downloads and requests show progress dialogs too). */
	private static Dialog latestAlert() {
		// Progress dialogs are skipped, and the last CustomAlertDialog in the shown list is kept;
		// null means none was shown, which openIntro's wait checks before isShowing.
		Dialog alert = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof CustomAlertDialog)
				alert = dialog;
		return alert;
	}

	/**
	 * Walks the view tree depth first and appends each tab title followed by a space, in tree
	 * order.
	 */
	private static void tabLabels(View view, StringBuilder labels) {
		if (view.getId() == R.id.txtTabTitle)
			labels.append(((TextView) view).getText()).append(' ');
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			tabLabels(((ViewGroup) view).getChildAt(i), labels);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
