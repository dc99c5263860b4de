/*
 * Starts the app, signs in and taps the home banner, then builds the browser activity from the
 * intent the main activity started. It checks the browser's first load, the NewDepth bridge call,
 * link handling by host, and the back, forward and close buttons.
 */
package com.ixnevik.GoldenDiskAwards2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityWebBrowserTest {

	@Test
	public void homeBannerOpensTheBrowserWhoseLinksAndButtonsWork() throws Exception {
		MainActivity main = AppRun.start();
		WebPage.signIn(main);
		main.findViewById(R.id.imgHome).performClick();
		// Robolectric records started activities without running them, so the browser is built
		// from the recorded intent.
		ActivityWebBrowser browser = Robolectric.buildActivity(ActivityWebBrowser.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.webView);
		String home = main.getString(R.string.Webview_Home);
		assertEquals(home, shadowOf(web).getLastLoadedUrl());
		assertEquals(WebPage.headers(true), shadowOf(web).getLastAdditionalHttpHeaders());

		// the home page's NewDepth link opens another browser
		WebPage.callAndroid(web, "NewDepth", WebPage.bridgeJson(WebPage.get(web), "NewDepth"));
		Intent depth = shadowOf(browser).getNextStartedActivity();
		assertEquals(ActivityWebBrowser.class.getName(), depth.getComponent().getClassName());
		assertEquals(main.getString(R.string.Webview_VoteResult1), depth.getStringExtra("URL"));
		WebPage.otherHostAndUnhandledLinkStartNothing(browser, web);

		// a link on the same host reloads with the headers; any other the web view opens itself
		WebViewClient client = shadowOf(web).getWebViewClient();
		// True means the client took the link and loaded it itself, here with the same additional
		// headers as the first load.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://localhost/web/Notice"));
		assertEquals("https://localhost/web/Notice", shadowOf(web).getLastLoadedUrl());
		assertEquals(WebPage.headers(true), shadowOf(web).getLastAdditionalHttpHeaders());
		// False leaves the load to the web view.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://www.example.com/"));
		// the page of the other host, which the web view then loads, has no use of the app's bridge
		web.loadUrl("https://www.example.com/");
		WebPage.otherHostPageStartsNothing(browser, web);

		// History entries are pushed by hand so Back and Forward have pages to move between,
		// Notice being the last.
		shadowOf(web).pushEntryToHistory(home);
		shadowOf(web).pushEntryToHistory("https://localhost/web/Notice");
		browser.findViewById(R.id.btnBackward).performClick();
		// Back moves one entry toward home.
		assertEquals(home, web.getUrl());
		browser.findViewById(R.id.btnForeward).performClick();
		assertEquals("https://localhost/web/Notice", web.getUrl());
		// Close finishes the browser.
		browser.findViewById(R.id.btnClose).performClick();
		assertTrue(browser.isFinishing());
	}
}
