/*
 * Shows one news tab as a WebView, built in code inside the inflated frame, which loads a
 * tab-specific page with request headers made from stored login values, the app version and the
 * device language. The tab index comes from the arguments bundle written by newInstance, and a
 * requested URL comes from the static move_url. That URL is loaded only when it contains the tab's
 * base address and its host is one of the four service hosts; otherwise the tab's base page loads.
 * WebClient hands intent: and tvcast: links to other activities, and reloads any other link itself
 * with headers, adding credentials only for service hosts. Pages on those hosts can call back
 * through the AJInterface bridge, whose work is moved to the handler's thread.
 */
package com.ixnevik.GoldenDiskAwards2016.News;

import android.annotation.SuppressLint;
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
 * onKey runs only once this fragment is set as some view's key listener; it then lets a back press
 * walk the WebView history.
 */
public class FragmentChiledView extends Fragment implements View.OnKeyListener {
    private FrameLayout layoutFrameView = null;
    private CustomProgress progress = null;
    private Listener listener = null;
    private WebView webview = null;
    private SharedPreferences pref = null;

    /**
     * Bundle key for the tab index, written by newInstance and read in onActivityCreated.
     */
    private static final String ARG_POSITION = "position";
    // Shared by all tabs; set through the String constructor
    private static String move_url = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; the bridge posts to it so
     * its work runs there and not on the JavaScript calling thread.
     */
    private final Handler handler = new Handler();

    /**
     * Expected range 0 to 3; any other value matches no switch case, so no page is loaded.
     */
    private int position = 0;

    /**
     * Framework constructor, also used by newInstance; it leaves move_url as it is.
     */
    public FragmentChiledView() {}

    /**
     * Writes the static, so the URL passed to the most recently constructed instance applies to
     * every tab that loads afterwards, and passing null clears it for all of them.
     */
    @SuppressLint("ValidFragment")
    public FragmentChiledView(String url) {
        move_url = url;
    }

    // newInstance constructor for creating fragment with arguments
    public static FragmentChiledView newInstance(int position) {
        // Only the position goes into the bundle; the requested URL reaches the tab through the
        // static field instead.
        FragmentChiledView f = new FragmentChiledView();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_new_view,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is non-null here because onCreateView has already returned the inflated layout.
        layoutFrameView = (FrameLayout)getView().findViewById(R.id.layoutFrameView);
        webview = new WebView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(params);
        layoutFrameView.addView(webview);

        webview.setWebViewClient(new WebClient());
        webview.setWebChromeClient(new WebChromeClients());
        webview.setHorizontalScrollBarEnabled(false);//가로 스크롤바 활성화 비활성화
        webview.setVerticalScrollBarEnabled(true);//세로 스크롤바 활성화 비활성화

        webview.getSettings().setJavaScriptEnabled(true);   //자바 스크립트 허용
        webview.getSettings().setUseWideViewPort(true);//웹페이지가 기기의 화면사이즈에 맞게 표시.
        // Together with the wide viewport and overview mode, a scale of 1 makes the page start
        // zoomed out to fit the screen width.
        webview.setInitialScale(1);
        webview.getSettings().setLoadWithOverviewMode(true);

        // Every load is fetched from the network rather than from the cache.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Applies only to pages that declare no charset of their own.
        webview.getSettings().setDefaultTextEncodingName("euc-kr");
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setLoadsImagesAutomatically(true);

        {
            String userAgent = webview.getSettings().getUserAgentString();
            // Appends language, an app marker and the package name, separated by semicolons, so
            // the server can tell requests made from this app apart from browser requests.
            webview.getSettings().setUserAgentString(userAgent + ";" + Language.getLanguage(getActivity()) + ";" + "AndroidAPP;package(" + getContext().getPackageName() + ")");
        }

        // Page script reaches AndroidBridge under this name; the bridge checks the page host
        // before it acts.
        webview.addJavascriptInterface(new AndroidBridge(), "AJInterface");

        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setBackgroundColor(Color.TRANSPARENT);

        pref = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING),Context.MODE_PRIVATE );
        progress = new CustomProgress(getActivity());
        listener = new Listener(getActivity());

        // The first three characters of the release are parsed: "4.4.2" gives 4.4 and turns on
        // software rendering, "5.1" gives 5.1 and is skipped, and "10" is too short to be checked;
        // a prefix that does not parse is logged.
        if (!Build.VERSION.RELEASE.equals("2.3.6") && Build.VERSION.RELEASE.length() >= 3) {
            String STR_Build_Version = Build.VERSION.RELEASE.substring(0, 3);
            try {
                double version = Double.parseDouble(STR_Build_Version);
                if (version >= 3.0 && version < 5.0) {
                    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (NumberFormatException e) {
                Log.d("nh", "NumberFormatException : " + e.toString());
            }
        }

        // Needs the bundle set by newInstance; getArguments returns null for a fragment made only
        // through a constructor.
        position = getArguments().getInt(ARG_POSITION);

        // The spinner stays up until onPageFinished or a progress of 100 hides it.
        progress.setStartProgress();

        // 토큰타입, 액세스토큰 정보
        String STR_TokenType = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
        String STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
        String STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        String STR_Email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");

        // These headers serve only the first load; links followed later rebuild them in WebClient
        // from the current stored values.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // Maps the locale to one of three codes, for example "ko_KR" to "ko", "zh_TW" to "zh", and
        // "ja" or any other locale to "en".
        String STR_Language = Language.getLanguage(getContext()).toUpperCase();
        if(STR_Language.equals("KO") || STR_Language.equals("KO_KR")) {
            STR_Language = "ko";
        } else if(STR_Language.toUpperCase().equals("ZH") || STR_Language.toUpperCase().equals("ZH_CN")
                || STR_Language.toUpperCase().equals("ZH_HK") || STR_Language.toUpperCase().equals("ZH_SG")
                || STR_Language.toUpperCase().equals("ZH_TW")) {
            STR_Language = "zh";
        } else {
            STR_Language = "en";
        }
        // getAppVersion can return null, which HashMap stores as a value.
        extraHeaders.put("Version", getAppVersion());
        extraHeaders.put("Accept-Language", STR_Language);
        // Sent only when a token is stored; the type and token are joined by a space, so type
        // "Bearer" and token "abc" give "Bearer abc".
        if(!"".equals(STR_AccessToken)) {
            extraHeaders.put("Authorization", STR_TokenType + " " + STR_AccessToken);
        }

        if(!"".equals(STR_UserCode)) {
            extraHeaders.put("UserCode", STR_UserCode);
        }

        if(!"".equals(STR_Email)) {
            extraHeaders.put("Email", STR_Email);
        }
        // Load the requested URL only if it belongs to this tab
        switch(position) {
            case 0://방영일지
                if(move_url != null) {
                    // The base address is used as a regular expression between .* wildcards, so
                    // for ordinary URLs this means "contains the base address", with a dot in it
                    // matching any character.
                    if(move_url.matches(".*"+getString(R.string.Webview_Tvcast)+".*") && isServiceHost(move_url)) {
                        webview.loadUrl(move_url, extraHeaders);
                    } else {
                        webview.loadUrl(getString(R.string.Webview_Tvcast),extraHeaders);
                    }
                } else {
                    webview.loadUrl(getString(R.string.Webview_Tvcast),extraHeaders);
                }
                break;

            // Tabs 1 to 3 follow the same rule as tab 0, each with its own base address.
            case 1:
                if(move_url != null) {
                    if(move_url.matches(".*"+getString(R.string.Webview_Notice)+".*") && isServiceHost(move_url)) {
                        webview.loadUrl(move_url, extraHeaders);
                    } else {
                        webview.loadUrl(getString(R.string.Webview_Notice),extraHeaders);
                    }
                } else {
                    webview.loadUrl(getString(R.string.Webview_Notice),extraHeaders);
                }
                break;

            case 2:
                if(move_url != null) {
                    if(move_url.matches(".*"+getString(R.string.Webview_News)+".*") && isServiceHost(move_url)) {
                        webview.loadUrl(move_url, extraHeaders);
                    } else {
                        webview.loadUrl(getString(R.string.Webview_News),extraHeaders);
                    }
                } else {
                    webview.loadUrl(getString(R.string.Webview_News),extraHeaders);
                }
                break;

            case 3://이벤트
                if(move_url != null) {
                    if(move_url.matches(".*"+getString(R.string.Webview_Event)+".*") && isServiceHost(move_url)) {
                        webview.loadUrl(move_url, extraHeaders);
                    } else {
                        webview.loadUrl(getString(R.string.Webview_Event),extraHeaders);
                    }
                } else {
                    webview.loadUrl(getString(R.string.Webview_Event),extraHeaders);
                }
                break;
        }
    }

    /**
     * A direct loadUrl does not pass through shouldOverrideUrlLoading, so this load carries none
     * of the custom headers; webview exists only between onActivityCreated and the delayed
     * destroy.
     */
    public void setPageMove(String url) {
        webview.loadUrl(url);
    }

    private boolean isServiceHost(String url) {
        // Only the host is compared, ignoring case, so http and https, any port and any path on a
        // base host all pass; a URL without a host, such as about:blank, fails.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        int[] ids = {R.string.Webview_Tvcast, R.string.Webview_Notice, R.string.Webview_News, R.string.Webview_Event};
        for (int id : ids) {
            if (host.equalsIgnoreCase(Uri.parse(getString(id)).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up versionName for this package on every call; it returns null if the lookup throws.
     */
    public String getAppVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) { }
        String STR_Version = packageInfo != null ? packageInfo.versionName : null;
        return STR_Version;
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (webview != null) {
            // The destroy is delayed by the zoom controls timeout and then run on the UI thread,
            // because the WebView must be used on that thread and the Timer task runs on its own
            // thread.
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            // the fragment has left its activity when the task runs
            final Activity activity = getActivity();
            // The activity reference is captured before the timer starts because getActivity may
            // return null by the time the task runs.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webview.destroy();
                                webview = null;
                            }
                        });
                    }
                    // Stops the timer's thread once its single task has run.
                    timer.cancel();
                }
            }, timeout);
        }
        super.onDestroy();
    }

    /**
     * Decides per link whether it leaves the WebView or is reloaded here with headers.
     */
    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("nh","url : " + url);
            Log.d("nh","shouldOverrideUrlLoading");
            // Parses the intent URI; when no activity handles it and it names a package, a store
            // search for that package opens, and otherwise only its data URI is reopened as a
            // plain VIEW intent.
            if (url.startsWith("intent:")) {
                try {
                    Intent it = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (getActivity().getPackageManager().resolveActivity(
                            it, 0) == null) {
                        String pkgName = it.getPackage();
                        if (pkgName != null) {
                            Uri uri = Uri.parse("market://search?q=pname:"
                                    + pkgName);
                            it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                            // 해당 플레이마켓 주소로 이동
                            return true;
                        }
                    }
                    // Without a data URI the link is returned to the WebView; when one exists, the
                    // component and extras of the parsed intent are dropped and only the data is
                    // passed on.
                    if (it.getDataString() == null) {
                        return false;
                    }
                    Uri uri = Uri.parse(it.getDataString());
                    it = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(it);
                    return true;
                } catch (ActivityNotFoundException ex) {
                    Log.d("nh", "ActivityNotFoundException : " + ex.toString());
                } catch (URISyntaxException e) {
                    Log.d("nh", "URISyntaxException : " + e.toString());
                }
                // Reached when opening the activity or parsing the URI failed; the exception is
                // only logged.
                return false;
            } else if (url.startsWith("tvcast:")) {
                try {
                    // The url query value is decoded once more after getQueryParameter's own
                    // decoding, then handed to PlayerActivity as the "url" extra.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                    intent.putExtra("url", URLDecoder.decode(uri.getQueryParameter("url"), "utf-8"));

                    startActivity(intent);
                    return true;
                } catch (UnsupportedEncodingException e) {
                    return false;
                }
            } else {
                // Stored values are read on each link, so a login made while browsing applies from
                // the next link on.
                String STR_TokenType = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
                String STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
                String STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
                String STR_Email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");
                Map<String, String> extraHeaders = new HashMap<String, String>();
                String STR_Language = Language.getLanguage(getContext()).toUpperCase();
                if(STR_Language.equals("KO") || STR_Language.equals("KO_KR")) {
                    STR_Language = "ko";
                } else if(STR_Language.toUpperCase().equals("ZH") || STR_Language.toUpperCase().equals("ZH_CN")
                        || STR_Language.toUpperCase().equals("ZH_HK") || STR_Language.toUpperCase().equals("ZH_SG")
                        || STR_Language.toUpperCase().equals("ZH_TW")) {
                    STR_Language = "zh";
                } else {
                    STR_Language = "en";
                }

                extraHeaders.put("Version", getAppVersion());
                extraHeaders.put("Accept-Language", STR_Language);

                // Credential headers go only to service hosts; Version and Accept-Language are
                // sent to every host.
                if (isServiceHost(url)) {
                    if(!"".equals(STR_AccessToken)) {
                        extraHeaders.put("Authorization", STR_TokenType + " " + STR_AccessToken);
                    }

                    if(!"".equals(STR_UserCode)) {
                        extraHeaders.put("UserCode", STR_UserCode);
                    }

                    if(!"".equals(STR_Email)) {
                        extraHeaders.put("Email", STR_Email);
                    }
                }

                // Loading the link here and returning true keeps every ordinary link inside this
                // WebView with the headers attached.
                view.loadUrl(url,extraHeaders);
                return true;
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hides the spinner shown in onActivityCreated and by onProgressChanged.
            progress.setEndProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Any certificate error stops the load.
            handler.cancel();
        }

        // page error 가 발생한경우 처리
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Every listed code gets the same replacement page; any other code is left to the
            // WebView's default handling.
            switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION: // 서버에서 사용자 인증 실패
                case WebViewClient.ERROR_BAD_URL: // 잘못된 URL
                case WebViewClient.ERROR_CONNECT: // 서버로 연결 실패
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: // SSL handshake 수행 실패
                case WebViewClient.ERROR_FILE: // 일반 파일 오류
                case WebViewClient.ERROR_FILE_NOT_FOUND: // URL 에 의해 참조되는 파일을 찾을 수 없습니다
                case WebViewClient.ERROR_HOST_LOOKUP: // 서버 또는 프록시 호스트 이름 조회 실패
                case WebViewClient.ERROR_IO: // 서버에서 읽거나 서버로 쓰기 실패
                case WebViewClient.ERROR_PROXY_AUTHENTICATION: // 프록시에서 사용자 인증 실패
                case WebViewClient.ERROR_REDIRECT_LOOP: // 너무 많은 리디렉션
                case WebViewClient.ERROR_TIMEOUT: // 연결 시간 초과
                case WebViewClient.ERROR_TOO_MANY_REQUESTS: // 페이지 로드중 너무 많은 요청 발생
                case WebViewClient.ERROR_UNKNOWN: // 일반 오류
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: // 지원되지 않는 인증 체계
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME: // URI가 지원되지 않는 방식
                    // The current page is cleared first, then replaced with a fixed, centred
                    // notice declared as UTF-8 in both the meta tag and the MIME type, so the
                    // euc-kr default does not apply to it.
                    view.loadUrl("about:blank");
                    view.loadData("<html>" + "<head>" + "<meta name='viewport' content='width=device-width, initial-scale=1'>" + "<meta charset='utf-8'>" + "</head>" + "<body>" + "<p style = 'margin-top:50%;width:100%' align = 'center'>네트워크가 불안정하여 서버에 연결할 수 없습니다.</p>" + "</body>" + "</html>", "text/html; charset=utf-8", "utf-8");
                    break;
            }
        }
    }

    class WebChromeClients extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, final int INT_Progress) {
            // Any value below 100 shows the spinner again, so it also reappears for later loads
            // and redirects.
            if(INT_Progress==100){
                progress.setEndProgress();
            }else{
                progress.setStartProgress();
            }
        }
    }

    /**
     * callAndroid is invoked on a WebView-owned thread, so it posts to the handler, where
     * webview.getUrl may be called.
     */
    public class AndroidBridge {
        @JavascriptInterface
        public void callAndroid(final String code, final String value) {
            // 핸들러를 통한 JavaScript 이벤트 반응
            handler.post(new Runnable() {
                public void run() {
                    // only the service's pages may use the bridge
                    if(!isServiceHost(webview.getUrl())) {
                        return;
                    }
                    // Value is JSON such as {"URL":"..."}; the URL opens in whichever app the
                    // system resolves for a VIEW intent, and a missing key or unhandled URL is
                    // only printed.
                    if(code.equals("Browser")) {
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            String STR_URL = jsonObject.getString("URL");

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STR_URL));
                            startActivity(intent);
                        } catch (JSONException | ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if(code.equals("NewDepth")) {
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            String STR_URL = jsonObject.getString("URL");
                            String STR_Title = jsonObject.getString("Title");

                            // the new screen sends the user's headers to its URL, so only to the service's hosts
                            if(!isServiceHost(STR_URL)) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), ActivityWeb.class);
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

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both the down and up events are consumed while history exists, but only the up event
        // goes back, so one press moves back one page; with no history the key passes to the
        // activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack())
        {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                webview.goBack();
            }
            Log.d("nh","KEYCODE_BACK");
            return true;
        }
        return false;
    }

}
