/*
 * Checks push handling end to end. push sends a broadcast shaped like a GCM RECEIVE intent, with
 * its text fields URL-encoded in EUC-KR, then builds the GcmIntentService the receiver started and
 * waits for it to stop itself. After that, the notification manager's shadow is inspected. push
 * also sets the tasks ActivityManager reports, so the app shows as running or not. A fourth test
 * swaps the static GoogleCloudMessaging instance to make registration fail and restores it in
 * finally.
 */
package com.ixnevik.GoldenDiskAwards2016.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixnevik.GoldenDiskAwards2016.AppRun;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The text has '&', '%' and Hangul, so the URL-encoding round trip in EUC-KR is exercised. The
	 * posted text must equal it exactly.
	 */
	private static final String MESSAGE = "투표가 시작되었습니다 & 100% 참여!";

	@Test
	public void pushPostsTheDecodedMessageAndItsIntentOpensMainActivity() throws Exception {
		MainActivity main = AppRun.start();
		push(main, true);

		// The notification id is the REQUEST_CODE_GCM_MESSAGE string resource parsed as an int.
		Notification notification = shadowOf(notifications(main)).getNotification(Integer.parseInt(main.getString(R.string.REQUEST_CODE_GCM_MESSAGE)));
		assertEquals(MESSAGE, shadowOf(notification).getContentText());

		notification.contentIntent.send();
		Intent opened = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// The string extra "1" arrives as int 1. The default -1 would reveal a missing or
		// differently typed extra.
		assertEquals(1, opened.getIntExtra("type", -1));
		assertFalse(Robolectric.buildActivity(MainActivity.class, opened).setup().get().isFinishing());
	}

	@Test
	public void withPushOffNoneIsPosted() throws Exception {
		MainActivity main = AppRun.start();
		// The setting tab (Robolectric's TabHost keeps no tab views to click)
		main.tabHost.setCurrentTab(4);
		AppRun.idle();
		// One click on the slider turns push off before the message arrives.
		main.findViewById(R.id.slideBtnSettingPush).performClick();
		push(main, true);

		assertEquals(0, shadowOf(notifications(main)).size());
	}

	@Test
	public void pushIsPostedWhenTheAppHasNoRunningTask() throws Exception {
		MainActivity main = AppRun.start();
		push(main, false);

		Notification notification = shadowOf(notifications(main)).getNotification(Integer.parseInt(main.getString(R.string.REQUEST_CODE_GCM_MESSAGE)));
		assertEquals(MESSAGE, shadowOf(notification).getContentText());
	}

	@Test
	public void aRegistrationThatFailsIsReportedAsAnError() {
		// Sets the static instance field so registration throws. The finally block sets it back to
		// null.
		ReflectionHelpers.setStaticField(GoogleCloudMessaging.class, "instance", new GoogleCloudMessaging() {
			public String register(String... senderIds) throws IOException {
				throw new IOException("SERVICE_NOT_AVAILABLE");
			}
		});
		// Filled from GCMManager's callbacks. waitFor polls until the first result arrives.
		final List<String> results = new ArrayList<String>();
		try {
			new GCMManager(Robolectric.buildActivity(Activity.class).setup().get(), "sender", new GCMManager.GCMManagerListener() {
				public void onAsyncPreExecute() {
				}
				public boolean doInBackground(String regid) {
					return true;
				}
				public void onSucceed(String regid, boolean isFirst) {
					results.add("id " + regid);
				}
				public void onError(int errno, String msg) {
					results.add(errno + " " + msg);
				}
			}).start();
			AppRun.waitFor(() -> !results.isEmpty());
			// The expected text is ERR_OTHER, a space, and the exception's toString.
			assertEquals(GCMManager.ERR_OTHER + " java.io.IOException: SERVICE_NOT_AVAILABLE", results.get(0));
		} finally {
			ReflectionHelpers.setStaticField(GoogleCloudMessaging.class, "instance", null);
		}
	}

	/** Delivers a push as the GCM service does, then runs the service the receiver started. */
	private static void push(MainActivity main, boolean running) throws Exception {
		// The tasks Android reports to the app: its own, with MainActivity on top, or none.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only topActivity is set. With running false, the reported task list is empty.
		task.topActivity = main.getComponentName();
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(running ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());

		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("msg", URLEncoder.encode(MESSAGE, "EUC-KR"));
		intent.putExtra("type", "1");
		intent.putExtra("title", URLEncoder.encode("공지", "EUC-KR"));
		intent.putExtra("url", URLEncoder.encode("https://localhost/web/Home", "EUC-KR"));
		// Each text extra is EUC-KR URL-encoded, and type is sent as a String.
		main.sendBroadcast(intent);
		AppRun.idle();

		Intent started = shadowOf(main.getApplication()).getNextStartedService();
		// startCommand(0, 1) passes flags 0 and start id 1. The test waits until the service calls
		// stopSelf.
		final GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1).get();
		AppRun.waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	private static NotificationManager notifications(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
