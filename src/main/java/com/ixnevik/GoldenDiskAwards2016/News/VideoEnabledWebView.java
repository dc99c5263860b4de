package com.ixnevik.GoldenDiskAwards2016.News;

import android.content.Context;
import android.webkit.WebView;

/**
 * The player's WebView; VideoEnabledWebChromeClient shows its HTML5 videos full screen.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context) {
		super(context);
	}
}
