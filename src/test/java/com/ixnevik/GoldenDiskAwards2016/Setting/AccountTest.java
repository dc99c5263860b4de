/*
 * Walks the account screens by clicks, starting from settingTab. started() builds each next screen
 * from the intent the previous one recorded, and AppRun.waitFor covers the asynchronous server
 * replies. Results are read from the settings shared preferences, from screen texts and from alert
 * dialogs. Addresses made with nanoTime keep each sign-up new, because the backend keeps its
 * accounts between tests. Screens started for a result, such as the terms, are finished through
 * AppRun.handBack, so their result reaches the screen that asked.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.ixnevik.GoldenDiskAwards2016.AppRun;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.ShadowGraphRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import backend.Backend;

/**
 * The account jobs from the Setting tab's login row: email login, sign-up, Google and Facebook login, My Page,
 * password reset and change, withdrawal, and the input checks of the account screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void emailLoginStoresTheSessionAndMyPageShowsItUntilLogout() {
		MainActivity main = settingTab();
		ActivityLogin login = open(main, ActivityLogin.class);
		// logIn only fills the fields and clicks; the reply is asynchronous, so the wait ends when
		// the login screen finishes.
		logIn(login, "tester@example.com", "test1234");
		AppRun.waitFor(login::isFinishing);

		// The login kind is stored as the text email, and the access token as a non-empty string.
		assertEquals("email", pref(main, R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO));
		assertTrue(pref(main, R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN).length() > 0);
		// the login screen registered for push with the GCM sender id
		assertTrue(pref(main, R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE).startsWith(main.getString(R.string.google_cloud_message_key) + ":"));
		// Brings main back to the front so the login row shows the new session.
		AppRun.comeBack(main);
		assertEquals("tester@example.com (user code TE57)", text(main, R.id.txtSettingLoginID));

		ActivityMyPage myPage = open(main, ActivityMyPage.class);
		assertEquals("tester@example.com\n(E-mail login)", text(myPage, R.id.txtLoginState));
		assertEquals("TE57", text(myPage, R.id.txtUserCode));
		assertEquals("821012345678", text(myPage, R.id.txtPhoneAuth));
		// Logout finishes My Page and clears the stored token; pref returns "" both for a cleared
		// value and a missing one.
		myPage.findViewById(R.id.btnLogout).performClick();
		assertTrue(myPage.isFinishing());
		assertEquals("", pref(main, R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN));
		AppRun.comeBack(main);
		assertEquals("Log in", text(main, R.id.txtSettingLoginID));
		// After logout the row leads to the login screen again; started() asserts that class.
		open(main, ActivityLogin.class);
	}

	@Test
	public void signUpAgreesToTheTermsJoinsAndAsksForThePhone() {
		MainActivity main = settingTab();
		String email = "new" + System.nanoTime() + "@example.com";
		// signUp goes through the terms screen, and the finished sign-up then starts phone
		// verification.
		ActivityMembership membership = signUp(main, email, "secret1");

		assertEquals(ActivityPhoneAuth.class.getName(), shadowOf(membership).getNextStartedActivity().getComponent().getClassName());
		assertEquals(email, pref(main, R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS));
		// A new account is stored as not phone-verified, shown as Not verified on My Page.
		assertEquals("N", pref(main, R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH));
		AppRun.comeBack(main);
		ActivityMyPage myPage = open(main, ActivityMyPage.class);
		assertEquals(email + "\n(E-mail login)", text(myPage, R.id.txtLoginState));
		assertEquals("Not verified", text(myPage, R.id.txtPhoneAuth));
	}

	@Test
	public void googleLoginOfANewUserAgreesToTheTermsAndLogsIn() {
		MainActivity main = settingTab();
		ActivityLogin login = open(main, ActivityLogin.class);
		((ViewGroup) login.findViewById(R.id.btnLoginGoogle)).getChildAt(0).performClick();
		ShadowActivity.IntentForResult forSignIn = shadowOf(login).getNextStartedActivityForResult();
		String id = String.valueOf(System.nanoTime());
		// The sign-in result is delivered straight to the login screen as if the sign-in screen
		// had answered.
		shadowOf(login).receiveResult(forSignIn.intent, Activity.RESULT_OK, googleAccount(id, "g" + id + "@example.com"));
		// A new Google user is sent to the terms screen before the login completes.
		agree(login);
		AppRun.waitFor(login::isFinishing);

		assertEquals("google", pref(main, R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO));
		AppRun.comeBack(main);
		ActivityMyPage myPage = open(main, ActivityMyPage.class);
		assertEquals("g" + id + "@example.com\n(Google login)", text(myPage, R.id.txtLoginState));
		// Google accounts have no password to change, so that row is hidden.
		assertEquals(View.GONE, myPage.findViewById(R.id.txtChangePassword).getVisibility());
	}

	@Test
	public void facebookLoginOfANewUserAgreesToTheTermsAndLogsIn() throws Exception {
		// the host's part: no ad-id service to bind (Robolectric's would connect a null binder, which the Facebook SDK's event logger cannot take)
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		MainActivity main = settingTab();
		ActivityLogin login = open(main, ActivityLogin.class);
		login.findViewById(R.id.btnLoginFacebook).performClick();
		ShadowActivity.IntentForResult forSignIn = shadowOf(login).getNextStartedActivityForResult();
		String id = String.valueOf(System.nanoTime());
		// The result carries a token for this user; ShadowGraphRequest.ME, keyed by that token,
		// gives the profile the SDK asks for.
		shadowOf(login).receiveResult(forSignIn.intent, Activity.RESULT_OK, facebookAccount(forSignIn.intent, id, "f" + id + "@example.com"));
		agree(login);
		AppRun.waitFor(login::isFinishing);

		assertEquals("facebook", pref(main, R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO));
		AppRun.comeBack(main);
		// Only the prefix is checked, because the user code is assigned by the server.
		assertTrue(text(main, R.id.txtSettingLoginID).startsWith("f" + id + "@example.com (user code "));
	}

	@Test
	@Config(qualifiers = "ko")
	public void koreanLoginOffersNaverInsteadOfGoogleAndFacebook() {
		ActivityLogin login = open(settingTab(), ActivityLogin.class);
		assertEquals(View.VISIBLE, login.findViewById(R.id.btnLoginNaver).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.btnLoginGoogle).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.btnLoginFacebook).getVisibility());
	}

	@Test
	public void resetChangeAndWithdrawDecideWhichPasswordLogsIn() {
		MainActivity main = settingTab();
		String email = "change" + System.nanoTime() + "@example.com";
		signUp(main, email, "secret1");
		AppRun.comeBack(main);
		// Logs out so the reset can be tested from the login screen.
		open(main, ActivityMyPage.class).findViewById(R.id.btnLogout).performClick();
		AppRun.comeBack(main);

		ActivityLogin login = open(main, ActivityLogin.class);
		login.findViewById(R.id.btnFindPassword).performClick();
		ActivityFindPassword find = started(login, ActivityFindPassword.class);
		type(find, R.id.edtFindEmail, email);
		find.findViewById(R.id.btnFindEmail).performClick();
		// The toast comes after the server reply, so the test waits for it.
		AppRun.waitFor(() -> ("A new password was sent to " + email + ".").equals(ShadowToast.getTextOfLatestToast()));
		List<String> outbox = Backend.outbox();
		// Takes the last mail and keeps the word after password is, up to the full stop; (?s) lets
		// .* run across line breaks.
		String mailed = outbox.get(outbox.size() - 1).replaceAll("(?s).*password is (\\w+)\\..*", "$1");
		// After the reset the old password is refused and the mailed one works.
		logIn(login, email, "secret1");
		waitForAlert("The e-mail address or the password is wrong.");
		logIn(login, email, mailed);
		AppRun.waitFor(login::isFinishing);
		AppRun.comeBack(main);

		ActivityMyPage myPage = open(main, ActivityMyPage.class);
		// On My Page the login state row opens the password change screen for an e-mail account.
		myPage.findViewById(R.id.layoutLoginState).performClick();
		ActivityChangePassword change = started(myPage, ActivityChangePassword.class);
		type(change, R.id.edtChangePassword, "secret2");
		type(change, R.id.edtChangePasswordOK, "secret2");
		change.findViewById(R.id.btnChangePasswordCommit).performClick();
		AppRun.waitFor(change::isFinishing);
		myPage.findViewById(R.id.btnLogout).performClick();
		AppRun.comeBack(main);
		login = open(main, ActivityLogin.class);
		// After the change the mailed password is refused and the new one works.
		logIn(login, email, mailed);
		waitForAlert("The e-mail address or the password is wrong.");
		logIn(login, email, "secret2");
		AppRun.waitFor(login::isFinishing);
		AppRun.comeBack(main);

		myPage = open(main, ActivityMyPage.class);
		// Withdrawal asks for confirmation first; its positive button sends the request.
		myPage.findViewById(R.id.btnMemberLeave).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCustomPositive).performClick();
		waitForAlert("Your membership was closed.");
		assertEquals("", pref(main, R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN));
		// The closing alert's button finishes My Page.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCustomPositive).performClick();
		assertTrue(myPage.isFinishing());
		AppRun.comeBack(main);
		login = open(main, ActivityLogin.class);
		// The withdrawn account's password no longer logs in.
		logIn(login, email, "secret2");
		waitForAlert("The e-mail address or the password is wrong.");
	}

	@Test
	public void accountScreensCheckTheirInputBeforeCallingTheServer() {
		ActivityLogin login = open(settingTab(), ActivityLogin.class);
		logIn(login, "", "test1234");
		// AppRun.alert is read at once, with no wait, because these checks run before any request.
		assertEquals("Please enter your e-mail address.", AppRun.alert());
		logIn(login, "tester@example", "test1234");
		assertEquals("Please enter a valid e-mail address.", AppRun.alert());
		logIn(login, "tester@example.com", "");
		assertEquals("Please enter your password.", AppRun.alert());
		logIn(login, "tester@example.com", "test1");
		assertEquals("The password needs at least 6 characters.", AppRun.alert());

		// The sign-up screen is built directly, without an intent, to test its password match
		// check.
		ActivityMembership membership = Robolectric.buildActivity(ActivityMembership.class).setup().get();
		type(membership, R.id.edtLoginEmail, "someone@example.com");
		type(membership, R.id.edtLoginPassword, "secret1");
		type(membership, R.id.edtLoginPasswordOK, "secret2");
		membership.findViewById(R.id.btnMembershipCommit).performClick();
		assertEquals("The passwords do not match.", AppRun.alert());

		login.findViewById(R.id.btnFindPassword).performClick();
		ActivityFindPassword find = started(login, ActivityFindPassword.class);
		find.findViewById(R.id.btnFindEmail).performClick();
		assertEquals("Please enter your e-mail address.", AppRun.alert());
		type(find, R.id.edtFindEmail, "nobody.example.com");
		find.findViewById(R.id.btnFindEmail).performClick();
		assertEquals("Please enter a valid e-mail address.", AppRun.alert());
		type(find, R.id.edtFindEmail, "nobody@example.com");
		find.findViewById(R.id.btnFindEmail).performClick();
		// A well-formed unknown address reaches the server, so this answer needs a wait.
		waitForAlert("No account uses this e-mail address.");

		ActivityChangePassword change = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
		type(change, R.id.edtChangePassword, "short");
		change.findViewById(R.id.btnChangePasswordCommit).performClick();
		assertEquals("The password needs at least 6 characters.", AppRun.alert());
		type(change, R.id.edtChangePassword, "secret1");
		type(change, R.id.edtChangePasswordOK, "secret2");
		change.findViewById(R.id.btnChangePasswordCommit).performClick();
		assertEquals("The passwords do not match.", AppRun.alert());
	}

	/** Starts the app and taps the Setting tab. */
	private static MainActivity settingTab() {
		MainActivity main = AppRun.start();
		// Index 4 is Settings, the fifth tab; setCurrentTab stands for the tap, and idle lets the
		// tab's setup finish.
		main.tabHost.setCurrentTab(4);
		AppRun.idle();
		return main;
	}

	/** Taps the Setting tab's login row and builds the screen it starts. */
	private static <T extends Activity> T open(MainActivity main, Class<T> cls) {
		main.findViewById(R.id.layoutSettingLogin).performClick();
		return started(main, cls);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each started screen can be built
	 * once.
	 */
	private static <T extends Activity> T started(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** From the login screen's sign-up link through the terms to a finished sign-up. */
	private static ActivityMembership signUp(MainActivity main, String email, String password) {
		ActivityLogin login = open(main, ActivityLogin.class);
		login.findViewById(R.id.btnMembershipEmail).performClick();
		agree(login);
		assertTrue(login.isFinishing());
		ActivityMembership membership = started(login, ActivityMembership.class);
		type(membership, R.id.edtLoginEmail, email);
		type(membership, R.id.edtLoginPassword, password);
		type(membership, R.id.edtLoginPasswordOK, password);
		membership.findViewById(R.id.btnMembershipCommit).performClick();
		AppRun.waitFor(membership::isFinishing);
		return membership;
	}

	/** Builds the terms screen the activity started for a result, waits for the terms, agrees and hands the result back. */
	private static void agree(Activity from) {
		// peek leaves the request in place for the read below; the terms screen may be started
		// only after a server reply.
		AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(ActivityUserAgree.class.getName()));
		ShadowActivity.IntentForResult forAgree = shadowOf(from).getNextStartedActivityForResult();
		ActivityUserAgree agree = Robolectric.buildActivity(ActivityUserAgree.class, forAgree.intent).setup().get();
		// The terms text arrives asynchronously; agreeing before it loads is not tested.
		AppRun.waitFor(() -> text(agree, R.id.txtSettingAgreeUse).length() > 0);
		// txtAllAgree agrees to all terms at once, after which the terms screen's result is handed
		// back.
		agree.findViewById(R.id.txtAllAgree).performClick();
		AppRun.handBack(from, forAgree.intent, agree);
	}

	/** The answer Google's sign-in screen gives for an account: the result intent the sign-in API reads. */
	private static Intent googleAccount(String id, String email) {
		GoogleSignInAccount account = GoogleSignInAccount.create(id, null, email, null, null, 0L, id, new HashSet<Scope>());
		// googleSignInAccount is the extra key the sign-in API reads the account from.
		return new Intent().putExtra("googleSignInAccount", account);
	}

	/**
	 * The answer Facebook's sign-in screen gives for a test user: its login request granted with the user's
	 * access token, in the result intent the SDK reads; the user's /me answer is at the Graph stand-in.
	 */
	private static Intent facebookAccount(Intent signIn, String id, String email) throws Exception {
		// A token unique to the id keeps one test user's /me answer apart from another's.
		String token = "token" + id;
		ShadowGraphRequest.ME.put(token, new JSONObject().put("id", id).put("email", email).put("name", "Test User"));
		AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), id, Arrays.asList("public_profile", "email"),
				null, AccessTokenSource.WEB_VIEW, null, null);
		// The SDK's own login request is taken from the sign-in intent, because the result has to
		// answer that request.
		Object request = signIn.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
		// LoginClient's Result and Request classes are not public, so the result is made by
		// reflection.
		Object result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createTokenResult",
				new ClassParameter(Class.forName("com.facebook.login.LoginClient$Request"), request), ClassParameter.from(AccessToken.class, accessToken));
		return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result);
	}

	private static void logIn(ActivityLogin login, String email, String password) {
		type(login, R.id.edtLoginEmail, email);
		type(login, R.id.edtLoginPassword, password);
		login.findViewById(R.id.btnLoginEmail).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String pref(Activity activity, int key) {
		// Mode 0 is MODE_PRIVATE, and a missing key reads as "".
		return activity.getSharedPreferences(activity.getString(R.string.SHARED_PREFERENCES_SETTING), 0).getString(activity.getString(key), "");
	}

	private static void waitForAlert(String message) {
		AppRun.waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The latest dialog can be a progress dialog without a message view, hence the null
			// check before reading its text.
			return dialog.isShowing() && dialog.findViewById(R.id.txtCustomMessage) != null
					&& message.equals(((TextView) dialog.findViewById(R.id.txtCustomMessage)).getText().toString());
		});
	}
}
