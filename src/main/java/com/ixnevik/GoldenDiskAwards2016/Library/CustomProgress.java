/*
 * Wraps one lazily created ProgressDialog that shows an inflated custom view on a transparent
 * background. setStartProgress creates or reshows the dialog and setEndProgress dismisses it, so
 * one instance can be started and ended repeatedly.
 */
package com.ixnevik.GoldenDiskAwards2016.Library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.ixnevik.GoldenDiskAwards2016.R;

public class CustomProgress {

	private Context context = null;
	private ProgressDialog pd = null;
	private View CustomProgress = null;
	
	public CustomProgress(Context context) {
		this.context = context;
		CustomProgress = ((Activity)this.context).getLayoutInflater().inflate(R.layout.custom_progress, null);
	}
	
	// Progress를 시작한다.
	public void setStartProgress() {
		if(pd == null) {
			// The dialog is indeterminate and not cancelable, so the user cannot dismiss it and
			// only setEndProgress closes it.
			pd = ProgressDialog.show(context, "", "", true, false, null);
			pd.setContentView(CustomProgress);
			pd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		} else {
			if(!pd.isShowing())
				pd.show();
		}
	}
	
	// Progress를 종료한다.
	public void setEndProgress() {
		if(pd != null)
			pd.dismiss();
	}
	
}
