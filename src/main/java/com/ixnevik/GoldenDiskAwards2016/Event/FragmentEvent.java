/*
 * Shows an event web page inside a fragment and connects that page to the rest of the app.
 * onActivityCreated builds and configures a WebView, reads stored login values from
 * SharedPreferences and makes the first request with extra HTTP headers. After that, WebClient
 * handles every navigation: intent: links go to other apps or a market search, tvcast: links open
 * PlayerActivity, and any other URL is reloaded with headers that include credentials only for the
 * event host. Pages call AndroidBridge through the name AJInterface, and the handler field moves
 * each call onto the main thread. The pref and progress fields are filled in onActivityCreated, so
 * that method must run before any WebView callback uses them.
 */
package com.ixnevik.GoldenDiskAwards2016.Event;

import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.News.PlayerActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivityWeb;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back-key handling reaches onKey only through a view that registers this fragment as its
 * OnKeyListener. allowBackPress offers the same history step to callers that catch Back
 * themselves.
 */
public class FragmentEvent extends Fragment implements View.OnKeyListener
{
    /**
     * These fields stay null until onActivityCreated assigns them, and the nested clients read
     * them later.
     */
    private FrameLayout layoutFrameView = null;
    private CustomProgress progress = null;
    private Listener listener = null;
    private WebView webview = null;
    private SharedPreferences pref = null;

    /**
     * A Handler created with no arguments binds to the Looper of the thread that constructs it.
     * Fragments are normally constructed on the main thread, so posted work runs there.
     */
    private final Handler handler = new Handler();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Passing a null parent means the root's layout params are ignored, and the fragment
        // manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_new_view, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        layoutFrameView = (FrameLayout) getView().findViewById(R.id.layoutFrameView);

        // The WebView is built in code with the activity as its context and fills the frame
        // through MATCH_PARENT params.
        webview = new WebView(getActivity());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        webview.setLayoutParams(params);
        layoutFrameView.addView(webview);

        webview.setWebViewClient(new WebClient());
        webview.setWebChromeClient(new WebChromeClients());

        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(true);

        // JavaScript 사용 가능하게 하는 소스
        webview.getSettings().setJavaScriptEnabled(true);

        // viewport
        WebSettings settings = webview.getSettings();
        settings.setUseWideViewPort(true);
        // Initial scale 1, together with the wide viewport and overview mode, starts the page
        // zoomed out so its full width fits the screen.
        webview.setInitialScale(1);
        settings.setLoadWithOverviewMode(true);
        // Skipping the cache makes every load reach the server, so the pages reflect the headers
        // sent with the current request.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.ON);
        // This encoding applies only to pages that declare no charset of their own.
        settings.setDefaultTextEncodingName("euc-kr");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadsImagesAutomatically(true);
        // The result looks like "<default agent>;<language>;AndroidAPP;package(<package name>)",
        // which lets the server recognise app traffic and its language.
        String userAgent = webview.getSettings().getUserAgentString() + ";" + Language.getLanguage(getActivity()) + ";" + "AndroidAPP" + ";"
                + "package(" + getContext().getPackageName() + ")";
        webview.getSettings().setUserAgentString(userAgent);

        //JS Interface
        webview.addJavascriptInterface(new AndroidBridge(), "AJInterface");

        // 스크롤관련 소스
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setBackgroundColor(Color.TRANSPARENT);

        // WebClient reads these preferences again on each navigation, so a token stored after
        // creation is used on the next link.
        pref = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        progress = new CustomProgress(getActivity());
        listener = new Listener(getActivity());

        /* 3.x ~ 4.x 버전에서는 하드웨어 가속 사용 안 함 */
        if(!Build.VERSION.RELEASE.equals("2.3.6"))
        {
            // Release strings shorter than three characters, such as "9" or "10", are never
            // parsed.
            if(Build.VERSION.RELEASE.length() >= 3)
            {
                // For example, "4.4.2" becomes "4.4" and parses to 4.4, which is in [3.0, 5.0), so
                // the WebView switches to a software layer. "12.0" gives "12." and parses to 12.0,
                // so it keeps hardware rendering.
                String version = Build.VERSION.RELEASE.substring(0, 3);

                if(Double.parseDouble(version) >= 3.0 && Double.parseDouble(version) < 5.0)
                {
                    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
        }

        // The indicator shows before the first load. It is hidden by onPageFinished or by
        // onProgressChanged reporting 100.
        progress.setStartProgress();

        // An empty default means "not stored", and each of these values adds a header only when it
        // is non-empty.
        String tokenType = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
        String accessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
        String userCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        String email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");
        Map<String, String> extraHeaders = new HashMap<String, String>();

        // The language is uppercased and mapped to one of three codes. For example, "zh_TW"
        // becomes "ZH_TW" and then "zh", while "ja" falls to "en". The later toUpperCase calls
        // leave the already uppercased value unchanged.
        String lan = Language.getLanguage(getContext()).toUpperCase();

        if(lan.equals("KO") || lan.equals("KO_KR"))
        {
            lan = "ko";
        }
        else if(lan.toUpperCase().equals("ZH") || lan.toUpperCase().equals("ZH_CN") || lan.toUpperCase().equals("ZH_HK") || lan.toUpperCase().equals("ZH_SG") || lan.toUpperCase().equals("ZH_TW"))
        {
            lan = "zh";
        }
        else
        {
            lan = "en";
        }

        // getAppVersion can return null, and HashMap accepts a null value.
        extraHeaders.put("Version", getAppVersion());
        extraHeaders.put("Accept-Language", lan);

        if(!"".equals(userCode))
        {
            extraHeaders.put("UserCode", userCode);

        }

        if(!"".equals(email))
        {
            extraHeaders.put("Email", email);
        }

        if(!"".equals(accessToken))
        {
            // The header joins the stored type and token with a space, for example "Bearer abc"
            // when the type is "Bearer" and the token is "abc".
            extraHeaders.put("Authorization", tokenType + " " +  accessToken);

            webview.loadUrl(getString(R.string.Webview_Event), extraHeaders);
        }
        else
        {
            // Without an access token the plain overload is used, so none of the headers collected
            // above go with this first request. Later link loads through WebClient still send
            // Version and Accept-Language.
            webview.loadUrl(getString(R.string.Webview_Event));
        }
    }

    /**
     * Returns the installed versionName, or null when the package lookup throws, because the
     * exception is caught and ignored.
     */
    public String getAppVersion()
    {
        PackageInfo packageInfo = null;
        String version = null;

        try
        {
            packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }

        if(packageInfo != null)
        {
            version = packageInfo.versionName;
        }

        return version;
    }

    /**
     * Compares only host and scheme, case-insensitively, with the configured event URL; port and
     * path are not checked. The same host reached over a different scheme gives false, and a URL
     * without a host gives false.
     */
    private boolean isEventHost(String url)
    {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(getString(R.string.Webview_Event));
        String targetHost = target.getHost();
        String baseHost = base.getHost();
        String targetScheme = target.getScheme();
        String baseScheme = base.getScheme();

        return targetHost != null && baseHost != null && targetHost.equalsIgnoreCase(baseHost)
                && targetScheme != null && baseScheme != null && targetScheme.equalsIgnoreCase(baseScheme);
    }

    /**
     * Steps back one page when WebView history allows it and otherwise does nothing, so the caller
     * must handle leaving the screen.
     */
    public void allowBackPress()
    {
        // '뒤로'버튼 처리(웹뷰내에서 뒤로가기 클릭시 웹뷰내에서 뒤로가기)
        if(webview.canGoBack())
        {
            webview.goBack();
        }

        Log.d("nh", "KEYCODE_BACK : " + webview.canGoBack());
    }

    @Override
    public void onDestroy()
    {
        // 일정 시간 후 UI 스레드에서 WebView 제거
        if(webview != null)
        {
            // The zoom-controls timeout is used only as the length of the delay before the WebView
            // is destroyed.
            long delay = ViewConfiguration.getZoomControlsTimeout();
            // 작업이 실행될 때는 프래그먼트가 액티비티에서 떨어진 뒤입니다
            final Activity activity = getActivity();
            Timer timer = new Timer();

            // The delayed task moves back to the UI thread through runOnUiThread, since WebView
            // methods must run on the thread that created the view.
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    if(activity != null)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                webview.destroy();
                                webview = null;
                            }
                        });
                    }
                    // Cancelling ends the Timer's background thread, which would otherwise stay
                    // alive after this single task.
                    timer.cancel();
                }
            }, delay);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        boolean result = false;

        // When history exists, both DOWN and UP of Back are consumed, but only UP navigates. One
        // press therefore goes back one step, and returning true on DOWN stops the default Back
        // action. With no history the method returns false and the activity handles the key.
        if(keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack())
        {
            // '뒤로'버튼 처리(웹뷰내에서 뒤로가기 클릭시 웹뷰내에서 뒤로가기)
            if(event.getAction() == KeyEvent.ACTION_UP)
            {
                webview.goBack();
            }

            Log.d("nh", "KEYCODE_BACK");

            result = true;
        }
        else
        {
            Log.d("nh", "onKey");
        }

        return result;
    }

    /**
     * Returning true from shouldOverrideUrlLoading tells the WebView that the app has handled the
     * URL. Returning false lets the WebView load it itself.
     */
    class WebClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.d("nh", "shouldOverrideUrlLoading");
            boolean bReturn = false;

            if(url.startsWith("intent:"))
            {
                try
                {
                    // The intent: URI becomes an Intent. If no activity resolves it but it names a
                    // package, a market search for that package opens instead.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                    if(getActivity().getPackageManager().resolveActivity(intent, 0) == null)
                    {
                        String packageName = intent.getPackage();
                        if(packageName != null)
                        {
                            Uri uri = Uri.parse("market://search?q=pname:" + packageName);
                            Intent intentMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intentMarket);
                            return true;
                        }
                    }

                    // When the intent carries a data URI, that URI is opened with ACTION_VIEW
                    // rather than the parsed intent itself. Without a data URI, false is returned
                    // and the WebView handles the URL.
                    if(intent.getDataString() == null)
                    {
                        return false;
                    }
                    Uri uri = Uri.parse(intent.getDataString());
                    Intent intentUri = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentUri);

                    bReturn = true;
                }
                catch(ActivityNotFoundException e)
                {
                    // Both caught exceptions leave bReturn false, so the WebView gets the URL
                    // back.
                    Log.d("nh", "ActivityNotFoundException : " + e.toString());
                }
                catch(URISyntaxException e)
                {
                    Log.d("nh", "URISyntaxException : " + e.toString());
                }
            }
            else if(url.startsWith("tvcast:"))
            {
                try
                {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                    // getQueryParameter already decodes once, so URLDecoder decodes a second time.
                    // For example, "%2520" becomes "%20" and then a space before PlayerActivity
                    // receives it.
                    intent.putExtra("url", URLDecoder.decode(uri.getQueryParameter("url"), "utf-8"));
                    startActivity(intent);

                    return true;
                }
                catch(UnsupportedEncodingException e1)
                {
                }
            }
            else
            {
                // Any other URL is reloaded through view.loadUrl with headers and true is
                // returned, which keeps the WebView from loading the same URL again without them.
                String tokenType = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
                String accessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
                String userCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
                String email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");
                Map<String, String> extraHeaders = new HashMap<String, String>();

                String lan = Language.getLanguage(getContext()).toUpperCase();

                if(lan.equals("KO") || lan.equals("KO_KR"))
                {
                    lan = "ko";
                }
                else if(lan.toUpperCase().equals("ZH") || lan.toUpperCase().equals("ZH_CN") || lan.toUpperCase().equals("ZH_HK") || lan.toUpperCase().equals("ZH_SG") || lan.toUpperCase().equals("ZH_TW"))
                {
                    lan = "zh";
                }
                else
                {
                    lan = "en";
                }

                extraHeaders.put("Version", getAppVersion());
                extraHeaders.put("Accept-Language", lan);

                // Version and Accept-Language go to every host, but credentials and user details
                // are added only when the target matches the event host.
                if(isEventHost(url))
                {
                    if(!"".equals(accessToken))
                    {
                        extraHeaders.put("Authorization", tokenType + " " +  accessToken);
                    }

                    if(!"".equals(userCode))
                    {
                        extraHeaders.put("UserCode", userCode);

                    }

                    if(!"".equals(email))
                    {
                        extraHeaders.put("Email", email);
                    }
                }

                view.loadUrl(url, extraHeaders);

                bReturn = true;
            }

            return bReturn;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            // Hides the indicator started in onActivityCreated or by onProgressChanged.
            progress.setEndProgress();
        }

        /**
         * SSL Error
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            super.onReceivedSslError(view, handler, error);
            // Any certificate error aborts the load, and this callback never offers a way to
            // proceed.
            handler.cancel();// SSL Error 뜰시 페이지 로드 중단
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Each listed code first clears the page with about:blank and then shows a short
            // inline UTF-8 notice. Codes not listed keep whatever the WebView shows by default.
            switch(errorCode)
            {
            case WebViewClient.ERROR_AUTHENTICATION:               // 서버에서 사용자 인증 실패
            case WebViewClient.ERROR_BAD_URL:                      // 잘못된 URL
            case WebViewClient.ERROR_CONNECT:                      // 서버로 연결 실패
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:         // SSL handshake 수행 실패
            case WebViewClient.ERROR_FILE:                         // 일반 파일 오류
            case WebViewClient.ERROR_FILE_NOT_FOUND:               // 파일을 찾을 수 없습니다
            case WebViewClient.ERROR_HOST_LOOKUP:                  // 서버 또는 프록시 호스트 이름 조회 실패
            case WebViewClient.ERROR_IO:                           // 서버에서 읽거나 서버로 쓰기 실패
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:         // 프록시에서 사용자 인증 실패
            case WebViewClient.ERROR_REDIRECT_LOOP:                // 너무 많은 리디렉션
            case WebViewClient.ERROR_TIMEOUT:                      // 연결 시간 초과
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:            // 페이지 로드중 너무 많은 요청 발생
            case WebViewClient.ERROR_UNKNOWN:                      // 일반 오류
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:      // 지원되지 않는 인증 체계
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:           // URI가 지원되지 않는 방식
                // 빈 페이지 로드 후 오류 안내 페이지 표시
                view.loadUrl("about:blank");
                view.loadData("<html><head><meta name='viewport' content='width=device-width, initial-scale=1'><meta charset='utf-8'></head><body><p style = 'margin-top:50%;width:100%' align = 'center'>네트워크가 불안정하여 서버에 연결할 수 없습니다.</p></body></html>",
                            "text/html; charset=utf-8",
                            "utf-8");
                break;
                default:
                    break;
            }
        }
    }

    class WebChromeClients extends WebChromeClient
    {
        /**
         * 로딩 진행률에 따라 프로그레스 표시
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Any value below 100 shows the indicator again, so each new navigation restarts it
            // and completion hides it.
            if(newProgress == 100)
            {
                progress.setEndProgress();
            }
            else
            {
                progress.setStartProgress();
            }
        }
    }

    // JavaScriptInterface
    public class AndroidBridge
    {
        @JavascriptInterface
        public void callAndroid(final String code, final String json)
        {
            // must be called on UI thread
            handler.post(new Runnable()
            {
                public void run()
                {
                    // 이벤트 페이지의 호스트만 브리지를 씁니다
                    if(!isEventHost(webview.getUrl()))
                    {
                        return;
                    }

                    // "Browser" expects JSON with a "URL" key and opens it with ACTION_VIEW in
                    // another app, without checking the target's host. Parse errors and a missing
                    // handler app are only printed.
                    if(code.equals("Browser"))
                    {
                        try
                        {
                            JSONObject data = new JSONObject(json);
                            String url = data.getString("URL");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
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
                            JSONObject data = new JSONObject(json);
                            String url = data.getString("URL");
                            String title = data.getString("Title");

                            // 새 화면은 사용자 헤더를 보내므로 이벤트 호스트만 엽니다
                            if(!isEventHost(url))
                            {
                                return;
                            }

                            // ActivityWeb receives the URL and title under the same key names that
                            // the JSON uses.
                            Intent intent = new Intent(getActivity(), ActivityWeb.class);
                            intent.putExtra("URL", url);
                            intent.putExtra("Title", title);
                            startActivity(intent);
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
}
