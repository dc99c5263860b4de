/*
 * Checks CustomAlertDialog's title, message, button labels and listeners. It also checks that
 * AlertListener's OK listener closes only the dialog it was made for. Last, NetworkError called
 * twice must leave no dialog that its reconnect button fails to close, and must report exactly one
 * reconnect. Each test builds a plain Activity to host the dialogs.
 */
package com.ixnevik.GoldenDiskAwards2016.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

	@Test
	public void showsTitleMessageAndBothButtonsThatCallTheirListeners() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An array lets the anonymous listeners set flags, since captured locals must be
		// effectively final.
		final boolean[] clicked = new boolean[2];
		CustomAlertDialog dialog = new CustomAlertDialog(activity, "Title", "Message", "OK", "Cancel",
				new View.OnClickListener() { public void onClick(View v) { clicked[0] = true; } },
				new View.OnClickListener() { public void onClick(View v) { clicked[1] = true; } });
		dialog.show();

		assertEquals("Title", ((TextView) dialog.findViewById(R.id.txtCustomTitle)).getText().toString());
		assertEquals("Message", ((TextView) dialog.findViewById(R.id.txtCustomMessage)).getText().toString());
		Button positive = (Button) dialog.findViewById(R.id.btnCustomPositive);
		Button negative = (Button) dialog.findViewById(R.id.btnCustomNegative);
		assertEquals("OK", positive.getText().toString());
		assertEquals("Cancel", negative.getText().toString());
		positive.performClick();
		negative.performClick();
		// Both flags set shows that each button ran its own listener.
		assertTrue(clicked[0] && clicked[1]);
	}

	@Test
	public void eachAlertListenerClosesItsOwnDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomAlertDialog first = new CustomAlertDialog(activity, "Title", "First", "OK");
		// Each listener is built with its own dialog, so clicking first's OK must close first and
		// leave second showing.
		first.setClickEventListener(AlertListener.mOKClickListener(activity, first));
		CustomAlertDialog second = new CustomAlertDialog(activity, "Title", "Second", "OK");
		second.setClickEventListener(AlertListener.mOKClickListener(activity, second));
		first.show();
		second.show();
		first.findViewById(R.id.btnCustomPositive).performClick();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
	}

	@Test
	public void aSecondNetworkErrorAddsNoDialogThatTheFirstCannotClose() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] reconnects = new int[1];
		NetworkError error = new NetworkError(activity);
		error.setNextReconnectListener(new onNextDefinitionListener() {
			public void setReconnectNextListener() {
				reconnects[0]++;
			}
		});
		error.setNetworkErrorCode(-1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The second call comes while the first dialog is still showing.
		error.setNetworkErrorCode(-1);
		dialog.findViewById(R.id.btnCustomPositive).performClick();
		// getShownDialogs also lists dialogs already dismissed, so each one is checked with
		// isShowing.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown.isShowing());
		// One click gives one reconnect, even after two error calls.
		assertEquals(1, reconnects[0]);
	}
}
