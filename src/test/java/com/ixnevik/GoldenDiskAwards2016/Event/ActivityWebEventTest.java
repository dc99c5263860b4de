package com.ixnevik.GoldenDiskAwards2016.Event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnevik.GoldenDiskAwards2016.AppRun;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.WebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityWebEventTest {

	private static final String LIKE = "https://m.facebook.com/awards.example";

	@Test
	public void bridgeCodesOpenPagesAndLikesAndTheLikeResultGoesBackToThePage() throws Exception {
		MainActivity main = AppRun.start();
		WebPage.signIn(main);
		// what the free-charge page's event button starts
		Intent intent = new Intent(main, ActivityWebEvent.class).putExtra("URL", main.getString(R.string.Webview_EventCharge))
				.putExtra("Title", main.getString(R.string.activity_title_charge));
		ActivityWebEvent list = Robolectric.buildActivity(ActivityWebEvent.class, intent).setup().get();
		WebView listView = webView(list, View.VISIBLE);
		assertEquals(main.getString(R.string.Webview_EventCharge), shadowOf(listView).getLastLoadedUrl());
		assertEquals(WebPage.headers(true), shadowOf(listView).getLastAdditionalHttpHeaders());

		// NewDepth opens the event in a new event screen, Browser outside the app
		WebPage.callAndroid(listView, "NewDepth", WebPage.bridgeJson(WebPage.get(listView), "NewDepth"));
		ActivityWebEvent event = Robolectric.buildActivity(ActivityWebEvent.class, shadowOf(list).getNextStartedActivity()).setup().get();
		WebView page = webView(event, View.VISIBLE);
		WebView like = webView(event, View.INVISIBLE);
		assertEquals("https://localhost/web/EventCharge?id=1", shadowOf(page).getLastLoadedUrl());
		WebPage.callAndroid(page, "Browser", "{\"URL\":\"https://www.example.com/\"}");
		assertEquals("https://www.example.com/", shadowOf(event).getNextStartedActivity().getDataString());
		WebPage.otherHostAndUnhandledLinkStartNothing(event, page);

		// SocialLike loads the like page in the hidden view, KakaoStory's as a PC browser
		WebPage.callAndroid(page, "SocialLike", "{\"url\":\"https://story.kakao.com/awards\"}");
		assertEquals("https://story.kakao.com/awards", shadowOf(like).getLastLoadedUrl());
		assertTrue(like.getSettings().getUserAgentString().contains("Windows NT"));
		String eventPage = WebPage.get(page);
		assertTrue(eventPage.contains("function ProcResult("));
		WebPage.callAndroid(page, "SocialLike", WebPage.bridgeJson(eventPage, "SocialLike"));
		assertEquals(LIKE, shadowOf(like).getLastLoadedUrl());
		// the social page in the like view has no use of the app's bridge
		WebPage.otherHostPageStartsNothing(event, like);
		assertTrue(like.getSettings().getUserAgentString().endsWith("AndroidAPP;package(" + main.getPackageName() + ")"));

		// a login page shows the like view; after it, the page comes back and CallLike's address loads
		WebPage.callAndroid(page, "CallLike", "{\"data\":\"" + LIKE + "/like\"}");
		WebViewClient client = shadowOf(like).getWebViewClient();
		client.onPageFinished(like, "https://m.facebook.com/login.php");
		assertEquals(View.VISIBLE, like.getVisibility());
		assertEquals(View.INVISIBLE, page.getVisibility());
		client.onPageFinished(like, LIKE);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.INVISIBLE, like.getVisibility());
		assertEquals(LIKE + "/like", shadowOf(like).getLastLoadedUrl());

		// the like's result, and a Facebook checkpoint, go to the page's ProcResult
		client.onPageFinished(like, "snslib://Liked");
		assertEquals("javascript:ProcResult('" + LIKE + "','snslib://Liked')", shadowOf(page).getLastLoadedUrl());
		client.onPageFinished(like, "https://m.facebook.com/checkpoint/1");
		assertEquals("javascript:ProcResult('https://m.facebook.com/checkpoint/1','snslib://Check')", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void eventTabsBridgeIsTheEventPagesAndAnAppLinkWithNoAddressOpensNothing() throws Exception {
		// the event tab, which no screen shows today, in a screen of its own
		FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentEvent()).commitNow();
		WebView view = (WebView) ((ViewGroup) screen.findViewById(R.id.layoutFrameView)).getChildAt(0);
		assertEquals(screen.getString(R.string.Webview_Event), shadowOf(view).getLastLoadedUrl());
		WebViewClient client = shadowOf(view).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(view, WebPage.APP_LINK));
		WebPage.otherHostAndUnhandledLinkStartNothing(screen, view);
		assertTrue(client.shouldOverrideUrlLoading(view, "https://www.example.com/"));
		WebPage.otherHostPageStartsNothing(screen, view);
	}

	/** The page's view is shown at first, the like view hidden. */
	private static WebView webView(ActivityWebEvent activity, int visibility) {
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.layoutFrameView);
		for (int i = 0; ; i++)
			if (frame.getChildAt(i).getVisibility() == visibility)
				return (WebView) frame.getChildAt(i);
	}
}
