/*
 * Hosts a payment page in a WebView and hands non-web links off to other apps. onCreate sets up
 * the WebView and then takes one of two paths. On an internal launch it POSTs the user code,
 * payment type and product from the intent extras to the payment page. On an external launch it
 * reloads a redirect URL carried inside the app's own scheme. WebClient sends app-scheme links out
 * through intents or store pages and shows an inline message on load errors, while
 * WebChromeClients and onPageFinished drive the shared progress indicator. Page scripts close the
 * screen through the bridge registered as "Android".
 */
package com.ixnevik.GoldenDiskAwards2016.Charge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevik.GoldenDiskAwards2016.BaseActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;

import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityInappInicis extends BaseActivity{

	/**********************************************************************
	 * Variable area
	***********************************************************************/
	private static final String APP_SCHEME = "awards://";
	/**
	 * Two payment app schemes that handleNotFoundPaymentScheme maps to fixed store package ids
	 * when no installed app can open them.
	 */
	private static final String ISP = "ispmobile";
	private static final String BANKPAY = "kftc-bankpay";
	private static final String HYUNDAI_APPCARD = "hdcardappcardansimclick";
	private static final String KB_APPCARD = "kb-acp";
	private static final String PACKAGE_ISP = "kvp.jjy.MispAndroid320";
	private static final String PACKAGE_BANKPAY = "com.kftc.bankpay.android";

	private CustomProgress progress = null;					//Progress 
	private Listener listener		= null;					//Onclick variable
	
	private WebView webview = null;							//Webview class
	private SharedPreferences pref = null;					//preference 

	/**
	 * Created during activity construction on the main thread, so runnables posted from the
	 * JavaScript bridge run on the UI thread.
	 */
	private final Handler handler = new Handler();			//Handler
	private CustomAlertDialog	 		AlertDialog					= null;			//dialog class

	/**********************************************************************
	 * Initialization of class
	***********************************************************************/
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inapp_inicis);

	    webview = (WebView) findViewById(R.id.webView);
	    // WebClient decides which URLs leave the WebView, and WebChromeClients reports progress;
	    // both share the progress field, which is created further down in this method.
	    webview.setWebViewClient(new WebClient());
	    webview.setWebChromeClient(new WebChromeClients());

        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.setInitialScale(1);
        webview.getSettings().setLoadWithOverviewMode(true);

        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setDefaultTextEncodingName("euc-kr");
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setLoadsImagesAutomatically(true);

        //UserAgent 추가
        String STR_UserAgent = webview.getSettings().getUserAgentString();
        // The result reads "<default agent>;<language>;AndroidAPP;package(<package name>)", which
        // lets the page tell it is running inside this app.
        webview.getSettings().setUserAgentString(STR_UserAgent + ";" +Language.getLanguage(this) + ";" + "AndroidAPP" + ";package(" + getPackageName() + ")" );

		// Page scripts can call Android.closeWeb() to close this screen.
		webview.addJavascriptInterface(new AndroidBridge(), "Android");

		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setBackgroundColor(Color.TRANSPARENT);
        
		progress = new CustomProgress(ActivityInappInicis.this);
		listener = new Listener(ActivityInappInicis.this);
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

		// Software layer only for releases 3.0 ~ 4.x
		if (!Build.VERSION.RELEASE.equals("2.3.6") && (Build.VERSION.RELEASE.length() == 3) ) {
			final double version = Double.parseDouble(Build.VERSION.RELEASE.substring(0, 3));

			if ((version >= 3) && (version < 5) ) {
				webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}


		// API 21 Trouble shooting
		if (Build.VERSION.SDK_INT >= 21) {
			// 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so HTTPS pages may load HTTP
			// subresources; third-party cookies are also accepted for this WebView.
			webview.getSettings().setMixedContentMode(0);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setAcceptThirdPartyCookies(webview, true);
		}

		//첫 로딩시 페이지 설정 호출
		progress.setStartProgress();

		// 아래는 Web이동 시 필요한 기능이다.
		Uri data = getIntent().getData();
		String STR_SKU 			= getIntent().getStringExtra("SKU");
		String STR_Type 		= getIntent().getStringExtra("Type");
		String STR_UserCode 	= getIntent().getStringExtra("UserCode");
		// Defaults to true, so any launch without this extra takes the data-URI path below.
		boolean IS_external 	= getIntent().getBooleanExtra("IsExternalCall", true);


		setActivityTitle(getString(R.string.activity_title_charge));

		if(IS_external)
		{
			String url = data.toString();
			if (url.startsWith(APP_SCHEME))
			{
				// The cut is the scheme length plus 3, that is 9 + 3 = 12 characters, so
				// everything after the first 12 characters of the data URI becomes the URL to
				// load.
				String redirectURL = url.substring(APP_SCHEME.length() + 3);
				// only a page of the app's payment site comes back into this web view
				if (Uri.parse(getString(R.string.Webview_Inicis_Inapp)).getHost().equalsIgnoreCase(Uri.parse(redirectURL).getHost()))
					webview.loadUrl(redirectURL);
			}
		}
		else
		{
			// Both the payment type and the user code must be non-empty; the SKU is not checked
			// and is sent even when null.
			if (STR_Type != null && !"".equals(STR_Type) && STR_UserCode != null && !"".equals(STR_UserCode) )
			{
				// Sent as a form body, for example "UserCode=U1&PayMethod=card&Product=sku1"; the
				// values are concatenated as given.
				String postData = "UserCode=" + STR_UserCode + "&PayMethod=" + STR_Type + "&Product=" + STR_SKU;
				webview.postUrl(getString(R.string.Webview_Inicis_Inapp), postData.getBytes());

			}
			else
			{
				// Without login data there is nothing to pay for, so the screen closes right after
				// the toast.
				Toast.makeText(getBaseContext(),R.string.txt_custom_alert_contents_login_info_null,Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	/**********************************************************************
	 * Class method
	***********************************************************************/
	/**
	 * Action bar 설정하는 함수 
	 */
    public void setActivityTitle(String STR_Title){

        // Builds a custom action bar holding the title text and a back button that finishes the
        // activity.
        final ActionBar.LayoutParams LYP_Params	= new ActionBar.LayoutParams(
        										ActionBar.LayoutParams.MATCH_PARENT,
        										ActionBar.LayoutParams.WRAP_CONTENT,
	                                             Gravity.CENTER);

		View ACB_Home = getLayoutInflater().inflate(R.layout.actionbar_title, null);

		final TextView	TXT_Title = (TextView) ACB_Home.findViewById(R.id.txtActionbarTitle);
		LinearLayout	LAY_Home = (LinearLayout)ACB_Home.findViewById(R.id.btnActionbarHome);
		final View		BTN_Home = ACB_Home.findViewById(R.id.btnActionbarHome01);
        final int		INT_text;
        final BitmapDrawable BTN_Default;

		TXT_Title.setText(STR_Title);
		LAY_Home.setVisibility(View.VISIBLE);

        // The theme-aware getColor overload exists only from API 23; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            INT_text = getResources().getColor(R.color.title_text, getTheme());
        else
            INT_text = getResources().getColor(R.color.title_text);

        //취소버튼 설정
        BTN_Home.setBackgroundResource(R.mipmap.top_icon_back);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        //타이틀 글꼴색 상태에 따라서 적용
        TXT_Title.setTextColor(INT_text);

        //ActionBar Background 설정 (Image로 적용)
        BTN_Default = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        getSupportActionBar().setBackgroundDrawable(BTN_Default);

        //ActionBar Add & Remove Custom View
        getSupportActionBar().setCustomView(ACB_Home, LYP_Params);
        getSupportActionBar().setElevation(0);

        //ActionBar Overflow menu및 Title 위치설정
		Toolbar PARENT = (Toolbar)ACB_Home.getParent();
		// The custom view only has a Toolbar parent after setCustomView above, so this line must
		// stay after that call or the parent would be null.
		PARENT.setContentInsetsAbsolute(0, 0);

        //취소버튼 Click Event
        BTN_Home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}  
	
	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's history and only leaves the activity when no
		// earlier page remains.
		if(webview.canGoBack())
			webview.goBack();
		else
			super.onBackPressed();
	}
	
	@Override
	public void onDestroy(){

		if(webview != null){

			// The WebView is destroyed after the zoom-controls timeout rather than at once, and
			// super.onDestroy runs without waiting for it.
			long delay = ViewConfiguration.getZoomControlsTimeout(); //milliseconds
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					// Timer callbacks run on the Timer's own background thread, so the destroy is
					// moved back to the UI thread where WebView calls must happen.
					ActivityInappInicis.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							webview.destroy();
							webview = null;
						}
					});
				}
			}, delay);
		}
		
		super.onDestroy();
	}


	/**
	 * 앱별 고유 스킴에 대한 예외처리 class
	 */
	class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean retval = false;
			if( !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:") ) {
				Intent intent = null;

				try {
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					// With no data URI there is nothing to launch, so the WebView handles the URL
					// itself.
					if (intent.getDataString() == null)
						return false;
					Uri uri = Uri.parse(intent.getDataString());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					retval = true;
				}
				catch(URISyntaxException ex) {
					retval = false;
				}
				catch(ActivityNotFoundException e) {
					// A parse that fails before the intent is assigned leaves it null, and then
					// the URL falls back to the WebView.
					if(intent == null) {
						retval = false;
					}
					else {
						// 설치되어 있지 않음 -> 설치 필요
						if(handleNotFoundPaymentScheme(intent.getScheme())) {
							retval = true;
						}
						else{
							// An unknown scheme with no package in the intent stays false, so the
							// WebView attempts the load itself.
							String packageName = intent.getPackage();
							if (packageName != null ) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName) ) );
								retval = true;
							}
						}
					}
				}
			}
			return retval;
		}

		/**
		 * Returns true only after opening a store page for one of the two known schemes; the match
		 * ignores case, and a null scheme matches neither.
		 */
		protected boolean handleNotFoundPaymentScheme(String scheme) {

			// 일반적으로 결제창에서 지원하는 앱 스킴을 예외처리 직행
			if( ISP.equalsIgnoreCase(scheme) ) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_ISP) ) );
				return true;
			}
			else if( BANKPAY.equalsIgnoreCase(scheme) ) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_BANKPAY) ) );
				return true;
			}

			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			progress.setEndProgress();
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			
			super.onReceivedSslError(view, handler, error);
			// An SSL error always cancels the load and never proceeds with the page.
			handler.cancel();
		}
		
		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// For each listed load error the page is cleared and replaced with a fixed inline HTML
			// message; any other code leaves the WebView's default handling.
			switch (errorCode) {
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

				//잘못된접근 처리
				view.loadUrl("about:blank");
				String STR_Html = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1'><meta charset='utf-8'></head><body><p style = 'margin-top:50%;width:100%' align = 'center'>\ub124\ud2b8\uc6cc\ud06c\uac00 \ubd88\uc548\uc815\ud558\uc5ec \uc11c\ubc84\uc5d0 \uc5f0\uacb0\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.</p></body></html>";
				view.loadData(STR_Html,"text/html; charset=utf-8", "utf-8");

			default:
				break;
			}
		}
	}

	
	class WebChromeClients extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int INT_Progress) {
			// Any value below 100 shows the indicator again, so it can reappear several times
			// during one page load.
			if(INT_Progress == 100){
				progress.setEndProgress();
			}else{
				progress.setStartProgress();
			}
		}
	}

	/**
	 * AndroidBridge class
	 * @brief 자바스크립트 동작을 제어.
	 */
	public class AndroidBridge {

		@JavascriptInterface
		public void closeWeb(){
				// JavaScript interface methods are called off the UI thread, so finish is posted
				// to the main-thread handler.
				handler.post(new Runnable() {
				
				@Override
				public void run() {
					
					finish();
				}
			});
		}
	}
}
