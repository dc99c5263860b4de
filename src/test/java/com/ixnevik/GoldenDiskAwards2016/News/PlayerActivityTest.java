/*
 * Opens the player from the home screen's first video and checks how it moves a page's video into
 * full screen and back. The page's WebView is the last child of the non-video layout. The chrome
 * client's onShowCustomView moves the given view into the video layout. The first back press
 * undoes that, and a second back press finishes the player.
 */
package com.ixnevik.GoldenDiskAwards2016.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ixnevik.GoldenDiskAwards2016.AppRun;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.WebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	/**
	 * Both flags as one mask: flags & mask equals the mask only when both are set, and 0 when
	 * neither is.
	 */
	private static final int FULL_SCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

	@Test
	public void videoGoesFullScreenAndBackLeavesFullScreenBeforeThePlayer() {
		MainActivity main = AppRun.start();
		main.findViewById(R.id.layoutTVCastView01).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
		ViewGroup nonVideo = (ViewGroup) player.findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) player.findViewById(R.id.videoLayout);
		// The player holds its WebView as the last child of the non-video layout.
		WebView web = (WebView) nonVideo.getChildAt(nonVideo.getChildCount() - 1);
		assertEquals("https://localhost/web/Video?id=1", shadowOf(web).getLastLoadedUrl());
		// a link to an installed app with no address has nothing to open
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WebPage.APP_LINK));

		// the page's video asks for full screen
		View video = new View(player);
		// An array so the lambda, used as the CustomViewCallback, can record that the player hid
		// the custom view.
		final boolean[] hidden = { false };
		shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
		assertEquals(FULL_SCREEN, player.getWindow().getAttributes().flags & FULL_SCREEN);
		assertEquals(View.INVISIBLE, nonVideo.getVisibility());
		assertEquals(videoLayout, video.getParent());

		// The first back only leaves full screen: the callback runs, the flags clear, the page
		// shows again and the video is detached, while the player stays open.
		player.onBackPressed();
		assertTrue(hidden[0]);
		assertEquals(0, player.getWindow().getAttributes().flags & FULL_SCREEN);
		assertEquals(View.VISIBLE, nonVideo.getVisibility());
		assertNull(video.getParent());
		assertFalse(player.isFinishing());

		player.onBackPressed();
		assertTrue(player.isFinishing());
	}
}
