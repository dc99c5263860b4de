/*
 * Shows a web charge page in a WebView for a signed-in user. onCreate configures the view, adds
 * the device language and package name to the user agent and exposes a JavaScript bridge named
 * Android. It then POSTs the user code and email from the launching Intent to the Intent's URL, or
 * shows a toast and finishes if either value is missing. WebClient keeps http and https links
 * inside the view, hands other schemes to the system, and swaps in a local error page on listed
 * load errors. Back steps through the WebView history first, and onDestroy destroys the view later
 * on the UI thread.
 */
package com.ixnevik.GoldenDiskAwards2016.Charge;

import android.app.Activity;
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
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevik.GoldenDiskAwards2016.ActivityWebBrowser;
import com.ixnevik.GoldenDiskAwards2016.BaseActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityInappValtalio extends BaseActivity
{
	/**
	 * The same spinner is started and stopped by onCreate, onPageFinished and onProgressChanged,
	 * so it can toggle several times per load.
	 */
	private CustomProgress progress = null;
	private Listener listener = null;
	private WebView webview = null;
	private SharedPreferences pref = null;
	/**
	 * Created on the thread that builds the activity, so runnables posted to it from the
	 * JavaScript bridge run on that thread.
	 */
	private final Handler handler = new Handler();
	private CustomAlertDialog AlertDialog = null;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_inapp_valtalio);

		View btnBanner = findViewById(R.id.btnBanner);
		btnBanner.setOnClickListener(ClickListener);

		webview = (WebView)findViewById(R.id.webView);
		webview.setWebViewClient(new WebClient());				// Webview 설정
		webview.setWebChromeClient(new WebChromeClients());

		webview.setHorizontalScrollBarEnabled(false);			// 가로 스크롤바 설정
		webview.setVerticalScrollBarEnabled(true);				// 세로 스크롤바 설정
		webview.getSettings().setJavaScriptEnabled(true);		// JAVASCRIPT 사용함
		webview.getSettings().setUseWideViewPort(true);			// 화면 사이즈 맞추기 허용
		webview.setInitialScale(1);								// 초기 화면 배율 설정
		webview.getSettings().setLoadWithOverviewMode(true);	// 화면에 맞게 축소하여 로드
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setDefaultTextEncodingName("euc-kr");   // 인코딩 설정
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 웹뷰 로딩 우선순위 지정
		webview.getSettings().setLoadsImagesAutomatically(true);   // 웹뷰 내에서 이미지 활성화

		String userAgent = webview.getSettings().getUserAgentString();
		// Appends a suffix to the default agent string, giving for example
		// "<default>;<language>;AndroidAPP;package(<package name>)", which is sent with each
		// request.
		webview.getSettings().setUserAgentString(userAgent + ";" + Language.getLanguage(this) + ";AndroidAPP;package(" + getPackageName() + ")");
		// Page scripts can call Android.closeWeb() to close this screen.
		webview.addJavascriptInterface(new AndroidBridge(), "Android");
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setBackgroundColor(Color.TRANSPARENT);

		progress = new CustomProgress(this);							// Progress
		listener = new Listener(this);
		pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Activity.MODE_PRIVATE);

		// The length check keeps substring(0, 3) in range. For example, "4.4.2" gives "4.4", which
		// parses to 4.4, falls in [3.0, 5.0) and gets software rendering. "5.1" gives 5.1 and
		// keeps the default layer.
		if(!Build.VERSION.RELEASE.equals("2.3.6") && Build.VERSION.RELEASE.length() >= 3){
			String buildVersion = Build.VERSION.RELEASE.substring(0, 3);
			double version = Double.parseDouble(buildVersion);
			if(version >= 3.0 && version < 5.0){
				webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		// The spinner starts before the POST and is cleared when the page finishes or progress
		// reaches 100.
		progress.setStartProgress();

		Intent intent = getIntent();
		String URL = intent.getStringExtra("URL");
		String TITLE = intent.getStringExtra("Title");
		String EMAIL = intent.getStringExtra("Email");
		String USER_CODE = intent.getStringExtra("UserCode");

		setActivityTitle(TITLE);

		// Both the email and the user code must be non-null and non-empty. Otherwise nothing is
		// loaded.
		if(EMAIL != null && !"".equals(EMAIL) && USER_CODE != null && !"".equals(USER_CODE))
		{
			String postData = "userId="+ USER_CODE +"&email="+ EMAIL;
			webview.postUrl(URL, postData.getBytes());
		}
		else
		{
			Toast.makeText(getBaseContext(), R.string.txt_custom_alert_contents_login_info_null, Toast.LENGTH_SHORT).show();
			finish();
		}
	}


	/**
	* Actionbar Title Layout
	* */
	public void setActivityTitle(String title)
	{
		// Full-width custom title view, centered in the support action bar.
		android.support.v7.app.ActionBar.LayoutParams layout = new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);
		TextView txtActionbarTitle = (TextView)actionBar.findViewById(R.id.txtActionbarTitle);
		LinearLayout btnActionbarHome = (LinearLayout)actionBar.findViewById(R.id.btnActionbarHome);
		View btnActionbarHome01 = actionBar.findViewById(R.id.btnActionbarHome01);

		txtActionbarTitle.setText(title);
		btnActionbarHome.setVisibility(View.VISIBLE);
		int colorTitleText;
		// API 23 and later resolves the color against the current theme. Older versions use the
		// single-argument getColor.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			colorTitleText = getResources().getColor(R.color.title_text, getTheme());
		} else {
			colorTitleText = getResources().getColor(R.color.title_text);
		}

		btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		txtActionbarTitle.setTextColor(colorTitleText);
		BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
		getSupportActionBar().setBackgroundDrawable(background);
		getSupportActionBar().setCustomView(actionBar, layout);
		getSupportActionBar().setElevation(0);

		// Treats the custom view's parent as a Toolbar and zeroes its content insets, so the title
		// layout reaches both edges.
		Toolbar parent = (Toolbar) actionBar.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		// The back icon in the title bar closes this activity.
		btnActionbarHome01.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { finish(); } });
	}


	/**
	 * Returns the installed versionName, or null when the package lookup throws
	 * NameNotFoundException.
	 */
	public String getAppVersion() {
		String version = null;

		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			/* Nothing */
		}

		if (packageInfo != null) {
			version = packageInfo.versionName;
		}

		return version;
	}


	OnClickListener ClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the banner id is handled. It opens ActivityWebBrowser with the home URL and a
			// link title as extras.
			switch (v.getId()) {
				case R.id.btnBanner:
					Intent intent = new Intent(getBaseContext(), ActivityWebBrowser.class);
					intent.putExtra("URL", getString(R.string.Webview_Home));
					intent.putExtra("Title", getString(R.string.txt_Link1));
					startActivity(intent);
					break;
			}
		}
	};


	public class AndroidBridge {
		@JavascriptInterface
		public void closeWeb() {
			// JavaScript interface calls arrive on a WebView thread, so finish is posted to the
			// handler instead of being called directly.
			handler.post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}


	class WebClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true in both branches means this method decides every navigation. Web
			// links reload in this same view, while any other scheme becomes an ACTION_VIEW intent
			// for the system to resolve.
			if(url.startsWith("http://") || url.startsWith("https://"))
			{
				pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
				pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
				view.loadUrl(url);
			}
			else
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
			return true;
		}


		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Also ends the spinner here in case progress callbacks never report 100.
			progress.setEndProgress();
		}


		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)    //입증서 오류 선택 시.
		{
			super.onReceivedSslError(view, handler, error);
			// Cancelling the handler stops the load, so pages with certificate errors are not
			// shown.
			handler.cancel();     //SSL에러가 날 경우 계속 진행되지 않도록 한다.
		}



		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Only the listed codes replace the page. Any other code leaves the WebView as it is.
			switch (errorCode)
			{
				case ERROR_TOO_MANY_REQUESTS:
				case ERROR_FILE_NOT_FOUND:
				case ERROR_FILE:
				case ERROR_BAD_URL:
				case ERROR_FAILED_SSL_HANDSHAKE:
				case ERROR_UNSUPPORTED_SCHEME:
				case ERROR_REDIRECT_LOOP:
				case ERROR_TIMEOUT:
				case ERROR_IO:
				case ERROR_CONNECT:
				case ERROR_PROXY_AUTHENTICATION:
				case ERROR_AUTHENTICATION:
				case ERROR_UNSUPPORTED_AUTH_SCHEME:
				case ERROR_HOST_LOOKUP:
				case ERROR_UNKNOWN:
					// Clears the failed page first, then loads inline HTML with a centered message
					// saying the network is unstable and the server cannot be reached.
					view.loadUrl("about:blank");
					view.loadData("<html><head><meta name=\'viewport\' content=\'width=device-width, initial-scale=1\'><meta charset=\'utf-8\'></head><body><p style = \'margin-top:50%;width:100%\' align = \'center\'>네트워크가 불안정하여 서버에 연결할 수 없습니다.</p></body></html>", "text/html; charset=utf-8", "utf-8");
					break;
			}
		}
	}



	class WebChromeClients extends WebChromeClient  /* Webview의 Progress Bar 설정 */
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// Any value below 100 restarts the spinner, so redirects and subresource loads can
			// show it again.
			if (newProgress == 100)
				progress.setEndProgress();
			else
				progress.setStartProgress();
		}
	}



	@Override
	public void onBackPressed()
	{
		// Back first walks the WebView history. Only when there is no earlier page does it close
		// the activity.
		if (webview.canGoBack()) // 현재 탭이 뒤로 갈수 있는지 확인
		{
			webview.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy()
	{
		if (webview != null)
		{
			// Destruction is delayed by the platform's zoom-controls timeout in milliseconds. The
			// Timer runs on its own thread, so the destroy is handed to the UI thread with
			// runOnUiThread.
			long delayTime = ViewConfiguration.getZoomControlsTimeout();
			new Timer().schedule(new TimerTask()
			{
				public void run()
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							webview.destroy();
							// Clearing the field after destroy means later null checks on webview
							// see that it is gone.
							webview = null;
						}
					});
				}
			}, delayTime);
		}
		super.onDestroy();
	}

}
