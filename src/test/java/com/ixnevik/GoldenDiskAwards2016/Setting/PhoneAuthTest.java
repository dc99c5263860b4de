/*
 * Tests the phone verification screen reached from My Page. openPhoneAuth walks from app start
 * through sign-up, e-mail login and My Page to the phone screen and grants the SMS permission it
 * asks for. It keeps My Page and its result request in fields, so a test can hand the result back.
 * The first test requests a code, delivers the backend's SMS as a broadcast PDU built by pdu(),
 * and checks that the code is filled in and confirmed, the phone is stored as authenticated, and
 * My Page's phone row stops taking taps. The second checks that empty, short or wrong input brings
 * alerts and sends no SMS.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixnevik.GoldenDiskAwards2016.AppRun;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PhoneAuthTest {

	/**
	 * Set by openPhoneAuth. The first test hands the phone screen's result back to this My Page.
	 */
	private ActivityMyPage myPage;
	/**
	 * The for-result start My Page made for the phone screen; its intent is needed when the result
	 * is handed back.
	 */
	private ShadowActivity.IntentForResult started;

	@Test
	@Config(qualifiers = "ko")
	public void smsFillsTheCodeAndConfirmingAuthenticatesThePhoneForMyPage() throws Exception {
		ActivityPhoneAuth auth = openPhoneAuth();
		((EditText) auth.findViewById(R.id.edtPhoneNumber)).setText("1098765432");
		// The number is typed without a country prefix, but the SMS is expected at 821098765432,
		// so the screen puts the 82 in front itself.
		auth.findViewById(R.id.btnPhoneAuthRequest).performClick();
		AppRun.waitFor(() -> ShadowToast.showedToast("The code was sent by SMS."));

		// the host delivers the SMS the backend sent, as the phone network would
		List<String> outbox = Backend.outbox();
		// Only the last entry is read, since the outbox may still hold messages from earlier
		// requests.
		String sms = outbox.get(outbox.size() - 1);
		assertTrue(sms.startsWith("SMS to 821098765432: "));
		// The text after the "SMS to <number>: " prefix goes into a PDU. It is broadcast with the
		// pdus and format extras that an SMS_RECEIVED intent carries.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new byte[][] { pdu(sms.substring(sms.indexOf(": ") + 2)) }).putExtra("format", "3gpp"));
		EditText code = (EditText) auth.findViewById(R.id.edtPhoneAuth);
		// The code field fills in only after the app's receiver handles the broadcast, so the test
		// waits for it.
		AppRun.waitFor(() -> code.length() > 0);
		assertEquals(Backend.lastSmsCode("821098765432"), code.getText().toString());

		auth.findViewById(R.id.btnPhoneAuthCommit).performClick();
		// Confirming goes to the server, so the test waits for the screen to finish on its own.
		AppRun.waitFor(auth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		SharedPreferences pref = auth.getSharedPreferences(auth.getString(R.string.SHARED_PREFERENCES_SETTING), Activity.MODE_PRIVATE);
		assertEquals("821098765432", pref.getString(auth.getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), null));
		assertEquals("Y", pref.getString(auth.getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), null));
		// Hands the finished screen's result back to My Page for the request captured in
		// openPhoneAuth.
		AppRun.handBack(myPage, started.intent, auth);
		// A verified phone row no longer opens the phone screen, which shows as its click listener
		// being gone.
		assertFalse(myPage.findViewById(R.id.layoutPhoneAuth).hasOnClickListeners());
	}

	@Test
	public void refusesEmptyOrImpossibleNumbersAndCodesOfWrongLengthOrValue() throws Exception {
		ActivityPhoneAuth auth = openPhoneAuth();
		EditText number = (EditText) auth.findViewById(R.id.edtPhoneNumber);
		EditText code = (EditText) auth.findViewById(R.id.edtPhoneAuth);
		((Spinner) auth.findViewById(R.id.spinCountryCode)).setSelection(1);	// (+82) Korea
		// Lets the spinner's selection take effect before the buttons are tapped.
		AppRun.idle();
		// The outbox size before any request, so the test can show that the refused requests sent
		// nothing.
		int sent = Backend.outbox().size();

		auth.findViewById(R.id.btnPhoneAuthRequest).performClick();
		assertEquals(auth.getString(R.string.txt_custom_alert_contents_phoenumber_null), AppRun.alert());
		// A two-digit number brings the same alert as an empty one.
		number.setText("12");
		auth.findViewById(R.id.btnPhoneAuthRequest).performClick();
		assertEquals(auth.getString(R.string.txt_custom_alert_contents_phoenumber_null), AppRun.alert());
		assertEquals(sent, Backend.outbox().size());

		number.setText("1011112222");
		// A two-character code is refused at once with the four-digit alert, before any server
		// call.
		code.setText("12");
		auth.findViewById(R.id.btnPhoneAuthCommit).performClick();
		assertEquals(auth.getString(R.string.txt_custom_alert_contents_sign_number_size_4), AppRun.alert());
		code.setText("0000");	// no code was sent to this number
		auth.findViewById(R.id.btnPhoneAuthCommit).performClick();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtCustomMessage) != null);	// the progress gave way to an alert
		// The server's mismatch message is shown, and the screen stays open for another try.
		assertEquals("The code does not match.", AppRun.alert());
		assertFalse(auth.isFinishing());
	}

	/** From the app's start: signs up a fresh e-mail account, logs in from the Setting tab, opens My Page and taps the phone row. */
	private ActivityPhoneAuth openPhoneAuth() throws Exception {
		// Each test starts a fresh MainActivity, so the two tests share no screen state.
		MainActivity main = AppRun.start();
		String mail = "phone" + System.nanoTime() + "@example.com";
		// The account is created through the API directly; the nanoTime suffix keeps each run's
		// address new.
		AppRun.api("join_email", "Mail=" + mail + "&PassWord=test1234", null);

		main.tabHost.setCurrentTab(4);	// Settings (Robolectric's TabHost shadow gives the tab views no click handling)
		AppRun.idle();
		// While logged out, the login row starts the login screen.
		main.findViewById(R.id.layoutSettingLogin).performClick();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.edtLoginEmail)).setText(mail);
		((EditText) login.findViewById(R.id.edtLoginPassword)).setText("test1234");
		login.findViewById(R.id.btnLoginEmail).performClick();
		// After the login screen finishes, the same row opens My Page instead.
		AppRun.waitFor(login::isFinishing);

		main.findViewById(R.id.layoutSettingLogin).performClick();
		myPage = Robolectric.buildActivity(ActivityMyPage.class, shadowOf(main).getNextStartedActivity()).setup().get();
		myPage.findViewById(R.id.layoutPhoneAuth).performClick();
		started = shadowOf(myPage).getNextStartedActivityForResult();
		// My Page starts the phone screen with request code 1000, and its result is matched
		// against that code.
		assertEquals(1000, started.requestCode);
		ActivityPhoneAuth auth = Robolectric.buildActivity(ActivityPhoneAuth.class, started.intent).setup().get();

		// the user allows the SMS permission the screen asks for
		ShadowActivity.PermissionsRequest asked = shadowOf(auth).getLastRequestedPermission();
		assertEquals(Manifest.permission.RECEIVE_SMS, asked.requestedPermissions[0]);
		// The grant is recorded and the result callback is called by hand, as the system would do
		// after the user allows the permission.
		shadowOf(auth).grantPermissions(Manifest.permission.RECEIVE_SMS);
		auth.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		return auth;
	}

	/** A 3GPP SMS-DELIVER PDU carrying the text in UCS-2, as the phone network hands it over. */
	private static byte[] pdu(String text) {
		// UCS-2 text is carried as big-endian 16-bit units, so a 4-character code gives 8 body
		// bytes.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// no SMSC; SMS-DELIVER; sender 1234; PID 0; UCS-2; sent 2016-01-01 00:00:00
		pdu.write(new byte[] { 0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08, 0x61, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00 }, 0, 15);
		// The UCS-2 user-data length counts bytes, so it is body.length. write(int) keeps only the
		// low 8 bits, so a body over 255 bytes would wrap.
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}
}
