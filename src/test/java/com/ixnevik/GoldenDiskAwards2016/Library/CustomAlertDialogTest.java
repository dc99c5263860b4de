package com.ixnevik.GoldenDiskAwards2016.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

	@Test
	public void showsTitleMessageAndBothButtonsThatCallTheirListeners() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
		assertTrue(clicked[0] && clicked[1]);
	}
}
