package com.ixnevik.GoldenDiskAwards2016.News;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Full screen for HTML5 video: the page's video view replaces the activity's normal layout until
 * the page or Back leaves full screen. The callback tells the activity each switch.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private View activityNonVideoView = null;
	private ViewGroup activityVideoView = null;
	private View loadingView = null;

	private View videoView = null;
	private CustomViewCallback videoViewCallback = null;
	private boolean isVideoFullscreen = false;
	private ToggledFullscreenCallback toggledFullscreenCallback = null;

	/**
	 * @param activityNonVideoView	hidden while a video is full screen
	 * @param activityVideoView		holds the video view while full screen
	 * @param loadingView			shown while a video loads
	 * @param webView				the WebView this client is set on
	 */
	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		this.toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		videoView = view;
		videoViewCallback = callback;
		isVideoFullscreen = true;

		activityNonVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);

		toggledFullscreenCallback.toggledFullscreen(true);
	}

	@Override
	public void onHideCustomView() {
		if(!isVideoFullscreen)
			return;

		// Cleared first: onCustomViewHidden may call back into this method.
		isVideoFullscreen = false;

		activityVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.removeView(videoView);
		activityNonVideoView.setVisibility(View.VISIBLE);

		videoViewCallback.onCustomViewHidden();
		videoView = null;
		videoViewCallback = null;

		toggledFullscreenCallback.toggledFullscreen(false);
	}

	@Override
	public View getVideoLoadingProgressView() {
		return loadingView;
	}

	/**
	 * Leaves full screen if a video is in it.
	 *
	 * @return true if Back was used for that
	 */
	public boolean onBackPressed() {
		if(isVideoFullscreen) {
			onHideCustomView();
			return true;
		}

		return false;
	}
}
