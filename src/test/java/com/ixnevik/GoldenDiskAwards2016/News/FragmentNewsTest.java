package com.ixnevik.GoldenDiskAwards2016.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.ActivityWebBrowser;
import com.ixnevik.GoldenDiskAwards2016.AppRun;
import com.ixnevik.GoldenDiskAwards2016.Application.GlobalApplication;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivityWeb;
import com.ixnevik.GoldenDiskAwards2016.WebPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentNewsTest {

	@Before
	public void noHeadlineYet() {
		// the headline's page is kept in static fields, which outlive a test
		((GlobalApplication) RuntimeEnvironment.getApplication()).setNewUrl(null);
		((GlobalApplication) RuntimeEnvironment.getApplication()).setNewPosition(0);
	}

	@Test
	public void newsTabLoadsItsFourPagesWithTheHeadersAndTheirLinksLeadWhereTheCodeSends() throws Exception {
		MainActivity main = AppRun.start();
		WebPage.signIn(main);
		// a tap on the News tab; Robolectric's TabHost has no tab buttons that take taps
		main.tabHost.setCurrentTab(3);
		AppRun.idle();
		int[] pages = { R.string.Webview_Tvcast, R.string.Webview_Notice, R.string.Webview_News, R.string.Webview_Event };
		WebView[] views = new WebView[4];
		for (int i = 0; i < 4; i++) {
			pager(main).setCurrentItem(i);
			AppRun.idle();
			views[i] = webView(main, i);
			assertEquals(main.getString(pages[i]), shadowOf(views[i]).getLastLoadedUrl());
			assertEquals(WebPage.headers(true), shadowOf(views[i]).getLastAdditionalHttpHeaders());
		}

		// a video of the TV cast page opens the player on its address
		WebViewClient client = shadowOf(views[0]).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(views[0], WebPage.find(WebPage.get(views[0]), "href=\"(tvcast:[^\"]+)\"")));
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("https://localhost/web/Video?id=1", player.getStringExtra("url"));
		// a link to an installed app with no address has nothing to open
		assertFalse(client.shouldOverrideUrlLoading(views[0], WebPage.APP_LINK));

		// other links reload in the page, the user's headers going to the service's host only
		assertTrue(client.shouldOverrideUrlLoading(views[0], "https://localhost/web/Notice?id=2"));
		assertEquals(WebPage.headers(true), shadowOf(views[0]).getLastAdditionalHttpHeaders());
		assertTrue(client.shouldOverrideUrlLoading(views[0], "https://www.example.com/"));
		assertEquals(WebPage.headers(false), shadowOf(views[0]).getLastAdditionalHttpHeaders());
		WebPage.otherHostPageStartsNothing(main, views[0]);

		// Browser opens the address outside the app
		WebPage.callAndroid(views[2], "Browser", "{\"URL\":\"https://www.example.com/ceremony\"}");
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/ceremony", browser.getDataString());
		WebPage.otherHostAndUnhandledLinkStartNothing(main, views[2]);

		// an item of the news list opens in a new screen with its title, whose banner opens the home page
		WebPage.callAndroid(views[2], "NewDepth", WebPage.bridgeJson(WebPage.get(views[2]), "NewDepth"));
		Intent depth = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityWeb.class.getName(), depth.getComponent().getClassName());
		ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, depth).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webView);
		assertEquals("https://localhost/web/News?id=1", shadowOf(webView).getLastLoadedUrl());
		assertEquals(WebPage.headers(true), shadowOf(webView).getLastAdditionalHttpHeaders());
		assertEquals("Nominees announced", ((TextView) web.getSupportActionBar().getCustomView().findViewById(R.id.txtActionbarTitle)).getText().toString());
		WebPage.otherHostAndUnhandledLinkStartNothing(web, webView);
		web.findViewById(R.id.btnBanner).performClick();
		Intent home = shadowOf(web).getNextStartedActivity();
		assertEquals(ActivityWebBrowser.class.getName(), home.getComponent().getClassName());
		assertEquals(main.getString(R.string.Webview_Home), home.getStringExtra("URL"));
		// a link off the site opens in place, where its page has no use of the bridge
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.com/");
		WebPage.otherHostPageStartsNothing(web, webView);

		// a press of back (its key's down and up) goes one page back, and is the screen's when the page cannot go back
		View.OnKeyListener notices = (View.OnKeyListener) tab(main, 1);
		shadowOf(views[1]).setCanGoBack(true);
		assertTrue(notices.onKey(views[1], KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(notices.onKey(views[1], KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(views[1]).getGoBackInvocations());
		shadowOf(views[1]).setCanGoBack(false);
		assertFalse(notices.onKey(views[1], KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void headlineOpensTheNewsTabOnThePageOfItsAddress() {
		MainActivity main = AppRun.start();
		main.findViewById(R.id.layoutNoticeBar).performClick();
		AppRun.idle();
		// the seed's headline is the first notice
		assertEquals(1, pager(main).getCurrentItem());
		assertEquals("https://localhost/web/Notice?id=1", shadowOf(webView(main, 1)).getLastLoadedUrl());
		assertFalse(shadowOf(webView(main, 0)).getLastLoadedUrl().contains("Notice"));
	}

	private static Fragment news(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_tag4));
	}

	private static ViewPager pager(MainActivity main) {
		return (ViewPager) news(main).getView().findViewById(R.id.pagerView);
	}

	private static Fragment tab(MainActivity main, int page) {
		return news(main).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerView + ":" + page);
	}

	private static WebView webView(MainActivity main, int page) {
		return (WebView) ((ViewGroup) tab(main, page).getView().findViewById(R.id.layoutFrameView)).getChildAt(0);
	}
}
