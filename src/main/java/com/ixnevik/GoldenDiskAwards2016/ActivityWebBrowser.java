/*
 * Shows a web page in a WebView, loaded from the URL and title passed in the starting Intent, with
 * back, forward and close buttons. The host of that first URL becomes the base host. Links to that
 * host are reloaded with extra request headers built from the saved login preferences and the
 * language, and only pages on that host may use the JavaScript bridge named AJInterface. Links to
 * other hosts load without those headers. A progress indicator follows page loading, network
 * errors swap in a local message page, and on destroy the WebView is torn down after a delay.
 */
package com.ixnevik.GoldenDiskAwards2016;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWebBrowser extends BaseActivity {
    private CustomProgress progress = null;
    private Listener listener = null;
    private WebView webview = null;
    private View btnBackward = null;
    private View btnForeward = null;
    private View btnClose = null;
    private SharedPreferences pref = null;
    /**
     * Created on the main thread, so bridge work posted here runs where WebView methods may be
     * called.
     */
    private final Handler handler = new Handler();
    /**
     * Host of the starting URL, set once in onCreate. It is null when no URL was passed; then
     * isBaseHost is always false, so no link gets the headers and the bridge ignores every call.
     */
    private String STR_BaseHost = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);

        btnBackward = findViewById(R.id.btnBackward);
        btnBackward.setOnClickListener(ClickListener);
        btnForeward = findViewById(R.id.btnForeward);
        btnForeward.setOnClickListener(ClickListener);
        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(ClickListener);


        webview = (WebView) findViewById(R.id.webView);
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
        String userAgent = webview.getSettings().getUserAgentString();
        // Appends the language, an AndroidAPP marker and the package name, separated by
        // semicolons, so pages can tell they run inside this app and in which language.
        webview.getSettings().setUserAgentString(userAgent + ";" + Language.getLanguage(this) + ";AndroidAPP;package(" + getPackageName() + ")");
        // Pages call AJInterface.callAndroid(code, value); see AndroidBridge for the codes it
        // handles.
        webview.addJavascriptInterface(new AndroidBridge(), "AJInterface");
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setBackgroundColor(Color.TRANSPARENT);


        Log.d("web", "language : " + Language.getLanguage(this));
        progress = new CustomProgress(this);
        listener = new Listener(this);
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);


        //OS Version Check
        if (!Build.VERSION.RELEASE.equals("2.3.6")) {
            // Parses the first three characters of the release string as a number. For example,
            // "4.4.2" gives "4.4" = 4.4, which falls in 3.0 to 5.0 and switches the WebView to
            // software rendering, while "5.1" keeps hardware rendering. "2.3.6" and releases
            // shorter than three characters are skipped.
            if (Build.VERSION.RELEASE.length() >= 3) {
                String STR_Build_Version = Build.VERSION.RELEASE.substring(0, Math.min(3, Build.VERSION.RELEASE.length()));
                double version = Double.parseDouble(STR_Build_Version);

                //Software rendering on 3.x - 4.x
                if (version >= 3.0 && version < 5.0) {
                    webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                }
            }
        }

        progress.setStartProgress();
        String STR_URL = getIntent().getStringExtra("URL");
        String STR_Title = getIntent().getStringExtra("Title");
        setActivityTitle(STR_Title);
        STR_BaseHost = STR_URL != null ? Uri.parse(STR_URL).getHost() : null;

        // Missing preferences read as empty strings, and each optional header below is only added
        // when its value is non-empty.
        String STR_TokenType = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
        String STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
        String STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        String STR_Email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS),"");

        Map<String, String> extraHeaders = new HashMap<>();


        // Collapses the language to one of three values by its uppercased form: "ko_KR" gives
        // "ko", "zh_TW" gives "zh", and anything else, such as "ja", gives "en". The same mapping
        // is repeated in WebClient.shouldOverrideUrlLoading.
        String STR_Language = Language.getLanguage(getBaseContext()).toUpperCase();
        if (STR_Language.equals("KO") || STR_Language.equals("KO_KR")) {
            STR_Language = "ko";
        } else if (STR_Language.toUpperCase().equals("ZH") ||
                STR_Language.toUpperCase().equals("ZH_CN") ||
                STR_Language.toUpperCase().equals("ZH_HK") ||
                STR_Language.toUpperCase().equals("ZH_SG") ||
                STR_Language.toUpperCase().equals("ZH_TW")) {
            STR_Language = "zh";
        } else {
            STR_Language = "en";
        }

        extraHeaders.put("Version", getAppVersion());
        extraHeaders.put("Accept-Language", STR_Language);
        if (!"".equals(STR_AccessToken)) {
            // Sent as the token type, a space and the token; for example, type "Bearer" with token
            // "abc" gives "Bearer abc". The type itself is not checked and may be empty.
            extraHeaders.put("Authorization", STR_TokenType + " " + STR_AccessToken);
        }
        if (!"".equals(STR_UserCode)) {
            extraHeaders.put("UserCode", STR_UserCode);
        }
        if (!"".equals(STR_Email)) {
            extraHeaders.put("Email", STR_Email);
        }

        // Everything the client callbacks touch (progress, pref and the base host) is set before
        // this load, since those callbacks fire once loading starts.
        webview.loadUrl(STR_URL, extraHeaders);
    }

    /**
     * Hides the action bar; the title is not shown
     *
     * @param title
     */
    public void setActivityTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }



    /**
     * Get Application Version
     */
    public String getAppVersion() {
        // Returns this package's versionName, or null if the package manager cannot find it; in
        // that case the Version header is put with a null value.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return packageInfo != null ? packageInfo.versionName : null;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and only leaves the screen once there is no
        // earlier page.
        if(webview.canGoBack()) {
            webview.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Destruction of the WebView is deferred by the platform zoom-controls timeout on a Timer
        // thread. It is then posted to the UI thread, because WebView methods must run there, and
        // the Timer cancels itself after its single run. super.onDestroy runs at once, before the
        // WebView is destroyed.
        if(webview != null) {
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.destroy();
                            webview = null;
                        }
                    });
                    timer.cancel();
                }
            }, timeout);
        }
        super.onDestroy();
    }

    /**
     * Shared by the three toolbar buttons and dispatched by view id. Back and forward do nothing
     * when the history has no page in that direction.
     */
    View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBackward:
                    if(webview.canGoBack()) {
                        webview.goBack();
                    }
                    break;
                case R.id.btnForeward:
                    if(webview.canGoForward()) {
                        webview.goForward();
                    }
                    break;
                case R.id.btnClose:
                    finish();
                    break;
            }
        }
    };






    /**
     * Shows the progress indicator while a page reports less than 100 percent, and hides it at
     * 100.
     */
    class WebChromeClients extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int INT_Progress) {
            if (INT_Progress == 100) {
                // webview 로딩 이미지 중단
                progress.setEndProgress();
            } else {
                progress.setStartProgress();
            }
        }
    }

    /**
     * True only when url parses to a host equal, ignoring case, to the starting URL's host. A null
     * url, a URL without a host, or no base host gives false.
     */
    private boolean isBaseHost(String url) {
        if (url == null || STR_BaseHost == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(STR_BaseHost);
    }

    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For base-host links, rereads the saved token, user code and email, so later changes
            // are sent. It rebuilds the same headers as onCreate, loads the URL itself and returns
            // true to cancel the WebView's own load. Other hosts return false and load without
            // these headers.
            if (!isBaseHost(url)) {
                return false;
            }
            String STR_TokenType = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
            String STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
            String STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
            String STR_Email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS),"");

            Map<String, String> extraHeaders = new HashMap<>();


            String STR_Language = Language.getLanguage(getBaseContext()).toUpperCase();
            if (STR_Language.equals("KO") || STR_Language.equals("KO_KR")) {
                STR_Language = "ko";
            } else if (STR_Language.toUpperCase().equals("ZH") ||
                    STR_Language.toUpperCase().equals("ZH_CN") ||
                    STR_Language.toUpperCase().equals("ZH_HK") ||
                    STR_Language.toUpperCase().equals("ZH_SG") ||
                    STR_Language.toUpperCase().equals("ZH_TW")) {
                STR_Language = "zh";
            } else {
                STR_Language = "en";
            }

            extraHeaders.put("Version", getAppVersion());
            extraHeaders.put("Accept-Language", STR_Language);
            if (!"".equals(STR_AccessToken)) {
                extraHeaders.put("Authorization", STR_TokenType + " " + STR_AccessToken);
            }
            if (!"".equals(STR_UserCode)) {
                extraHeaders.put("UserCode", STR_UserCode);
            }
            if (!"".equals(STR_Email)) {
                extraHeaders.put("Email", STR_Email);
            }

            view.loadUrl(url, extraHeaders);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The selected state of the back and forward buttons mirrors whether the history
            // allows each direction, and the progress indicator is hidden once a page finishes.
            if(view.canGoBack()) {
                btnBackward.setSelected(true);
            }
            else {
                btnBackward.setSelected(false);
            }
            if(view.canGoForward()) {
                btnForeward.setSelected(true);
            }
            else {
                btnForeward.setSelected(false);
            }
            progress.setEndProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);


            // For each listed code, the page is first replaced with about:blank and then with an
            // inline UTF-8 page. That page shows, centred near mid-screen, a Korean message that
            // the server could not be reached over the network. Codes not listed leave the WebView
            // as it is.
            switch (errorCode) {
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
                    view.loadUrl("about:blank");
                    view.loadData("<html><head><meta name='viewport' content='width=device-width, initial-scale=1'><meta charset='utf-8'></head><body><p style = 'margin-top:50%;width:100%' align = 'center'>" + "네트워크가 불안정하여 서버에 연결할 수 없습니다." + "</p></body></html>", "text/html; charset=utf-8", "utf-8");
                    break;
            }
        }
    }

    /**
     * Bridge exposed to pages as AJInterface. callAndroid is invoked off the main thread, so its
     * work is posted to the main-thread handler before webview.getUrl() is read. value is a JSON
     * object. "Browser" opens its URL in an external app through ACTION_VIEW, and "NewDepth" opens
     * another ActivityWebBrowser with its URL and Title. JSON errors, or no app for the URL, are
     * only logged, and other codes are ignored.
     */
    public class AndroidBridge {
        @JavascriptInterface
        public void callAndroid(final String code, final String value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // only the pages of the host this screen was opened on may use the bridge
                    if (!isBaseHost(webview.getUrl())) {
                        return;
                    }
                    if (code.equals("Browser")) {
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            String STR_URL = jsonObject.getString("URL");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STR_URL));
                            startActivity(intent);
                        } catch (JSONException | ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (code.equals("NewDepth")) {
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            String STR_URL = jsonObject.getString("URL");
                            String STR_Title = jsonObject.getString("Title");
                            // the new screen sends the user's headers to its URL, so only to this host
                            if (!isBaseHost(STR_URL)) {
                                return;
                            }
                            Intent intent = new Intent(ActivityWebBrowser.this, ActivityWebBrowser.class);
                            intent.putExtra("URL", STR_URL);
                            intent.putExtra("Title", STR_Title);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
