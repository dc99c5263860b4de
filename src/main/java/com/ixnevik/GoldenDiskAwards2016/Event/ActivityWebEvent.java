/*
 * Shows a web event page in two stacked WebViews and attaches the user's stored credentials only
 * to requests for the host the page first opened on. The first view loads the page given by the
 * intent. Pages in either view call back through a JavaScript bridge, which can open a browser,
 * open another copy of this screen, load a social "like" URL into the hidden second view, or store
 * data to load there later. When a social login page finishes loading, the second view comes to
 * the front. When a page on the social site finishes, the first view comes back, and result URLs
 * are passed to the first view's ProcResult function.
 */
package com.ixnevik.GoldenDiskAwards2016.Event;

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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.BaseActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWebEvent extends BaseActivity {

    /**
     * Started in onCreate and on each intercepted navigation, and ended in onPageFinished.
     */
    private CustomProgress  progress = null;
    private Listener listener = null;

    private FrameLayout layoutFrameView = null;
    /**
     * Main view; it holds the event page, takes the back key and receives the ProcResult calls.
     */
    private WebView webviewV = null;     //웹뷰1
    /**
     * Hidden second view for social like and login pages; it is shown only while a login page is
     * loaded in it.
     */
    private WebView webviewH = null;     //웹뷰2

    private SharedPreferences pref = null;  //환경 설정 저장소
    /**
     * Created with the activity, so posted bridge calls run on the main thread, where WebView
     * methods must be called.
     */
    private final Handler handler = new Handler();

    /**
     * Like URL sent by the page through SocialLike; passed back to the page's ProcResult with the
     * like result.
     */
    private String STR_LikeUrl = null;
    /**
     * URL stored by CallLike; it is loaded into the second view when the first view comes back to
     * the front.
     */
    private String STR_LikeData = null;
    /**
     * Set on each setWebviewAttribute call, so it holds the agent built for the second view;
     * SocialLike uses it to undo the desktop agent.
     */
    private String DefaultUserAgent = null;
    /**
     * Host of the starting URL; isBaseHost compares against it and returns false for everything
     * while it is null.
     */
    private String STR_BaseHost = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_event);

        layoutFrameView = (FrameLayout)findViewById(R.id.layoutFrameView); //웹뷰 컨테이너
        webviewV = new WebView(this); //웹뷰1
        webviewH = new WebView(this); //웹뷰2

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webviewV.setLayoutParams(params);
        webviewH.setLayoutParams(params);
        layoutFrameView.addView(webviewV);
        layoutFrameView.addView(webviewH);

        setWebviewAttribute(webviewV);
        setWebviewAttribute(webviewH);

        // Both views fill the same frame, so only visibility and z-order decide which one the user
        // sees.
        webviewH.setVisibility(View.INVISIBLE);
        webviewV.bringToFront();

        progress = new CustomProgress(this);
        listener = new Listener(this);

        //환경 설정 가져오기
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING),MODE_PRIVATE);

        //안드로이드 3.x ~ 4.x 에서는 소프트웨어 레이어로 렌더링
        if (!Build.VERSION.RELEASE.equals("2.3.6")) {
            // Takes the first three characters of the release string, e.g. "4.4.2" gives "4.4",
            // which parses to 4.4 and turns on software rendering for the first view only. A
            // two-character release such as "10" skips the check.
            if (Build.VERSION.RELEASE.length() >= 3) {
                String STR_Build_Version = Build.VERSION.RELEASE.substring(0, 3);
                double version = Double.parseDouble(STR_Build_Version);
                if (version >= 3.0 && version < 5.0) {
                    webviewV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
        }

        progress.setStartProgress();

        //엑티비티 정보 가져오기
        String STR_URL = getIntent().getStringExtra("URL"); //URL 정보
        String STR_Title = getIntent().getStringExtra("Title"); //타이틀
        setActivityTitle(STR_Title);
        // Must be set before the first load, because the navigation and bridge callbacks check
        // every URL against this host.
        STR_BaseHost = (STR_URL != null) ? Uri.parse(STR_URL).getHost() : null;

        //토큰 정보 가져오기
        String STR_TokenType = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE),"");
        String STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN),"");
        String STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE),"");
        String STR_Email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS),"");

        Map<String,String> extraHeaders = new HashMap<String, String>();

        //언어 구분하기
        String STR_Language = Language.getLanguage(getBaseContext()).toUpperCase();
        // The language is uppercased first, so "ko_kr" matches here and becomes "ko". Any language
        // other than Korean or the listed Chinese codes is sent as "en".
        if(STR_Language.equals("KO") || STR_Language.equals("KO_KR")){ //한국어
            STR_Language = "ko";
        }else if(STR_Language.toUpperCase().equals("ZH") || STR_Language.toUpperCase().equals("ZH_CN") || STR_Language.toUpperCase().equals("ZH_HK") || STR_Language.toUpperCase().equals("ZH_SG") || STR_Language.toUpperCase().equals("ZH_TW") ){ //중국어
            STR_Language = "zh";
        }else{
            STR_Language = "en";
        }

        extraHeaders.put("Version",getAppVersion()); //버전 넣기

        extraHeaders.put("Accept-Language",STR_Language);

        // The first load sends credentials without a host check, since this URL defines the base
        // host.
        if(!"".equals(STR_AccessToken)) {
            extraHeaders.put("Authorization", STR_TokenType + " " + STR_AccessToken);
        }

        if(!"".equals(STR_UserCode)){
            extraHeaders.put("UserCode",STR_UserCode);
        }

        if(!"".equals(STR_Email)){
            extraHeaders.put("Email",STR_Email);
        }

        webviewV.loadUrl(STR_URL, extraHeaders);


    }

    //Webview 세팅
    private void setWebviewAttribute(WebView webview){
        //Client 설정
        webview.setWebViewClient(new WebClient());
        webview.setWebChromeClient(new WebChromeClients());

        webview.setHorizontalScrollBarEnabled(false); //가로 스크롤 표시 안함
        webview.setVerticalScrollBarEnabled(true); //세로 스크롤 표시

        webview.getSettings().setJavaScriptEnabled(true); //자바스크립트 활성화

        webview.getSettings().setUseWideViewPort(true); //viewport html 사용
        webview.setInitialScale(1); //안드로이드 자동 사이즈
        webview.getSettings().setLoadWithOverviewMode(true); //viewport 거리 설정

        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //캐싱사용안함

        webview.getSettings().setPluginState(WebSettings.PluginState.ON); //플러그인 사용

        webview.getSettings().setDefaultTextEncodingName("euc-kr"); //한글 인코팅
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); //렌더링 높이기

        webview.getSettings().setLoadsImagesAutomatically(true); //이미지 자동 로딩

        String userAgent = webview.getSettings().getUserAgentString();
        // Appends the language, an app marker and the package name to the stock agent so pages can
        // tell they run inside this app.
        DefaultUserAgent = userAgent + ";" + Language.getLanguage(this) + ";AndroidAPP;package(" + getPackageName() + ")";
        webview.getSettings().setUserAgentString(DefaultUserAgent);

        // Each view gets its own bridge, so callAndroid can check the URL of the view that called
        // it.
        webview.addJavascriptInterface(new AndroidBridge(webview),"AJInterface");

        //스크롤바 속성
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setBackgroundColor(Color.TRANSPARENT); //배경색 - 투명


    }

    //Webview 클라이언트
    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progress.setStartProgress();  //프로그래스바 시작
            //토큰 정보 가져오기
            String STR_TokenType = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE),"");
            String STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN),"");
            String STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE),"");
            String STR_Email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");

            Map<String, String> extraHeaders = new HashMap<String, String>();

            //언어 구분하기
            String STR_Language = Language.getLanguage(getBaseContext()).toUpperCase();
            if (STR_Language.equals("KO") || STR_Language.equals("KO_KR")) { //한국어
                STR_Language = "ko";
            } else if (STR_Language.toUpperCase().equals("ZH") || STR_Language.toUpperCase().equals("ZH_CN") || STR_Language.toUpperCase().equals("ZH_HK") || STR_Language.toUpperCase().equals("ZH_SG") || STR_Language.toUpperCase().equals("ZH_TW")) { //중국어
                STR_Language = "zh";
            } else {
                STR_Language = "en";
            }

            extraHeaders.put("Version", getAppVersion()); //버전 넣기

            extraHeaders.put("Accept-Language", STR_Language);

            if (isBaseHost(url)) {
                if (!"".equals(STR_AccessToken)) {
                    extraHeaders.put("Authorization", STR_TokenType + " " + STR_AccessToken);
                }

                if (!"".equals(STR_UserCode)) {
                    extraHeaders.put("UserCode", STR_UserCode);
                }

                if (!"".equals(STR_Email)) {
                    extraHeaders.put("Email", STR_Email);
                }
            }

            view.loadUrl(url, extraHeaders); //페이지 이동(url)

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("nh","onPageFinished. url : " + url);
            if(url.equals("snslib://Liked") || url.equals("snslib://UnLiked") || url.equals("snslib://Error")){
                webviewV.loadUrl("javascript:ProcResult('"+STR_LikeUrl+"','"+url+"')");
            }else if(url.startsWith("https://m.facebook.com/checkpoint") || url.startsWith("https://www.facebook.com/checkpoint")){
                webviewV.loadUrl("javascript:ProcResult('"+url+"','snslib://Check')");
            }

            // Login pages bring the second view to the front so the user can sign in. Any other
            // page on the same sites returns to the first view and, if CallLike stored data, loads
            // it into the second view.
            if(url.startsWith("https://m.facebook.com/login") || url.startsWith("https://story.kakao.com/s/login")){
                webviewH.setVisibility(View.VISIBLE);
                webviewV.setVisibility(View.INVISIBLE);
                webviewH.bringToFront();
            }else if(url.startsWith("https://m.facebook.com/") || url.startsWith("https://story.kakao.com/")){
                webviewV.setVisibility(View.VISIBLE);
                webviewH.setVisibility(View.INVISIBLE);
                webviewV.bringToFront();
                if(STR_LikeData != null){
                    webviewH.loadUrl(STR_LikeData);
                }
            }
            progress.setEndProgress();
        }

        //SSL 인증서 오류 리스너 - 연결 취소
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load, so pages with invalid certificates never
            // show.
            super.onReceivedSslError(view, handler, error);
            handler.cancel();
        }

        //오류가 발생하였을 때 처리
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if(!failingUrl.startsWith("snslib://")) {
                switch (errorCode) {
                    case ERROR_AUTHENTICATION:               // 서버에서 사용자 인증 실패
                    case ERROR_BAD_URL:                           // 잘못된 URL
                    case ERROR_CONNECT:                          // 서버로 연결 실패
                    case ERROR_FAILED_SSL_HANDSHAKE:          // SSL handshake 수행 실패
                    case ERROR_FILE:                                  // 일반 파일 오류
                    case ERROR_FILE_NOT_FOUND:                 // 파일을 찾을 수 없습니다
                    case ERROR_HOST_LOOKUP:           // 서버 또는 프록시 호스트 이름 조회 실패
                    case ERROR_IO:                          // 서버에서 읽거나 서버로 쓰기 실패
                    case ERROR_PROXY_AUTHENTICATION:   // 프록시에서 사용자 인증 실패
                    case ERROR_REDIRECT_LOOP:              // 너무 많은 리디렉션
                    case ERROR_TIMEOUT:                           // 연결 시간 초과
                    case ERROR_TOO_MANY_REQUESTS:          // 페이지 로드중 너무 많은 요청 발생
                    case ERROR_UNKNOWN:                            // 일반 오류
                    case ERROR_UNSUPPORTED_AUTH_SCHEME:   // 지원되지 않는 인증 체계
                    case ERROR_UNSUPPORTED_SCHEME:   // URI가 지원되지 않는 체계임
                        // Clears the page first, then shows a notice centered in the view saying
                        // the network is unstable and the server cannot be reached.
                        view.loadUrl("about:blank");
                        view.loadData("<html><head><meta name='viewport' content='width=device-width, initial-scale=1'><meta charset='utf-8'></head><body><p style = 'margin-top:50%;width:100%' align = 'center'>네트워크가 불안정하여 서버에 연결할 수 없습니다.</p></body></html>", "text/html; charset=utf-8", "utf-8");
                        break;
                }
            }
        }
    }

    //Webview 크롬 클라이언트
    class WebChromeClients extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int INT_Progress) {
            Log.d("nh","INT_Progress : " + INT_Progress);
        }
    }

    //웹브라우저 인터페이스
    public class AndroidBridge{
        private final WebView webview; //인터페이스를 둔 웹뷰

        AndroidBridge(WebView webview){
            this.webview = webview;
        }

        @JavascriptInterface
        public void callAndroid(final String code, final String value){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //처음 연 페이지의 호스트를 보여줄 때만 처리
                    if(!isBaseHost(webview.getUrl())){
                        return;
                    }
                    if(code.equals("Browser")){
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            String STR_URL = jsonObject.getString("URL");
                            // Opens the URL outside the app; if no app can handle it, the
                            // exception is caught and nothing opens.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STR_URL));
                            startActivity(intent);

                        } catch (JSONException | ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }else if(code.equals("NewDepth")){
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            String STR_URL = jsonObject.getString("URL");
                            String STR_Title = jsonObject.getString("Title");

                            //새 화면은 사용자 헤더를 보내므로 같은 호스트만 엽니다
                            if(!isBaseHost(STR_URL)){
                                return;
                            }
                            Intent intent = new Intent(ActivityWebEvent.this, ActivityWebEvent.class);
                            intent.putExtra("URL",STR_URL);
                            intent.putExtra("Title",STR_Title);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if(code.equals("SocialLike")){
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            STR_LikeUrl = jsonObject.getString("url");

                            //story.kakao.com 은 강제로 PC 브라우저로 속입니다.
                            Log.d("nh",STR_LikeUrl);
                            // A URL containing "story.kakao.com" is loaded with a fixed desktop
                            // browser agent; any other like URL restores DefaultUserAgent. This
                            // matters because the second view keeps whichever agent it was last
                            // given.
                            if(STR_LikeUrl.indexOf("story.kakao.com") >= 0){
                                Log.d("nh","story.kakao.com : PC");
                                webviewH.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64; rv:49.0) Gecko/20100101 Firefox/49.0");
                            }else{
                                Log.d("nh","not story.kakao.com : MOBILE");
                                webviewH.getSettings().setUserAgentString(DefaultUserAgent);
                            }

                            webviewH.loadUrl(STR_LikeUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if(code.equals("CallLike")){
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            // Only stored here; onPageFinished loads it later.
                            STR_LikeData = jsonObject.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    //엑티비티 타이틀 설정
    public void setActivityTitle(String title){
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        TextView txtActionbarTitle = (TextView) mCustomView.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnActionbarHome = (LinearLayout) mCustomView.findViewById(R.id.btnActionbarHome);
        View btnActionbarHome01 = mCustomView.findViewById(R.id.btnActionbarHome01);

        txtActionbarTitle.setText(title); //앱 제목

        btnActionbarHome.setVisibility(View.VISIBLE);

        //실제 Color
        int colorTitleText = 0;

        // From Android M the theme-aware color lookup is used; older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorTitleText = getResources().getColor(R.color.title_text, getTheme());
        }else{
            colorTitleText = getResources().getColor(R.color.title_text);
        }
        btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);



        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //커스텀 타이틀 사용
        txtActionbarTitle.setTextColor(colorTitleText); //타이틀 색변경
        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        getSupportActionBar().setBackgroundDrawable(background); //배경 색변경
        // Must come before getParent below, because the custom view has no parent until it is
        // attached. The cast assumes the support action bar is backed by a Toolbar.
        getSupportActionBar().setCustomView(mCustomView, layout); //커스텀 타이틀 설정


        getSupportActionBar().setElevation(0f);

        //좌우여백 0으로 설정
        Toolbar parent =(Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0,0);

        btnActionbarHome01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //처음 연 페이지와 같은 호스트인지 확인
    private boolean isBaseHost(String url) {
        // A null URL or base host counts as a different host, so no credentials or bridge actions
        // are allowed.
        if (STR_BaseHost == null || url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // Compares only host names, ignoring case; the scheme, port and path are not checked.
        return host != null && host.equalsIgnoreCase(STR_BaseHost);
    }

    //앱 버전 가져오기
    public String getAppVersion() {

        // Returns null if the package info cannot be found, and that null goes into the Version
        // header.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (packageInfo != null) ? packageInfo.versionName : null;
    }

    @Override
    public void onBackPressed() {
        // Only the first view's history is used; pages visited in the second view are not stepped
        // back through.
        if (webviewV.canGoBack()) { //백 히스토리가 있을경우 히스토리 백
            webviewV.goBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (webviewV != null) {
            // Each view is destroyed after the zoom-controls timeout, on the UI thread. Each view
            // then has its field cleared, which is why both blocks check for null first.
            long timeout = ViewConfiguration.getZoomControlsTimeout();

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webviewV.destroy();
                            webviewV = null;
                        }
                    });
                }
            }, timeout);
        }

        if (webviewH != null) {
            long timeout = ViewConfiguration.getZoomControlsTimeout();

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webviewH.destroy();
                            webviewH = null;
                        }
                    });
                }
            }, timeout);
        }

        super.onDestroy();
    }
}
