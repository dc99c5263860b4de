/*
 * Shows a full-screen dialog whose WebView loads the rewards list page for the given user and
 * device IDs, and lets that page drive native actions through a JavaScript bridge named "android".
 * The page calls bridge methods to check installed packages, fetch mission or landing data over
 * Volley, open links or the store, copy and share text, and close the dialog. The shared gotoLink
 * array carries ad fields from mission_goto or landing_check to the later mission_run and
 * landing_goto calls. The checkRoot value, set by the page through sendRoot, decides how touches
 * and cancel() behave.
 */
package com.valtalio.focusmgdalib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers build it with the three IDs and show it; everything after onCreate is driven by the
 * loaded page.
 */
public class ValtalioADDialog extends Dialog{

    private static final String TAG = ValtalioADDialog.class.getSimpleName();
    /**
     * Preference flag that is true until the first dialog open, used by isFirst to clear WebView
     * data once per app install.
     */
    private static final String PRFS_KEY = "ValtaLio_awards_first";
    private static final String PREFS_NAME = "ValtaLio_awards_prefs";

    private WebView webView;
    private RelativeLayout layoutLoading;
    private ProgressBar progressBar;
    private String uid;
    private String googleId;
    private String deviceId;
    /**
     * Ad fields from the last mission_goto or landing_check call: [0] landing or store URL (point
     * in mission_goto), [1] smtype, [2] mid, [3] adtype, [4] adcode, [5] package, [6] type. Slot 7
     * is not written here.
     */
    private String[] gotoLink = new String[8];
    /**
     * Mode set by the page: 1 allows all touches and lets cancel() close the dialog, 2 hands
     * closing to the page's fnClose, 3 refuses to close with a toast. Any other value blocks drag
     * moves and makes cancel() do nothing.
     */
    private int checkRoot;

    public ValtalioADDialog(Context context, String uid, String googleId, String deviceId){
        // The no-title black theme gives a full-screen window, and the white background shows
        // while the page loads.
        super(context, android.R.style.Theme_Black_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        this.uid = uid;
        this.googleId = googleId;
        this.deviceId = deviceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fmi_award_layout_sma_dialog);

        layoutLoading = (RelativeLayout) findViewById(R.id.loading);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);

        // Only on the first open after install are the history and cache cleared; isFirst also
        // flips the stored flag, so later opens skip this.
        if(isFirst()) {
            webView.clearHistory();
            webView.clearCache(true);
        }

        webView.setWebViewClient(new WebViewClientClass());
        webView.addJavascriptInterface(new AndroidBridge(), "android");
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Caching is off, so each open fetches the list page from the server.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In any mode but 1, ACTION_MOVE events are consumed, so the page cannot be
                // scrolled or dragged while taps still get through.
                if(checkRoot == 1){
                    return false;
                }else{
                    if(event.getAction() ==  MotionEvent.ACTION_MOVE){
                        return true;
                    }else {
                        return false;
                    }
                }

            }
        });

        Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.fmi_award_anim_rotator);
        rotation.setRepeatCount(Animation.INFINITE);
        progressBar.startAnimation(rotation);

        // checkRoot becomes 1 only after loading starts; the page can later change it through
        // sendRoot.
        webView.loadUrl(getUrl());
        checkRoot =1;
    }

    /**
     * Returns true only on the first call for this app's stored preferences, because a true read
     * immediately writes false.
     */
    private boolean isFirst(){

        Boolean result =  getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PRFS_KEY, true);

        if(result) {
            SharedPreferences.Editor editor = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();

            editor.putBoolean(PRFS_KEY, false);
            editor.apply();
        }
        return  result;
    }

    /**
     * ValtalioConstants.URL already holds a query, so each parameter starts with "&"; for uid "u1"
     * the result ends in "list.php?type=1&uid=u1&adid=<googleId>&puid2=<deviceId>". Values are
     * appended without URL encoding.
     */
    private String getUrl() {
        StringBuffer sb = new StringBuffer(ValtalioConstants.URL);
        sb.append("&uid=").append(uid);
        sb.append("&adid=").append(googleId);
        sb.append("&puid2=").append(deviceId);
        return sb.toString();
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (url.startsWith("mailto:")) {
                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                try {
                    getContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                if (isServiceHost(uri)) {
                    view.loadUrl(url);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(i);
                }
            }
            return true;
        }

        private boolean isServiceHost(Uri uri) {
            String host = uri.getHost();
            String serviceHost = Uri.parse(ValtalioConstants.URL).getHost();
            return host != null && serviceHost != null && host.equalsIgnoreCase(serviceHost);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The loading overlay is removed from its parent on the first finished page only;
            // nulling it makes later page loads skip this step.
            if(layoutLoading != null) {
                ((RelativeLayout) layoutLoading.getParent()).removeView(layoutLoading);
                layoutLoading = null;
            }
        }
    }

    private class AndroidBridge {

        @JavascriptInterface
        public void closebox(){
            // bridge calls come on a background thread; cancel() may call the WebView
            webView.post(new Runnable() {
                @Override
                public void run() {
                    cancel();
                }
            });
        }

        @JavascriptInterface
        public boolean checkpkg(String pkgName){
            return isPackageInstalled(pkgName, getContext());
        }

        // javascript 로 native alert 창 (토스트)
        @JavascriptInterface
        public void dialogshow(String Message){
            Toast.makeText(getContext().getApplicationContext(), Message, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void sendRoot(int check){
            checkRoot = check;
        }

        @JavascriptInterface
        public void mission_run(){
            if(!gotoLink[5].equals("")) {
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(gotoLink[5]);
                if(intent != null) {
                    getContext().startActivity(intent);
                }
            }
        }

        @JavascriptInterface
        public void mission_goto(String smtype, String mid, String adtype, String adcode, String pkg, String type, String point){
            // gotoLink : [0] point, [1] smtype, [2] mid, [3] adtype, [4] adcode, [5] packagename, [6] type
            gotoLink[0] = point;
            gotoLink[1] = smtype;
            gotoLink[2] = mid;
            gotoLink[3] = adtype;
            gotoLink[4] = adcode;
            gotoLink[5] = pkg;
            gotoLink[6] = type;
            // 미션 주소 요청
            StringBuffer sbuffer = new StringBuffer(ValtalioConstants.MISSION_URL);
            sbuffer.append("?ad_type=").append(adtype);
            sbuffer.append("&aid=").append(adcode);
            sbuffer.append("&mid=").append(mid);
            sbuffer.append("&uid=").append(uid);
            sbuffer.append("&adid=").append(googleId);
            sbuffer.append("&puid2=").append(deviceId);
            sbuffer.append("&smtype=").append(smtype);
            sbuffer.append("&point=").append(point);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, sbuffer.toString(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (jsonObject.getInt("ResultCode")==10) {
                                    // smtype goes into the call unquoted and adcode single-quoted;
                                    // for smtype "3", adcode "A7" and ResultPoint 50 the page runs
                                    // fnMissoinShow(3, 'A7', 50).
                                    webView.loadUrl("javascript:fnMissoinShow("+gotoLink[1]+", '"+ gotoLink[4]+"', " + jsonObject.getInt("ResultPoint") +");");
                                } else {
                                    // Any ResultCode other than 10, a JSON error and a network
                                    // error all show the same message, chosen by smtype: "3" gets
                                    // the attendance text and every other value the lucky text.
                                    if(gotoLink[1].equals("3")){
                                        Toast.makeText(getContext().getApplicationContext(), "출석충전에 참여할 수 없습니다. 잠시후 참여하십시오.", Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(getContext().getApplicationContext(),  "럭키충전에 참여할 수 없습니다. 잠시후 참여하십시오.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                if(gotoLink[1].equals("3")){
                                    Toast.makeText(getContext().getApplicationContext(), "출석충전에 참여할 수 없습니다. 잠시후 참여하십시오.", Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(getContext().getApplicationContext(),  "럭키충전에 참여할 수 없습니다. 잠시후 참여하십시오.", Toast.LENGTH_LONG).show();
                                }
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if(gotoLink[1].equals("3")){
                                Toast.makeText(getContext().getApplicationContext(), "출석충전에 참여할 수 없습니다. 잠시후 참여하십시오.", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getContext().getApplicationContext(),  "럭키충전에 참여할 수 없습니다. 잠시후 참여하십시오.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

            VolleySingleton.getInstance(getContext().getApplicationContext()).getRequestQueue().add(request);
        }

        @JavascriptInterface
        public void landing_check(String smtype, String mid, String adtype, String adcode, String pkg, String type){

            Boolean isPkgCheck = isPackageInstalled(pkg, getContext());
            // Clearing the landing URL first means landing_goto does nothing unless this request
            // later succeeds.
            gotoLink[0] = "";
            gotoLink[1] = smtype;
            gotoLink[2] = mid;
            gotoLink[3] = adtype;
            gotoLink[4] = adcode;
            gotoLink[5] = pkg;
            gotoLink[6] = type;
            // An already installed package ends the flow with a toast, and no server request is
            // made.
            if(isPkgCheck ) {
                Toast.makeText(getContext().getApplicationContext(),  "이미 앱이 설치되어 있습니다.", Toast.LENGTH_LONG).show();
            }else{
                StringBuffer sbuffer = new StringBuffer(ValtalioConstants.LANDING_URL);
                sbuffer.append("?ad_type=").append(adtype);
                sbuffer.append("&aid=").append(adcode);
                sbuffer.append("&mid=").append(mid);
                sbuffer.append("&uid=").append(uid);
                sbuffer.append("&adid=").append(googleId);
                sbuffer.append("&puid2=").append(deviceId);
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, sbuffer.toString(), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    if(jsonObject.getInt("ResultCode") == 10){
                                        gotoLink[0] = jsonObject.getString("LandingURL");
                                        webView.loadUrl("javascript:fnReadShow();");

                                    }else if(jsonObject.getInt("ResultCode") == 2000){
                                        if(gotoLink[1].equals("3") || gotoLink[1].equals("4")){
                                            gotoLink[0] = "market://details?id=" + gotoLink[5];
                                            webView.loadUrl("javascript:fnReadShow();");
                                        }else{
                                            Toast.makeText(getContext().getApplicationContext(), "이미 광고에 참여하셨습니다.", Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        Toast.makeText(getContext().getApplicationContext(), "광고에 참여할 수 없는 기기 입니다.", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(getContext().getApplicationContext(), "광고에 참여에 실패하였습니다. 잠시후 참여하십시오.", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getContext().getApplicationContext(), "광고에 참여에 실패하였습니다. 잠시후 참여하십시오.", Toast.LENGTH_LONG).show();
                    }
                });

                VolleySingleton.getInstance(getContext().getApplicationContext()).getRequestQueue().add(request);
            }
        }

        // 랜딩 주소 또는 플레이스토어 이동
        @JavascriptInterface
        public void landing_goto(){
            if(!gotoLink[0].equals("")){
                // 랜딩 주소로 Uri 만들기
                Intent gotoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gotoLink[0]));
                // Uri 에 대한 Activity 실행
                getContext().startActivity(gotoIntent);
                if(gotoLink[6].equals("1") || gotoLink[6].equals("5")) {
                    ValtalioAwards.InstallCheck(gotoLink[3], gotoLink[4], gotoLink[5], gotoLink[2]);
                }
            }
        }


        // 클립보드 복사
        @JavascriptInterface
        public void copytext(String text){
            // Uses the android.text clipboard API, which stores plain text only.
            ClipboardManager myClip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            myClip.setText(text);
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setNegativeButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.setMessage("클립보드에 복사되었습니다.");
            alert.show();
        }

        @JavascriptInterface
        public void share(String text, String subject){
            // Sends plain text with a subject through the system chooser, so the user picks the
            // target app.
            Intent mssg=new Intent(Intent.ACTION_SEND);
            mssg.addCategory(Intent.CATEGORY_DEFAULT);
            mssg.putExtra(Intent.EXTRA_SUBJECT,subject);
            mssg.putExtra(Intent.EXTRA_TEXT,text);
            mssg.putExtra(Intent.EXTRA_TITLE,"공유하기");
            mssg.setType("text/plain");
            getContext().startActivity(Intent.createChooser(mssg,"공유하기"));
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which becomes false
     * here.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void cancel(){

        if(checkRoot == 1) {
            String[] rtnData = new String[5];
            ValtalioAwards.__callback.onCallback(ValtalioAwards.AlertCode.CLOSE, 0, rtnData, getContext());
            super.cancel();
        }else if(checkRoot == 2){
            webView.loadUrl("javascript:fnClose();");
        }else if(checkRoot == 3) {
            Toast.makeText(getContext().getApplicationContext(), "앱실행 버튼을 클릭하여 주십시오.", Toast.LENGTH_LONG).show();
        }
    }

}
