// Stand-in for the Limei-style offers SDK's offerwall screen (vendor jar, not served by any registry): the wall can't be had.
package com.dalrozo.vj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class QdiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView text = new TextView(this);
		text.setText("offerwall stand-in");
		setContentView(text);
	}
}
