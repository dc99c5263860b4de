package com.ixnevik.GoldenDiskAwards2016;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.Intro.ActivityIntro;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import backend.Backend;

/**
 * Starts the app as Android would: the backend replacement, then the launcher activity, whose
 * intro (started for a result) runs and hands its result back. Shared by the tests and StartApp.
 */
public final class AppRun {

	private AppRun() {
	}

	public static MainActivity start() {
		Backend.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.IntentForResult forIntro = shadowOf(main).getNextStartedActivityForResult();
		ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class, forIntro.intent).setup().get();
		waitFor(intro::isFinishing);
		handBack(main, forIntro.intent, intro);
		return main;
	}

	/** Hands a finished activity's result back to the activity that started it. */
	public static void handBack(Activity caller, Intent started, Activity finished) {
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** The host's part when a screen the activity started has closed: the activity comes back to the front. */
	public static void comeBack(Activity activity) {
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
		controller.pause().stop().restart().resume();
		idle();
	}

	/** Runs the main looper, delayed tasks included, until done is true (background calls finish on their own threads). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	public static void idle() {
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
	}

	/** The message of the alert showing now, which is then closed with its OK button. */
	public static String alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String message = ((TextView) dialog.findViewById(R.id.txtCustomMessage)).getText().toString();
		dialog.findViewById(R.id.btnCustomPositive).performClick();
		return message;
	}

	/** Posts to the backend replacement's API as the app does (for test set-up), expecting 200. */
	public static JSONObject api(String function, String body, String token) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost/api/" + function).openConnection();
		if (token != null)
			c.setRequestProperty("Authorization", "Bearer " + token);
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
