// Stand-in for the TPMN ad SDK's banner (vendor jar, not served by any registry): an empty view.
package com.tpmn.adsdk.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BannerAdView extends View {

	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
