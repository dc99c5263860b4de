/*
 * Robolectric tests of the Vote tab's flow against the in-process backend: they open a page of the
 * tab, log in through the app's login prompt, confirm a phone through the backend's API, vote from
 * the detail screen and read the counts and dialogs back, plus a failed refresh, a list left
 * before its answer and a recreated display. The helpers share one rhythm: each tap that reaches
 * the server is followed by settle, which waits until no progress dialog shows, and message and
 * clickPositive act on the newest custom dialog. confirmPhone needs logIn first, as it reads the
 * access token the login stored.
 */
package com.ixnevik.GoldenDiskAwards2016.VoteList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.AppRun;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivityLogin;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivityPhoneAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;



import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	private static final String PASSWORD = "test1234";
	private static final String PHONE = "821055501234";

	@Test
	public void phoneAuthenticatedUserVotesAndTheRankingCountsIt() throws Exception {
		MainActivity main = AppRun.start();
		Fragment digital = votePage(main, 1);
		digital.getView().findViewById(R.id.txtVoteListSort).performClick();    // by today's votes, where one vote shows
		settle();
		assertEquals("Sorted by today's votes", text(digital.getView(), R.id.txtVoteListSortType));
		View row = rows(digital).getChildAt(0);
		String name = text(row, R.id.txtColumnVoteListName);
		// Taken under today's sort, so the later refresh compares the same kind of percent.
		double before = percent(digital, name);

		// The first tap on the row, with no login, shows the login prompt; logIn follows it with a
		// freshly signed-up account, which starts with no points and no phone auth.
		logIn(main, row, signUp());
		confirmPhone(main);
		// Logged in and phone-confirmed now, the same row opens the detail; Robolectric starts
		// nothing itself, so the detail is built here from the intent the main activity started.
		row.performClick();
		ActivityVoteDetail detail = Robolectric.buildActivity(ActivityVoteDetail.class, next(main, ActivityVoteDetail.class)).setup().get();
		settle();
		assertEquals(name, text(detail.getWindow().getDecorView(), R.id.txtVoteUseDetailName));
		assertEquals("My points: 0", text(detail.getWindow().getDecorView(), R.id.txtVoteUseDetailVoteCount));
		assertEquals("Votes left: 10", votesLeft(detail));

		detail.findViewById(R.id.layoutVoteUseDetail).performClick();
		settle();
		// One tap votes once: the dialog shows the server's message and the count drops from 10 to
		// 9; its positive button votes again, giving 8.
		assertTrue(message().startsWith("Your vote for " + name));
		assertEquals("Votes left: 9", votesLeft(detail));
		clickPositive();    // continue
		assertEquals("Votes left: 8", votesLeft(detail));

		// a pull on the list calls the app's refresh listener
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(digital.getView().findViewById(R.id.swipeRefreshLayout), "mListener")).onRefresh();
		settle();
		// Two of today's votes went to this candidate, so its share of today's votes rises after
		// the reload.
		assertTrue(percent(digital, name) > before);
	}

	@Test
	public void votingIsRefusedWithoutLoginPhoneAuthOrVotesLeft() throws Exception {
		MainActivity main = AppRun.start();
		View row = rows(votePage(main, 1)).getChildAt(0);
		logIn(main, row, signUp());    // not logged in: the login prompt opens the login screen

		row.performClick();
		ActivityController<ActivityVoteDetail> controller = Robolectric.buildActivity(ActivityVoteDetail.class, next(main, ActivityVoteDetail.class)).setup();
		ActivityVoteDetail detail = controller.get();
		settle();
		detail.findViewById(R.id.layoutVoteUseDetail).performClick();    // no phone auth: the prompt opens phone auth
		assertEquals(detail.getString(R.string.txt_custom_alert_phone_auth), message());
		clickPositive();
		// Only checks that the prompt's button started the phone-auth screen; the confirmation
		// itself goes through the API below.
		next(detail, ActivityPhoneAuth.class);

		confirmPhone(main);
		controller.pause().resume();    // back from phone auth, the detail asks me again
		settle();
		// This tap votes once (10 to 9); nine of the ten continues take the rest down to 0 and the
		// tenth gets the server's refusal.
		detail.findViewById(R.id.layoutVoteUseDetail).performClick();
		settle();
		for (int i = 0; i < 10; i++)    // "continue" until no votes are left: the server refuses the eleventh
			clickPositive();
		assertEquals("You have no votes left.", message());
		assertEquals("Votes left: 0", votesLeft(detail));
	}

	@Test
	public void theTotalListStopsItsSpinnerWhenTheServerCannotBeReached() {
		MainActivity main = AppRun.start();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) votePage(main, 0).getView().findViewById(R.id.swipeRefreshLayout);
		// With the backend stopped the refresh cannot connect; start in finally makes a fresh one
		// from the seed for later tests, since start builds a new Backend once running is null.
		Backend.stop();
		try {
			swipe.setRefreshing(true);    // a pull shows the spinner and calls the app's refresh listener
			((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
			settle();
			assertEquals("The network connection failed. Please try again.", message());
			// The failed call must also turn the spinner off, not only show the error dialog.
			assertFalse(swipe.isRefreshing());
		} finally {
			Backend.start();
		}
	}

	@Test
	public void leavingTheListBeforeItsAnswerArrivesEndsQuietly() {
		MainActivity main = AppRun.start();
		View sort = votePage(main, 1).getView().findViewById(R.id.txtVoteListSort);
		Backend backend = Backend.start();
		synchronized (backend) {    // the backend answers once the user has left
			// The backend answers API calls inside synchronized (this) on this same object, so
			// holding its monitor keeps the sort's request unanswered while the activity is
			// paused, stopped and destroyed.
			sort.performClick();
			// The controller that runs the main activity, read from its shadow by reflection, so
			// this very instance is torn down.
			ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
			controller.pause().stop().destroy();
		}
		// Once the lock is let go the answer reaches a destroyed activity; the test only needs
		// settle to return and nothing to throw.
		settle();
	}

	@Test
	public void theDisplayKeepsItsTextsWhenTheSystemRecreatesIt() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		controller.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new FragmentDisplay("Digital", "Song of the year")).commitNow();
		// recreate destroys the activity and builds a new one; the fragment comes back through its
		// saved state, not through the constructor it was first made with.
		View recreated = controller.recreate().get().getWindow().getDecorView();
		assertEquals("Digital", text(recreated, R.id.txtDisplayTitle));
		assertEquals("Song of the year", text(recreated, R.id.txtDisplaySubTitle));
	}

	/** Opens the Vote tab and the page of array_vote_tab at position, as a user taps them. */
	private static Fragment votePage(MainActivity main, int position) {
		main.tabHost.setCurrentTab(1);    // Robolectric's TabHost keeps no clickable tab indicators
		AppRun.idle();
		Fragment vote = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_tag2));
		ViewGroup strip = (ViewGroup) vote.getView().findViewById(R.id.tabSlidingStrip);
		((ViewGroup) strip.getChildAt(0)).getChildAt(position).performClick();
		settle();
		// FragmentPagerAdapter tags each page with android:switcher:, the pager's id and the
		// position; a null here means the page was not created.
		return vote.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerView + ":" + position);
	}

	/** Taps a row with no login, takes the prompt to the login screen and logs in there. */
	private static void logIn(MainActivity main, View row, String mail) {
		row.performClick();
		// The tap must show the login prompt, which only a session with no login gets.
		assertEquals(main.getString(R.string.txt_custom_alert_login), message());
		clickPositive();
		// The prompt's button started the login screen; building it from that intent is what makes
		// it run here.
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, next(main, ActivityLogin.class)).setup().get();
		((EditText) login.findViewById(R.id.edtLoginEmail)).setText(mail);
		((EditText) login.findViewById(R.id.edtLoginPassword)).setText(PASSWORD);
		login.findViewById(R.id.btnLoginEmail).performClick();
		// Waits until the login screen is finishing, the sign that the login went through.
		AppRun.waitFor(login::isFinishing);
	}

	/** Signs up a fresh account through the backend's API, as the app's sign-up screen does. */
	private static String signUp() throws Exception {
		// nanoTime gives each call a new address, because join_email refuses one already
		// registered.
		String mail = "voter" + System.nanoTime() + "@example.com";
		AppRun.api("join_email", "Mail=" + mail + "&PassWord=" + PASSWORD, null);
		return mail;
	}

	/** Confirms a phone number for the logged-in session through the backend's API, as the phone-auth screen does. */
	private static void confirmPhone(Context context) throws Exception {
		// The access token the login stored; without logIn first this is empty and the calls below
		// carry no session.
		String token = context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE)
				.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
		AppRun.api("sms_send", "PhoneNumber=" + PHONE, token);
		// The backend keeps the code it sent per user and number, so this must follow sms_send
		// under the same token.
		AppRun.api("sms_confirm", "PhoneNumber=" + PHONE + "&AuthNumber=" + Backend.lastSmsCode(PHONE), token);
	}

	/** Waits until every call the app started has answered (their progress dialogs are closed). */
	private static void settle() {
		AppRun.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	private static Intent next(Activity from, Class<?> expected) {
		// Takes the next started intent off the list; with none it is null and getComponent
		// throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static RecyclerView rows(Fragment page) {
		return (RecyclerView) page.getView().findViewById(R.id.recyclerView);
	}

	/** The percent shown in the page's row of the named candidate. */
	private static double percent(Fragment page, String name) {
		// Only rows the RecyclerView has laid out are children, so the candidate must be on
		// screen; a text such as 12.5% is read as 12.5.
		for (int i = 0; i < rows(page).getChildCount(); i++)
			if (name.equals(text(rows(page).getChildAt(i), R.id.txtColumnVoteListName)))
				return Double.parseDouble(text(rows(page).getChildAt(i), R.id.txtColumnVoteListPercent).replace("%", ""));
		throw new AssertionError(name + " not listed");
	}

	private static String votesLeft(Activity detail) {
		return text(detail.getWindow().getDecorView(), R.id.txtVoteUseDetailDayUseCount);
	}

	private static void clickPositive() {
		// Acts on the newest dialog and then waits for any call its button started.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCustomPositive).performClick();
		settle();
	}

	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails when the newest dialog was already closed, so a stale message is never read.
		assertTrue(dialog.isShowing());
		return text(dialog.getWindow().getDecorView(), R.id.txtCustomMessage);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
