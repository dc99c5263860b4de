package com.ixnevik.GoldenDiskAwards2016;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off toggle track. A tap flips the state and setChecked sets it; both report the state to the
 * listener, which draws the track and its separate handle and stores the setting.
 */
public class SlideButton extends View {

	public interface OnCheckChangedListner {
		void onCheckChanged(View v, boolean isChecked);
	}

	private boolean isChecked = false;
	private OnCheckChangedListner onCheckChangedListner = null;

	public SlideButton(Context context) {
		this(context, null);
	}

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnCheckChangedListner(OnCheckChangedListner onCheckChangedListner) {
		this.onCheckChangedListner = onCheckChangedListner;
	}

	/**
	 * Always reports, even when the state is unchanged, so the listener draws the state read back
	 * from the settings.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		onCheckChangedListner.onCheckChanged(this, isChecked);
	}

	@Override
	public boolean performClick() {
		setChecked(!isChecked);
		return super.performClick();
	}
}
