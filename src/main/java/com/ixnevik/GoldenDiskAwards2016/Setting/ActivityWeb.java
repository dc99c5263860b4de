/*
 * Shows a web page in an embedded WebView under a custom action bar, opened with a URL and a title
 * passed as intent extras. onCreate sets up the view, takes the base host from the URL and loads
 * it with headers built from the app version, a mapped language and any stored login values.
 * WebClient rebuilds these headers on every in-page navigation, but sends the login values only to
 * that base host. Page scripts can call the AJInterface bridge; its requests run on the main
 * thread and are honoured only while the shown page is on the base host. A progress indicator
 * follows the load state, Back walks the web history first, and the WebView is destroyed after a
 * short delay once the activity ends.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.ActivityWebBrowser;
import com.ixnevik.GoldenDiskAwards2016.BaseActivity;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ActivityWeb extends BaseActivity
{
	private CustomProgress progress = null;
	private Listener listener = null;
	private WebView webview = null;
	private SharedPreferences pref = null;
	/**
	 * Host of the URL this screen was opened with, or null when no URL was passed; isBaseHost
	 * compares against it to decide where login headers go and when the bridge may act.
	 */
	private String STR_BaseHost = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_web);

		View btnBanner = findViewById(R.id.btnBanner);
		btnBanner.setOnClickListener(ClickListener);

		webview = (WebView)findViewById(R.id.webView);
		webview.setWebViewClient(new WebClient());
		webview.setWebChromeClient(new WebChromeClients());
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		// A scale of 1 together with the wide viewport and overview mode makes pages start zoomed
		// out to fit the screen width.
		webview.setInitialScale(1);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Pages that declare no charset of their own are read as EUC-KR.
		webview.getSettings().setDefaultTextEncodingName("euc-kr");
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setLoadsImagesAutomatically(true);

		String userAgent = webview.getSettings().getUserAgentString();
		// The user agent gets three extra ';'-separated parts: the app language, the marker
		// AndroidAPP and package(<package name>), so the server can tell requests from this app
		// apart.
		webview.getSettings().setUserAgentString(userAgent + ";" + Language.getLanguage(this) + ";" + "AndroidAPP" + ";" + "package(" + getPackageName() + ")");
		webview.addJavascriptInterface(new AndroidBridge(), "AJInterface");
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setBackgroundColor(Color.TRANSPARENT);

		// The progress indicator and preferences must exist before loadUrl below, because the web
		// clients set above read them from their callbacks.
		progress = new CustomProgress(this);
		listener = new Listener(this);

		pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

		// Software rendering on Android 3.x and 4.x
		if(! Build.VERSION.RELEASE.equals("2.3.6") && Build.VERSION.RELEASE.length() >= 3)
		{
			double version = Double.parseDouble(Build.VERSION.RELEASE.substring(0, 3));

			if(version >= 3.0 && version < 5.0)
				webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		progress.setStartProgress();

		String STR_URL = getIntent().getStringExtra("URL");
		String STR_Title = getIntent().getStringExtra("Title");

		if(STR_URL != null)
		{
			// Stays null when the URL extra is missing, and then isBaseHost is false for every
			// URL.
			STR_BaseHost = Uri.parse(STR_URL).getHost();
		}

		setActivityTitle(STR_Title);

		// Missing preferences read as "", and an empty value leaves its header out below.
		String STR_TokenType = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
		String STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
		String STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
		String STR_Email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");

		Map<String, String> extraHeaders = new HashMap<>();
		// Maps the app language to a header value: "ko_KR" becomes KO_KR and then "ko", "zh_TW"
		// becomes "zh", and any other code, such as "ja", falls back to "en".
		String STR_Language = Language.getLanguage(getBaseContext()).toUpperCase();
		if(STR_Language.equals("KO") || STR_Language.equals("KO_KR"))
		{
			STR_Language = "ko";
		}
		else if(STR_Language.toUpperCase().equals("ZH") || STR_Language.toUpperCase().equals("ZH_CN") || STR_Language.toUpperCase().equals("ZH_HK") || STR_Language.toUpperCase().equals("ZH_SG") || STR_Language.toUpperCase().equals("ZH_TW"))
		{
			STR_Language = "zh";
		}
		else
		{
			STR_Language = "en";
		}

		// Holds null when getAppVersion cannot find the package.
		extraHeaders.put("Version", getAppVersion());
		extraHeaders.put("Accept-Language", STR_Language);

		if(! "".equals(STR_AccessToken))
		{
			// The header value is the token type, a space, then the token, for example type Bearer
			// and token abc give "Bearer abc".
			extraHeaders.put("Authorization", STR_TokenType  + " " + STR_AccessToken);
		}
		if(! "".equals(STR_UserCode))
		{
			extraHeaders.put("UserCode", STR_UserCode);
		}
		if(! "".equals(STR_Email))
		{
			extraHeaders.put("Email", STR_Email);
		}
		webview.loadUrl(STR_URL, extraHeaders);
	}

	/**
	 * The banner opens the separate browser activity on the home URL, with the first link text as
	 * its title.
	 */
	View.OnClickListener ClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btnBanner:
					Intent i = new Intent(getBaseContext(), ActivityWebBrowser.class);
					i.putExtra("URL", getString(R.string.Webview_Home));
					i.putExtra("Title", getString(R.string.txt_Link1));
					startActivity(i);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Replaces the action bar with an inflated custom view that shows the title, uses a themed
	 * background and has a back icon that finishes this activity.
	 */
	public void setActivityTitle(String title)
	{
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		@SuppressLint("InflateParams") View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);
		TextView txtActionbarTitle = (TextView)actionBar.findViewById(R.id.txtActionbarTitle);
		LinearLayout btnActionbarHome = (LinearLayout)actionBar.findViewById(R.id.btnActionbarHome);
		View btnActionbarHome_01 = actionBar.findViewById(R.id.btnActionbarHome01);

		txtActionbarTitle.setText(title);

		int colorTitleText;

		btnActionbarHome.setVisibility(View.VISIBLE);

		// From API 23 the colour is resolved against the current theme; older releases use the
		// theme-less overload.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			colorTitleText = getResources().getColor(R.color.title_text, getTheme());
		}
		else
		{
			colorTitleText = getResources().getColor(R.color.title_text);
		}

		btnActionbarHome_01.setBackgroundResource(R.mipmap.top_icon_back);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		txtActionbarTitle.setTextColor(colorTitleText);

		BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
		getSupportActionBar().setBackgroundDrawable(background);
		getSupportActionBar().setCustomView(actionBar, params);
		getSupportActionBar().setElevation(0);

		//액션바 양쪽 공백 없애기
		Toolbar parent =(Toolbar)actionBar.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		btnActionbarHome_01.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Returns the versionName of this app's own package, or null if the package manager cannot
	 * find it.
	 */
	public String getAppVersion()
	{
		PackageInfo packageInfo = null;

		try
		{
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}

		return packageInfo != null ? packageInfo.versionName : null;
	}

	/**
	 * Compares hosts without regard to case; it is false when either value is null or the URL has
	 * no host, as with about:blank.
	 */
	private boolean isBaseHost(String url)
	{
		if(STR_BaseHost == null || url == null)
			return false;

		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(STR_BaseHost);
	}

	@Override
	public void onBackPressed()
	{
		// Steps back through the WebView's own history before leaving the activity.
		if(webview.canGoBack())
		{
			webview.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Shows the progress indicator for every intermediate progress value and hides it at 100, so
	 * it is switched on again if a page reports progress after finishing.
	 */
	class WebChromeClients extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int INT_Progress)
		{
			if(INT_Progress == 100)
			{
				progress.setEndProgress();
			}
			else
			{
				progress.setStartProgress();
			}

		}
	}

	class WebClient extends WebViewClient
	{
		/**
		 * Preferences are read again on each navigation, so login values stored after the screen
		 * opened are used. Version and language go to every host, while Authorization, UserCode
		 * and Email go only to the base host. Returning true after loading the URL itself means
		 * every link is handled here, so the headers are always attached.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			String STR_TokenType = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
			String STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
			String STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
			String STR_Email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");

			Map<String, String> extraHeaders = new HashMap<>();
			String STR_Language = Language.getLanguage(getBaseContext()).toUpperCase();
			if(STR_Language.equals("KO") || STR_Language.equals("KO_KR"))
			{
				STR_Language = "ko";
			}
			else if(STR_Language.toUpperCase().equals("ZH") || STR_Language.toUpperCase().equals("ZH_CN") || STR_Language.toUpperCase().equals("ZH_HK") || STR_Language.toUpperCase().equals("ZH_SG") || STR_Language.toUpperCase().equals("ZH_TW"))
			{
				STR_Language = "zh";
			}
			else
			{
				STR_Language = "en";
			}

			extraHeaders.put("Version", getAppVersion());
			extraHeaders.put("Accept-Language", STR_Language);

			if(isBaseHost(url))
			{
				if(! "".equals(STR_AccessToken))
				{
					extraHeaders.put("Authorization", STR_TokenType  + " " + STR_AccessToken);
				}
				if(! "".equals(STR_UserCode))
				{
					extraHeaders.put("UserCode", STR_UserCode);
				}
				if(! "".equals(STR_Email))
				{
					extraHeaders.put("Email", STR_Email);
				}
			}
			view.loadUrl(url, extraHeaders);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Hides the indicator even if onProgressChanged never reported 100.
			progress.setEndProgress();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// The default implementation cancels the load
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Only the codes listed below swap the page for a local notice; any other code leaves
			// the WebView's default handling in place.
			super.onReceivedError(view, errorCode, description, failingUrl);

			switch(errorCode)
			{
				case ERROR_AUTHENTICATION:
				case ERROR_BAD_URL:
				case ERROR_CONNECT:
				case ERROR_FAILED_SSL_HANDSHAKE:
				case ERROR_FILE:
				case ERROR_FILE_NOT_FOUND:
				case ERROR_HOST_LOOKUP:
				case ERROR_IO:
				case ERROR_PROXY_AUTHENTICATION:
				case ERROR_REDIRECT_LOOP:
				case ERROR_TIMEOUT:
				case ERROR_TOO_MANY_REQUESTS:
				case ERROR_UNKNOWN:
				case ERROR_UNSUPPORTED_AUTH_SCHEME:
				case ERROR_UNSUPPORTED_SCHEME:
					// The failed page is cleared first, and then a fixed inline HTML notice in
					// UTF-8 is shown centred on the screen.
					view.loadUrl("about:blank");
					String STR_HTML = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1'><meta charset='utf-8'></head><body><p style = 'margin-top:50%;width:100%' align = 'center'>\ub124\ud2b8\uc6cc\ud06c\uac00 \ubd88\uc548\uc815\ud558\uc5ec \uc11c\ubc84\uc5d0 \uc5f0\uacb0\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.</p></body></html>";
					view.loadData(STR_HTML, "text/html; charset=utf-8", "utf-8");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Methods on this object run on a WebView background thread, so callAndroid posts its work to
	 * the main-thread handler, where webview.getUrl and startActivity may be called.
	 */
	public class AndroidBridge
	{
		@JavascriptInterface
		public void callAndroid(final String code, final String value)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					// only the pages of the host this screen was opened on may use the bridge
					if(! isBaseHost(webview.getUrl()))
						return;

					// "Browser" expects JSON holding "URL" and opens it in an external app; bad
					// JSON, or no app able to handle the link, is only logged.
					if(code.equals("Browser"))
					{
						try
						{
							JSONObject jsonObject = new JSONObject(value);
							String STR_URL = jsonObject.getString("URL");

							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STR_URL));
							startActivity(intent);
						}
						catch(JSONException | ActivityNotFoundException e)
						{
							e.printStackTrace();
						}
					}
					else if(code.equals("NewDepth"))
					{
						try
						{
							JSONObject jsonObject = new JSONObject(value);
							String STR_URL = jsonObject.getString("URL");
							String STR_Title = jsonObject.getString("Title");

							// the new screen sends the user's headers to its URL, so only to this host
							if(! isBaseHost(STR_URL))
								return;

							Intent i = new Intent(ActivityWeb.this, ActivityWeb.class);
							i.putExtra("URL", STR_URL);
							i.putExtra("Title", STR_Title);
							startActivity(i);
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Created while the activity is constructed, so it posts to that thread's looper, the main
	 * thread.
	 */
	private final Handler handler = new Handler();
	@Override
	public void onDestroy()
	{
		// Destruction waits for the platform's zoom-controls timeout. The actual destroy and the
		// clearing of the field then run on the UI thread, and the timer is cancelled so its
		// thread ends after this single run.
		if(webview != null)
		{
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			Timer timer = new Timer();
			TimerTask task = new TimerTask()
			{
				@Override
				public void run()
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							webview.destroy();
							webview = null;
						}
					});
					timer.cancel();
				}
			};
			timer.schedule(task, timeout);
		}
		super.onDestroy();
	}
}
