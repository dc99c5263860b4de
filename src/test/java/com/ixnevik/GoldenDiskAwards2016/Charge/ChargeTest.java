/*
 * Drives the app's charge screens under Robolectric: the free page, the mission offerwall, the
 * install ad wall, the Google in-app purchase, the login and phone-auth prompts, and the dialog
 * margins. Each test starts MainActivity with AppRun.start. The helpers then stand in for the
 * user's taps and for the activity changes Robolectric does not carry out: ok confirms a prompt,
 * started takes the intent it launched, logIn builds and fills that login screen, and returnTo
 * replays pause and resume so the main screen reloads its figures. Backend.storeCheck is static
 * state that one test overrides and the @After method resets. Reflection reaches private fields
 * and SDK bridge methods that have no public route.
 */
package com.ixnevik.GoldenDiskAwards2016.Charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.ixnevik.GoldenDiskAwards2016.AppRun;
import com.ixnevik.GoldenDiskAwards2016.Event.ActivityWebEvent;
import com.ixnevik.GoldenDiskAwards2016.InappUtils.IabHelper;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivityLogin;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivityPhoneAuth;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.valtalio.focusmgdalib.ValtalioADDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

	/**
	 * The phone number newAccount confirms by SMS. Every account that asks for a phone uses this
	 * same number.
	 */
	private static final String PHONE = "821055501234";

	/**
	 * Runs after every test because storeCheck is static. Without this reset, the always-true
	 * check set by the paid-purchase test would leak into later tests in the same JVM.
	 */
	@After
	public void storeAnswersUnpaid() {
		Backend.storeCheck = Backend.UNPAID;
	}

	@Test
	public void freePageShowsMyPointsAndVotesFromMe() throws Exception {
		MainActivity main = AppRun.start();
		Fragment free = page(main, 0);
		assertEquals("My points: 0 / Votes left: 0", figures(free));

		// Logged out, the event button only raises a login prompt. ok confirms it, and logIn signs
		// in on the login screen it started.
		free.getView().findViewById(R.id.btnChargeFreeEvent).performClick();
		ok();
		logIn(newAccount(false));
		returnTo(main);
		Fragment mine = page(main, 0);
		// The figures change asynchronously after the resume, so the test waits for the 10 to
		// appear before it compares the whole string.
		AppRun.waitFor(() -> figures(mine).endsWith("10"));
		assertEquals("My points: 0 / Votes left: 10", figures(mine));

		mine.getView().findViewById(R.id.btnChargeFreeEvent).performClick();
		// Logged in, the same button now starts ActivityWebEvent with the event-charge address in
		// its "URL" extra.
		assertEquals(main.getString(R.string.Webview_EventCharge), started(ActivityWebEvent.class).getStringExtra("URL"));
	}

	@Test
	public void missionOfferwallThatFailsOrHasNothingClosesItsProgress() throws Exception {
		MainActivity main = AppRun.start();
		page(main, 0).getView().findViewById(R.id.btnChargeFreeEvent).performClick();
		ok();
		logIn(newAccount(false));
		returnTo(main);
		Fragment free = page(main, 0);
		// Reads the fragment's private listener so the test can play the SDK's callbacks itself.
		// The placement built with that listener is the source passed to each callback.
		TJPlacementListener offerwall = (TJPlacementListener) field(FragmentChargeFree.class, "mTJPlacementListener").get(free);
		TJPlacement empty = Tapjoy.getPlacement("ShowReward", offerwall);

		// the SDK's answer to the mission's placement request: failed, then no content
		free.getView().findViewById(R.id.btnChargeFreeMission).performClick();
		// The mission tap shows a progress dialog. Both the failure and the success that brings no
		// content must dismiss it.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		offerwall.onRequestFailure(empty, new TJError(-1, "offline"));
		assertFalse(progress.isShowing());
		// Drains the main looper between the two rounds so the second tap starts from a settled
		// state.
		AppRun.idle();
		free.getView().findViewById(R.id.btnChargeFreeMission).performClick();
		// The same dialog object shows again, so the fragment reuses one progress dialog across
		// taps.
		assertTrue(progress.isShowing());
		offerwall.onRequestSuccess(empty);
		assertFalse(progress.isShowing());
	}

	@Test
	@Config(qualifiers = "ko", shadows = ChargeTest.Android10Telephony.class)
	public void koreanMissionOpensTheAdWallWhoseInstallMissionIsReportedOnInstall() throws Exception {
		// The ad id the fake Play services binder returns. It must come back in the wall's
		// address.
		String adId = "38400000-8cf0-11bd-b23e-10b96e40000d";
		deviceHasPlayServicesAdId(adId);
		// The permission is granted so that the shadow's SecurityException, not a missing
		// permission, is what the device ID lookup meets.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity main = AppRun.start();
		page(main, 0).getView().findViewById(R.id.btnChargeFreeMission).performClick();
		ok();
		logIn(newAccount(false));
		returnTo(main);

		// the SDK takes the ad id on its own thread and refuses a tap before that (failure 3): tap until the wall opens
		View mission = page(main, 0).getView().findViewById(R.id.btnChargeFreeMission);
		// waitFor re-runs the lambda, tapping once per round, until the newest dialog is the ad
		// wall dialog.
		AppRun.waitFor(() -> {
			mission.performClick();
			return ShadowDialog.getLatestDialog() instanceof ValtalioADDialog;
		});
		WebView wall = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView);
		String url = shadowOf(wall).getLastLoadedUrl();
		// The user code that login stores in the settings preferences. It defaults to "" when
		// absent.
		String code = main.getSharedPreferences(main.getString(R.string.SHARED_PREFERENCES_SETTING), 0)
				.getString(main.getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
		// Only the prefix is compared, so the puid2 value is left unchecked.
		assertTrue(url, url.startsWith("https://rewards-api.example/app/gda16/list.php?type=1&uid=" + code + "&adid=" + adId + "&puid2="));
		// Downloads the list page at that address. The "\\A" delimiter makes the whole stream a
		// single token.
		String list = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();

		// the page's install ad calls the SDK's "android" bridge with its own values, then its Open button
		Object bridge = shadowOf(wall).getJavascriptInterface("android");
		// The page escapes quotes as &quot;, so they are restored before matching the first
		// landing_check(...) call. Its arguments are split on commas and stripped of quotes. For
		// example, "a","b" becomes [a, b]. An argument that contains a comma would break this
		// split.
		Matcher call = Pattern.compile("android\\.landing_check\\(([^)]*)\\)").matcher(list.replace("&quot;", "\""));
		assertTrue(list, call.find());
		List<String> args = new ArrayList<String>();
		for (String arg : call.group(1).split(","))
			args.add(arg.replace("\"", ""));
		// Looks up the exact six-String signature. The array passed in must have six entries or
		// invoke throws.
		Method check = bridge.getClass().getMethod("landing_check", String.class, String.class, String.class, String.class, String.class, String.class);
		Method open = bridge.getClass().getMethod("landing_goto");
		// setAccessible lets reflection call these methods even when the bridge's class is not
		// public to the test.
		check.setAccessible(true);
		open.setAccessible(true);
		check.invoke(bridge, args.toArray());
		// The bridge answers a landing check by loading fnReadShow into the wall.
		AppRun.waitFor(() -> "javascript:fnReadShow();".equals(shadowOf(wall).getLastLoadedUrl()));
		open.invoke(bridge);
		// landing_goto opens the store page of the ad's package.
		assertEquals("market://details?id=com.example.puzzle", shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
		SharedPreferences sdk = main.getSharedPreferences("valtalio_awards_prefs", 0);
		String clicks = sdk.getString("valtalio_awards_click", "");
		// The SDK records the click in its own preferences, with the package set between
		// semicolons. The later PACKAGE_ADDED handling empties this record.
		assertTrue(clicks, clicks.contains(";com.example.puzzle;"));

		// the page asks to run the app before it is installed: nothing to launch, the wall stays
		Method run = bridge.getClass().getMethod("mission_run");
		run.setAccessible(true);
		run.invoke(bridge);
		// it closes the wall from the bridge's thread in close state 2: its own close runs on the UI thread
		Method root = bridge.getClass().getMethod("sendRoot", int.class), close = bridge.getClass().getMethod("closebox");
		root.setAccessible(true);
		close.setAccessible(true);
		root.invoke(bridge, 2);
		// The reflective call is wrapped because a Runnable cannot throw checked exceptions. An
		// InvocationTargetException from closebox is also a ReflectiveOperationException.
		Thread bridgeThread = new Thread(() -> {
			try {
				close.invoke(bridge);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		bridgeThread.start();
		bridgeThread.join();
		// Right after join the wall still shows fnReadShow, so the close was posted to the UI
		// thread rather than run on the bridge thread. idle then runs it.
		assertEquals("javascript:fnReadShow();", shadowOf(wall).getLastLoadedUrl());
		AppRun.idle();
		assertEquals("javascript:fnClose();", shadowOf(wall).getLastLoadedUrl());

		// the host's part: the store installs the app and the system hands PACKAGE_ADDED to the receivers the manifest
		// declares for it (Robolectric's own delivery drops a filter's data scheme); the install report is confirmed
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle"));
		// Finds every receiver the manifest declares for this intent and calls onReceive on a
		// fresh instance of each. Each receiver class needs a public no-argument constructor.
		for (ResolveInfo receiver : main.getPackageManager().queryBroadcastReceivers(added, 0))
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(main.getApplication(), added);
		// The SDK's confirmation toast shows asynchronously. After it, the click record has been
		// emptied.
		AppRun.waitFor(() -> "설치확인 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", sdk.getString("valtalio_awards_click", ""));
	}

	/**
	 * storeCheck is UNPAID here, and the stock InAppBillingService binder answers. The purchase
	 * ends in an error alert, ok finishes the screen, and the new account's 10 votes stay
	 * unchanged.
	 */
	@Test
	public void googlePurchaseIsUnpaidByDefaultAndCreditsNothing() throws Exception {
		MainActivity main = AppRun.start();
		ActivityInappGoogle google = buyWithGoogle(main, newAccount(true), R.id.btnChargePayment01, new InAppBillingService().onBind(null));
		AppRun.waitFor(() -> message().startsWith("Error: "));
		// The format argument is "", so only the fixed start of the error text is compared.
		assertTrue(message().startsWith("Error: " + main.getString(R.string.txt_custom_alert_inapp_error_purchasing, "")));
		ok();
		assertTrue(google.isFinishing());

		returnTo(main);
		Fragment pay = page(main, 1);
		AppRun.waitFor(() -> figures(pay).endsWith("10"));
		assertEquals("My points: 0 / Votes left: 10", figures(pay));
	}

	@Test
	public void googlePurchasePaidInTestCreditsOnceAndIsNotResent() throws Exception {
		// Store verification accepts any sku, order and token. Each run makes a new RSA pair whose
		// public key replaces the helper's, so the test's own signature passes verification.
		Backend.storeCheck = (sku, order, token) -> true;
		KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// A one-element array lets the fake store's getBuyIntent hand back the developer payload,
		// which the purchase data must echo.
		String[] payload = new String[1];
		MainActivity main = AppRun.start();
		ActivityInappGoogle google = buyWithGoogle(main, newAccount(true), R.id.btnChargePayment02, paidStore(payload));
		Object helper = field(ActivityInappGoogle.class, "mHelper").get(google);
		// The key is stored the way mSignatureBase64 holds it: the X.509 encoding of the public
		// key in Base64.
		field(IabHelper.class, "mSignatureBase64").set(helper, Base64.getEncoder().encodeToString(key.getPublic().getEncoded()));

		AppRun.waitFor(() -> shadowOf(google).getLastIntentSenderRequest() != null);
		// The buy intent is launched for result with request code 9088. The same code is fed back
		// to callOnActivityResult.
		assertEquals(9088, shadowOf(google).getLastIntentSenderRequest().requestCode);
		// nanoTime makes the order id and token different on every run.
		String data = new JSONObject().put("orderId", "GPA." + System.nanoTime()).put("productId", "vote_30")
				.put("developerPayload", payload[0]).put("purchaseToken", "token-" + System.nanoTime()).toString();
		// Signs the UTF-8 bytes of exactly the JSON string sent as INAPP_PURCHASE_DATA. Changing
		// data after this point would fail the signature check.
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		shadowOf(google).callOnActivityResult(9088, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signer.sign())));
		// Two alerts come in order: the votes-added notice, then the delay notice.
		AppRun.waitFor(() -> message().equals("30 votes were added."));
		ok();
		assertEquals(main.getString(R.string.txt_charge_pay_need_delay), message());
		ok();
		assertTrue(google.isFinishing());

		returnTo(main);
		Fragment pay = page(main, 1);
		// The 10 votes of a new account plus the 30 bought give 40.
		AppRun.waitFor(() -> figures(pay).endsWith("40"));
		assertEquals("My points: 0 / Votes left: 40", figures(pay));
		SharedPreferences pref = main.getSharedPreferences(main.getString(R.string.SHARED_PREFERENCES_SETTING), 0);
		// The key is the resource string with "1" appended, for example ORDER_ID + 1 becomes
		// "<name>1". Empty means no pending order is left to resend.
		assertEquals("", pref.getString(main.getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + 1, ""));
	}

	/**
	 * Walks the gates in order: logged out, phone not confirmed, no user code, and the server
	 * unreachable.
	 */
	@Test
	public void chargeIsRefusedWithAPromptUntilTheUserMayCharge() throws Exception {
		MainActivity main = AppRun.start();
		// logged out: the buy page asks to log in
		page(main, 1).getView().findViewById(R.id.btnChargePayment01).performClick();
		assertEquals(main.getString(R.string.txt_custom_alert_login), message());
		ok();

		// no phone confirmed: it asks for phone authentication
		logIn(newAccount(false));
		page(main, 1).getView().findViewById(R.id.btnChargePayment01).performClick();
		assertEquals(main.getString(R.string.txt_custom_alert_phone_auth), message());
		ok();
		started(ActivityPhoneAuth.class);

		// no user code stored (a login whose me call never came back): the free page sends to the settings
		main.getSharedPreferences(main.getString(R.string.SHARED_PREFERENCES_SETTING), 0).edit()
				.putString(main.getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "").commit();
		// Switching to tab 0 first means page's switch to tab 2 shows the charge tab again, where
		// the free page checks the user code.
		main.tabHost.setCurrentTab(0);
		page(main, 0);
		assertEquals(main.getString(R.string.txt_custom_alert_need_user_code), message());
		ok();
		// Confirming the need-user-code alert moves the tab host to tab 4.
		assertEquals(4, main.tabHost.getCurrentTab());

		// the payment list in that state: it asks to log in again and closes
		ActivityChargeList list = Robolectric.buildActivity(ActivityChargeList.class,
				new Intent(main, ActivityChargeList.class).putExtra("SKU_POSITION", 0)).setup().get();
		((ListView) list.findViewById(R.id.listCustomAlert)).performItemClick(null, 0, 0);
		// With the user code empty, picking the first payment row gives the login-info alert. Its
		// ok starts ActivityLogin and finishes the list.
		assertEquals(main.getString(R.string.txt_custom_alert_contents_login_info_null), message());
		ok();
		started(ActivityLogin.class);
		assertTrue(list.isFinishing());

		// the same state on a later start whose me call cannot reach the server: the reconnect prompt shows
		MainActivity again = AppRun.start();
		// The second MainActivity starts before the backend stops, and the free page is shown only
		// after.
		Backend.stop();
		page(again, 0);
		AppRun.waitFor(() -> main.getString(R.string.txt_custom_alert_contents_network_error).equals(message()));
	}

	@Test
	public void chargeDialogsKeepA20dpMarginAsAFractionOfTheWidth() {
		// Binds the stock billing service so ActivityInappGoogle can bind during setup.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
				RuntimeEnvironment.getApplication().getPackageName(), InAppBillingService.class.getName()), new InAppBillingService().onBind(null));
		for (Class<? extends Activity> dialog : Arrays.asList(ActivityChargeList.class, ActivityInappGoogle.class, ActivityFreeChargeList.class)) {
			Activity shown = Robolectric.buildActivity(dialog).setup().get();
			DisplayMetrics screen = shown.getResources().getDisplayMetrics();
			assertEquals(dialog.getName(), 20 * screen.density, shown.getWindow().getAttributes().horizontalMargin * screen.widthPixels, 1);
		}
	}

	/** Opens the Charge tab and swipes to its page (0 free, 1 buy). Robolectric's TabHost gives the tab buttons no click. */
	private static Fragment page(MainActivity main, int position) {
		// Tab 2 is the charge tab. Each switch is followed by idle so the fragments attach before
		// the lookup.
		main.tabHost.setCurrentTab(2);
		AppRun.idle();
		((ViewPager) main.findViewById(R.id.pagerView)).setCurrentItem(position);
		AppRun.idle();
		Fragment charge = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_tag3));
		// The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form. A
		// page that was never created gives null.
		return charge.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerView + ":" + position);
	}

	private static String figures(Fragment page) {
		// Joins the two texts, for example "My points: 0" and "Votes left: 10" into "My points: 0
		// / Votes left: 10".
		return ((TextView) page.getView().findViewById(R.id.txtChargePoint)).getText() + " / "
				+ ((TextView) page.getView().findViewById(R.id.txtChargeCount)).getText();
	}

	/** The host's part when a screen over the main one closes: the main screen was paused and resumes. */
	private static void returnTo(MainActivity main) {
		// Pausing and then resuming replays what the system does when a screen above closes, and
		// idle runs the work the resume posts.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppRun.idle();
	}

	/** Logs in with the account, presses the buy button, picks the Google in-app row; the billing service answers through the binder. */
	private static ActivityInappGoogle buyWithGoogle(MainActivity main, String mail, int button, IBinder billing) {
		// Binding is set up before any tap so the Google screen finds its billing service. The
		// first press only prompts for login. The second press starts ActivityChargeList, whose
		// row 0 starts ActivityInappGoogle. Each started intent is built by hand because
		// Robolectric only records it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(main.getPackageName(), InAppBillingService.class.getName()), billing);
		page(main, 1).getView().findViewById(button).performClick();
		ok();
		logIn(mail);
		page(main, 1).getView().findViewById(button).performClick();
		ActivityChargeList list = Robolectric.buildActivity(ActivityChargeList.class, started(ActivityChargeList.class)).setup().get();
		((ListView) list.findViewById(R.id.listCustomAlert)).performItemClick(null, 0, 0);
		return Robolectric.buildActivity(ActivityInappGoogle.class, started(ActivityInappGoogle.class)).setup().get();
	}

	/** The host's part: the device has the Play Store, and Play services' ad-id service answers over its binder (getId 1, limit-ad-tracking 2). */
	private static void deviceHasPlayServicesAdId(final String adId) {
		// An installed package named com.android.vending makes the Play Store present on the
		// device.
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
				new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
				new Binder() {
					protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
						// Reads back the interface token the client wrote first. The reply then
						// carries the no-exception header before the result: the ad id for code 1,
						// otherwise an int 0.
						data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
						reply.writeNoException();
						if (code == 1)
							reply.writeString(adId);
						else
							reply.writeInt(0);
						return true;
					}
				});
	}

	/** The host's part: from Android 10 the device ID is for privileged apps only, so the lookup throws even with READ_PHONE_STATE. */
	@Implements(TelephonyManager.class)
	public static class Android10Telephony extends ShadowTelephonyManager {
		@Implementation
		protected String getDeviceId() {
			throw new SecurityException("getDeviceId: the user is not privileged");
		}
	}

	/** A store that takes the payment (test code only): it keeps the purchase's payload and consumes it. */
	private static IBinder paidStore(final String[] payload) {
		// getBuyIntent returns response code 0 with a placeholder PendingIntent. getPurchases
		// reports empty lists, so there is no owned purchase to restore.
		return new IInAppBillingService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return 0;
			}

			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
				return new Bundle();
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				payload[0] = developerPayload;
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", 0);
				b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
				return b;
			}

			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle b = new Bundle();
				b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
				b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
				return b;
			}

			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				return 0;
			}
		};
	}

	/** Signs in on the login screen the prompt opened and waits until it closes. */
	private static void logIn(String mail) {
		// The login screen is built from the intent the prompt started. Pressing email login then
		// waits until the screen finishes.
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, started(ActivityLogin.class)).setup().get();
		((EditText) login.findViewById(R.id.edtLoginEmail)).setText(mail);
		((EditText) login.findViewById(R.id.edtLoginPassword)).setText("test1234");
		login.findViewById(R.id.btnLoginEmail).performClick();
		AppRun.waitFor(login::isFinishing);
	}

	/** A fresh account on the backend (10 votes), its phone confirmed by SMS code when asked. */
	private static String newAccount(boolean phone) throws Exception {
		// nanoTime keeps each test's mail address new. join_email returns the access_token that
		// the two SMS calls need, and lastSmsCode reads back the code the backend sent.
		String mail = "charge" + System.nanoTime() + "@example.com";
		String token = AppRun.api("join_email", "Mail=" + mail + "&PassWord=test1234", null).getString("access_token");
		if (phone) {
			AppRun.api("sms_send", "PhoneNumber=" + PHONE, token);
			AppRun.api("sms_confirm", "PhoneNumber=" + PHONE + "&AuthNumber=" + Backend.lastSmsCode(PHONE), token);
		}
		return mail;
	}

	/** Waits until an activity of the class is started and takes its intent (the host's part). */
	private static Intent started(Class<?> cls) {
		// Only the head of the started-activity queue is peeked, so an earlier unrelated start
		// left unconsumed makes this wait time out. getNextStartedActivity then consumes the
		// match.
		AppRun.waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The latest alert still showing (progress dialogs aside), or null. */
	private static Dialog alert() {
		// Scans from newest to oldest, skipping dialogs that are not CustomAlertDialog and those
		// already dismissed.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof CustomAlertDialog && shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	private static String message() {
		// Gives "" when no alert shows, so tests can compare without a null check.
		return alert() == null ? "" : ((TextView) alert().findViewById(R.id.txtCustomMessage)).getText().toString();
	}

	private static void ok() {
		// Throws NullPointerException when no alert shows. idle then runs whatever the click
		// posted.
		alert().findViewById(R.id.btnCustomPositive).performClick();
		AppRun.idle();
	}

	private static Field field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
