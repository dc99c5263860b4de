/*
 * Shows a web page or video, given by the "url" intent extra, in a WebView that is added to the
 * non-video layout, with a chrome client that moves full-screen video into the separate video
 * layout. When that client toggles full screen, the window's fullscreen and keep-screen-on flags
 * follow it. Link clicks go through an inner WebViewClient that hands "intent:" links to other
 * apps or to a market search, opens "tvcast:" links in a new instance of this activity, and loads
 * every other link in place. Back presses go to the chrome client first, then to WebView history,
 * and the WebView is destroyed on the UI thread a short delay after the activity is destroyed.
 */
package com.ixnevik.GoldenDiskAwards2016.News;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.R;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends Activity {

    /**
     * Created in onCreate with both layouts and the WebView; onBackPressed asks it first, so it
     * must exist before any back press reaches this activity.
     */
    private VideoEnabledWebChromeClient webChromeClient;
    /**
     * Set to null only by the delayed destroy task in onDestroy, which is why the lifecycle
     * methods check it for null.
     */
    private VideoEnabledWebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        webView = new VideoEnabledWebView(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        // Initialize the VideoEnabledWebChromeClient and set event handlers
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        // Inflated without a parent; the chrome client receives it and decides where it is shown.
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
            // Empty override, so page load progress drives no UI in this screen.
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

        };

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {

            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Switch the window's fullscreen and keep-screen-on flags with the video state.

                if (fullscreen) {
                    final WindowManager.LayoutParams attrs = getWindow().getAttributes();

                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    final WindowManager.LayoutParams attrs = getWindow().getAttributes();

                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });

        ((RelativeLayout) nonVideoLayout).addView(webView);

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new InsideWebViewClient());

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // Scale 1 together with wide viewport and overview mode makes the page open zoomed out to
        // fit its whole width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setDefaultTextEncodingName("euc-kr");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLoadsImagesAutomatically(true);

        String USERAGENT = webView.getSettings().getUserAgentString();
        // Appends language, an app marker and the package name to the default agent, giving for
        // example "<default agent>;<language>;AndroidAPP;package(<package name>)".
        webView.getSettings().setUserAgentString(USERAGENT + ";" + Language.getLanguage(this) +";AndroidAPP;package(" + this.getPackageName() + ")");

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Transparent background, so the layout behind shows until the page paints.
        webView.setBackgroundColor(0x00000000);

        // 어느 안드로이드 버젼이든 비디오가 나오게 하기위해.
        // 버젼별 업그레이드 되면서 변경되는 타입들이라 4.4 까지만 해당 기능적용, 5.0 이상부터는 없어도 아래 로직만 있어도 잘됨
        if (!Build.VERSION.RELEASE.equals("2.3.6")) {
            // Takes the first three characters as a number: "4.4.2" gives 4.4, which falls in
            // [3.0, 5.0) and switches to software rendering; "5.1.1" gives 5.1 and keeps the
            // default; a two-character release such as "10" is skipped by the length check.
            if (Build.VERSION.RELEASE.length() >= 3) {
                String STR_Build_Version = Build.VERSION.RELEASE.substring(0, 3);
                final double DB_STR_Build_Version = Double.parseDouble(STR_Build_Version);
                if (DB_STR_Build_Version >= 3.0 && DB_STR_Build_Version < 5.0) {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

            }
        }

        // The caller must supply this extra; tvcast links below launch this activity with it.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);

    }

    @Override
    public void onDestroy() {
        if (webView != null){
            // Destruction waits for the zoom controls timeout and then runs on the UI thread,
            // because Timer runs its task on its own thread and WebView methods belong on the UI
            // thread.
            long TIME = ViewConfiguration.getZoomControlsTimeout();

            java.util.Timer timer = new java.util.Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    PlayerActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            webView.destroy();
                            webView = null;
                        }

                    });
                }
            }, TIME);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(webView != null){
            // Forwards the pause to the WebView so it can suspend its own processing; onResume
            // forwards the matching resume.
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if(webView != null){
            webView.onResume();
        }
        super.onResume();
    }

    // To handle "Back" key press event for WebView to go back to previous screen.
    @Override
    public void onBackPressed() {
        // A true result means the chrome client consumed the press, so neither WebView history nor
        // the activity sees it.
        if ( !webChromeClient.onBackPressed() ) {
            if ( webView.canGoBack() ) {
                // 웹뷰 이동
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // false lets the WebView load the URL itself; true means this method handled it. Any
            // exception caught below leaves it false.
            boolean returnValue = false;

            if (url.startsWith("intent:")) {

                try {
                    // Intent로 파싱합니다.
                    Intent it = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    returnValue = false;

                    // 해당 Intent가 목표로 하는 App이 있나 체크합니다.
                    if (getPackageManager().resolveActivity(it, 0) == null){

                        // 해당 Intent로 설정된 App이 없어서 에러가 납니다.(ActivityNotFoundException)
                        // 따라서 packageName을 가져와서 Android Market 검색으로 이동합니다.
                        String pkgName = it.getPackage();

                        if (pkgName != null) {
                            Uri uri = Uri.parse("market://search?q=pname:" + pkgName);

                            Intent intentMarket = new Intent(Intent.ACTION_VIEW, uri);

                            startActivity(intentMarket);
                            return true;
                        }

                    }

                    // 정상적인 경우 또는 packageName이 없는 경우 데이터 URI로 이동(데이터가 없으면 갈 곳이 없음)
                    if (it.getDataString() == null) {
                        // Without a data URI there is nothing to view, so the WebView is left to
                        // handle the intent: URL itself.
                        return false;
                    }
                    Uri uri = Uri.parse(it.getDataString());

                    Intent intentUri = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intentUri);
                    returnValue = true;
                } catch (ActivityNotFoundException e) {
                    Log.d("nh", "ActivityNotFoundException : " + e.toString());
                } catch (URISyntaxException e) {
                    //잘못된 문법.
                    Log.d("nh", "URISyntaxException : " + e.toString());
                }

            } else if (url.startsWith("tvcast:")) {
                try {
                    returnValue = false;

                    Uri uri = Uri.parse(url);
                    Intent showPlayer = new Intent(getApplicationContext(), PlayerActivity.class);
                    // The link's url query parameter is URL-decoded as UTF-8 and passed as the new
                    // activity's url extra, so the target opens in a separate PlayerActivity.
                    showPlayer.putExtra("url", URLDecoder.decode(uri.getQueryParameter("url"), "utf-8"));
                    startActivity(showPlayer);
                    returnValue = true;

                } catch (UnsupportedEncodingException e) {

                }
            } else {
                // Loads the link in this same WebView and reports it handled, so no external
                // browser is chosen.
                view.loadUrl(url);
                returnValue = true;
            }

            return returnValue;
        }
    }
}
