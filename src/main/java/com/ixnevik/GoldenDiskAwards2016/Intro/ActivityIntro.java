/*
 * Splash screen that loads startup data in a fixed chain, then returns it to the caller. A config
 * request runs through AsyncThread and is parsed by asyncResultData. There, a server-check flag of
 * "Y" stops the chain with a finish dialog, and an upgrade flag with a newer server version stops
 * it with a store/finish dialog. Otherwise a current-season object is built locally without a
 * request, and its VoteType drives the winner request. A 200 or 204 winner response posts run
 * after 1.5 s, which sends the seven JSON fields filled along the way as string extras under
 * result code 1002. A -1 code or unparseable JSON is reported as a network error, and other codes
 * show an OK dialog.
 */
package com.ixnevik.GoldenDiskAwards2016.Intro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AlertListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityIntro extends Activity {
    private final String TAG = ActivityIntro.class.getSimpleName();
    /**
     * Created only once the winner step succeeds, and used solely to post run.
     */
    private Handler handler = null;
    /**
     * Shared by every dialog this class builds and reassigned each time, so the click listeners
     * below dismiss whichever dialog was created last.
     */
    private CustomAlertDialog AlertDialog = null;
    private Listener listener = null;
    /**
     * Each NetworkError gets its own reconnect callback, so a retry can restart a different step
     * of the chain.
     */
    private NetworkError networkConfigList = null;
    private NetworkError networkCurrentSeasonList = null;
    private NetworkError networkWinnerList = null;
    private AsyncThread asyncConfigThread = null;
    private AsyncThread asyncWinnerThread = null;
    private AsyncThread asyncCurrentSeasonThread = null;
    private SharedPreferences pref = null;
    /**
     * The STR_ fields are filled only by a 200 config response and are read later in the same
     * asyncResultData call.
     */
    private String STR_Version = null;
    private String STR_IsUpgrade = null;
    private String STR_Upgrade_Msg = null;
    private String STR_Package = null;
    private String STR_IsServer_Check = null;
    private String STR_Server_Msg = null;
    private String STR_IsCharge = null;
    /**
     * Each of these is serialized by run, so all seven must be non-null before run is posted.
     */
    private JSONObject jsonObjectNoti = null;
    private JSONObject jsonObjectPeriod = null;
    private JSONObject jsonObjectWinner = null;
    private JSONObject jsonObjectHeadLine = null;
    private JSONObject jsonObjectCurrentSeason = null;
    private JSONObject jsonObjectMainMessage = null;
    private JSONObject jsonObjectSNSLink = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen is set before setContentView, so the intro layout draws without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro);

        // Supplies the OK and kill click listeners and is given each dialog through
        // setCustomAlert.
        listener = new Listener(ActivityIntro.this);
        networkConfigList = new NetworkError(ActivityIntro.this);
        networkConfigList.setNextReconnectListener(nextListener);

        networkCurrentSeasonList = new NetworkError(ActivityIntro.this);
        networkCurrentSeasonList.setNextReconnectListener(nextListener2);

        networkWinnerList = new NetworkError(ActivityIntro.this);
        networkWinnerList.setNextReconnectListener(nextListener3);

        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Activity.MODE_PRIVATE);
        // Starts the chain: config, then current season, then winners.
        ConnectData();
    }

    /**
     * The empty body skips super, so Back does nothing while the intro is loading.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Returns this package's versionName, or null when the package lookup throws
     * NameNotFoundException.
     */
    public String getAppVersion() {
        PackageInfo packageInfo = null;

        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return packageInfo != null ? packageInfo.versionName : null;
    }

    /** True when the dotted version a is above b; a missing part counts as 0. */
    private static boolean isNewerVersion(String a, String b) {
        // The dot is escaped because split takes a regex, in which a bare "." matches any
        // character.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Example: "2.0" against "2.0.0" compares 2 with 2, then 0 with 0, then the missing
            // third part (0) with 0, so the loop ends and equal versions count as not newer.
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0)
                return d > 0;
        }
        return false;
    }

    /**
     * Posted only after a 200 or 204 winner response, by which point config has filled the other
     * six fields and asyncResultData2 has set jsonObjectCurrentSeason.
     */
    Runnable run = new Runnable() {
        public void run() {
            Intent intent = new Intent();
            intent.putExtra("NotiInfo", jsonObjectNoti.toString());
            intent.putExtra("WinnerInfo", jsonObjectWinner.toString());
            intent.putExtra("PeriodInfo", jsonObjectPeriod.toString());
            intent.putExtra("HeadLine", jsonObjectHeadLine.toString());
            intent.putExtra("MainMessage", jsonObjectMainMessage.toString());
            intent.putExtra("SNSLink", jsonObjectSNSLink.toString());
            intent.putExtra("CurrentSeason", jsonObjectCurrentSeason.toString());
            // Result code 1002 and the extra keys are what the calling activity receives.
            setResult(1002, intent);
            finish();
            // Drops any other pending post of this Runnable on the same handler.
            handler.removeCallbacks(run);
            // Called after finish so the exit uses fade animations instead of the default
            // transition.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    };
    /**
     * Sends a GET with an empty JSON body; asyncExecuteListener routes the response to
     * asyncResultData.
     */
    private void ConnectData() {
        JSONObject jsonObject = new JSONObject();
        asyncConfigThread = new AsyncThread(ActivityIntro.this, getString(R.string.Function_config), jsonObject, asyncExecuteListener, "GET");
        asyncConfigThread.execute();
    }

    /**
     * Makes no request: the season object is built locally by asyncResultData2.
     */
    private void ConnectDataCurrentSeason() {
        asyncResultData2();
    }

    /**
     * Sends a GET to the winner function, passing the VoteType built by asyncResultData2 ("kor" or
     * "etc") as voteType; the response goes through asyncExecuteListener3 to asyncResultData3.
     */
    private void ConnectDataWinner() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("voteType", jsonObjectCurrentSeason.getString("VoteType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        asyncWinnerThread = new AsyncThread(ActivityIntro.this, getString(R.string.Function_winner), jsonObject, asyncExecuteListener3, "GET");
        asyncWinnerThread.execute();
    }

    onNextDefinitionListener nextListener = new onNextDefinitionListener() {

        @Override
        public void setReconnectNextListener() {
            // NetworkError's reconnect button retries the config step.
            ConnectData();
        }
    };

    /**
     * Shows a non-cancelable dialog: reconnect reruns the current-season step, and finish ends the
     * process.
     */
    onNextDefinitionListener nextListener2 = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                    getString(R.string.txt_custom_alert_title),
                    getString(R.string.txt_custom_alert_contents_network_error),
                    getString(R.string.btn_custom_alert_reconnect),
                    getString(R.string.btn_custom_alert_finish),
                    mReConnectClickListener2,
                    mFinishClickListener);
            AlertDialog.setCancelable(false);

            if (!AlertDialog.isShowing()) {
                AlertDialog.show();
            }
        }
    };

    /**
     * Same dialog as nextListener2, but reconnect reruns the winner request.
     */
    onNextDefinitionListener nextListener3 = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                    getString(R.string.txt_custom_alert_title),
                    getString(R.string.txt_custom_alert_contents_network_error),
                    getString(R.string.btn_custom_alert_reconnect),
                    getString(R.string.btn_custom_alert_finish),
                    mReConnectClickListener3,
                    mFinishClickListener);
            AlertDialog.setCancelable(false);

            if (!AlertDialog.isShowing()) {
                AlertDialog.show();
            }
        }
    };

    View.OnClickListener mReConnectClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the current AlertDialog before retrying, so the next step can show a new
            // one.
            AlertDialog.dismiss();
            ConnectDataCurrentSeason();
        }
    };

    View.OnClickListener mReConnectClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.dismiss();
            ConnectDataWinner();
        }
    };

    View.OnClickListener mFinishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.dismiss();
            // System.exit ends the whole process, not just this activity.
            System.exit(0);
        }
    };

    /**
     * Each of these adapters routes an AsyncThread completion to the matching asyncResultData
     * method.
     */
    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {

        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData();
        }
    };

    onAsyncExecuteListener asyncExecuteListener2 = new onAsyncExecuteListener() {

        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData2();
        }
    };

    onAsyncExecuteListener asyncExecuteListener3 = new onAsyncExecuteListener() {

        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData3();
        }
    };

    /**
     * Parses the config response. If no config thread exists, nothing happens. Any missing key,
     * including the required Data object, throws JSONException and is reported as code -1.
     */
    private void asyncResultData() {
        if (asyncConfigThread != null) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncConfigThread.getThreadData());
            // The value stays 0 if parsing fails before the code is read; the 200-only block below
            // then does not run.
            int ResponseCode = 0;

            try {
                JSONObject jsonObject = new JSONObject(asyncConfigThread.getThreadData());
                ResponseCode = jsonObject.getInt("ResponseCode");
                // Data is read before the code is checked, so even a -1 or error response needs a
                // Data object; otherwise it lands in the catch.
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                if (ResponseCode == 200) {
                    // Every nested key in this block is required; one missing key aborts the whole
                    // parse into the catch.
                    STR_Version = jsonData.getJSONObject("Version").getString("Version_Android");
                    jsonObjectNoti = new JSONObject();
                    jsonObjectNoti.put("IsNoti", jsonData.getJSONObject("IsNoti").getString("IsNoti_Android"));
                    jsonObjectNoti.put("Msg", jsonData.getJSONObject("NotiMessage").getString("NotiMessage_Android"));
                    jsonObjectNoti.put("IsNoti_URL", jsonData.getJSONObject("IsNotiURL").getString("IsNotiURL_Android"));
                    jsonObjectNoti.put("Noti_URL", jsonData.getJSONObject("NotiURL").getString("NotiURL_Android"));
                    STR_IsUpgrade = jsonData.getString("IsUpgrade_Android");
                    STR_Upgrade_Msg = jsonData.getJSONObject("UpgradeMessage").getString("UpgradeMessage_Android");
                    STR_Package = jsonData.getJSONObject("PackageName").getString("PackageName_Android");
                    STR_IsServer_Check = jsonData.getString("IsServerCheck_Android");
                    STR_Server_Msg = jsonData.getJSONObject("ServerCheckMessage").getString("ServerCheckMessage_Android");
                    STR_IsCharge = jsonData.getJSONObject("IsCharge").getString("IsCharge_Android");

                    jsonObjectHeadLine = new JSONObject();
                    jsonObjectHeadLine.put("HeadLineMsg", jsonData.getJSONObject("HeadLineMessage").getString("HeadLineMessage_Android"));
                    jsonObjectHeadLine.put("HeadLineURL", jsonData.getJSONObject("HeadLinePath").getString("HeadLinePath_Android"));

                    jsonObjectMainMessage = new JSONObject();
                    // The main title and message are always sent as empty strings; the config
                    // response does not fill them.
                    jsonObjectMainMessage.put("MainTitle", "");
                    jsonObjectMainMessage.put("MainMessage", "");

                    jsonObjectSNSLink = new JSONObject();
                    jsonObjectSNSLink.put("URL1", jsonData.getString("URL1"));
                    jsonObjectSNSLink.put("URL2", jsonData.getString("URL2"));
                    jsonObjectSNSLink.put("URL3", jsonData.getString("URL3"));
                    jsonObjectSNSLink.put("URL4", jsonData.getString("URL4"));
                    jsonObjectSNSLink.put("URL5", jsonData.getString("URL5"));

                    jsonObjectPeriod = new JSONObject();
                    jsonObjectPeriod.put("StartDateTime", jsonData.getString("StartDateTime"));
                    jsonObjectPeriod.put("EndDateTime", jsonData.getString("EndDateTime"));

                } else if (ResponseCode == -1) {
                    // A -1 code hands off to NetworkError and returns before the server-check and
                    // upgrade logic.
                    networkConfigList.setNetworkErrorCode(ResponseCode);
                    return;
                } else {
                    // Other codes carry an error object in Data: -500 shows a fixed exception
                    // text, and any other code shows the server message with its HTML markup
                    // removed through Html.fromHtml(...).toString().
                    int code = jsonData.getInt("code");
                    String message = jsonData.getString("message");

                    if (code == -500) {
                        AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                                getString(R.string.txt_custom_alert_title),
                                getString(R.string.txt_custom_alert_contents_exception_error2),
                                getString(R.string.btn_custom_alert_ok),  listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);

                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }

                    } else {
                        AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                                getString(R.string.txt_custom_alert_title),
                                Html.fromHtml(message).toString(),
                                getString(R.string.btn_custom_alert_ok),  listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);

                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    }
                }

            } catch (JSONException e) {
                // Unparseable or incomplete JSON is handled as a network failure (-1), which
                // offers a reconnect; the 200-only checks below are skipped.
                networkConfigList.setNetworkErrorCode(-1);
                return;
            }

            // Only a 200 response continues the chain; error dialogs above leave it stopped.
            if (ResponseCode == 200) {
                // Uppercasing lets "y" match too. The server check takes priority over the upgrade
                // check and ends the chain with a finish-only dialog.
                if (STR_IsServer_Check.toUpperCase().equals("Y")) {
                    AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                            getString(R.string.txt_custom_alert_title),
                            Html.fromHtml(STR_Server_Msg).toString(),
                            getString(R.string.btn_custom_alert_finish),  listener.mKillClickListener);
                    AlertDialog.setCancelable(false);
                    listener.setCustomAlert(AlertDialog);

                    if (!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }

                } else {
                    // Versions are compared part by part as numbers, so "1.10" is above "1.9"
                    // and "1.0.1" above "1.0"; a part that is not a number throws
                    // NumberFormatException.
                    if (STR_IsUpgrade.toUpperCase().equals("Y") && isNewerVersion(STR_Version, getAppVersion())) {
                        AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                                getString(R.string.txt_custom_alert_title),
                                Html.fromHtml(STR_Upgrade_Msg).toString(),
                                getString(R.string.btn_custom_alert_ok),
                                getString(R.string.btn_custom_alert_finish));
                        // OK goes to the store listing for STR_Package through AlertListener;
                        // finish kills the app through listener.
                        AlertDialog.setClickEventListener(AlertListener.mMarketClickListener(ActivityIntro.this, AlertDialog, STR_Package),
                                listener.mKillClickListener);
                        AlertDialog.setCancelable(false);
                        listener.setCustomAlert(AlertDialog);

                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }

                    } else {
                        // Neither the server check nor the upgrade dialog applies, so the chain
                        // moves to the season step.
                        ConnectDataCurrentSeason();
                    }
                }
            }
        }
    }

    private void asyncResultData2() {
        try {
            // A language of "ko" in any case maps to "kor"; every other language maps to "etc".
            String lang = Language.getLanguage(getBaseContext()).toUpperCase().equals("KO") ? "kor" : "etc";
            // Builds a fixed season object with IsSeason2 "N". Any exception here is swallowed,
            // leaving the previous value in place.
            jsonObjectCurrentSeason = new JSONObject("{\"IsSeason2\":\"N\", \"VoteType\":\"" + lang + "\"}");
        } catch (Exception e) {

        }

        // Continues to the winner request whether or not the object above was built.
        ConnectDataWinner();
    }

    /**
     * Parses the winner response. Data is stored in jsonObjectWinner before the code is checked,
     * so an error payload is stored too. Parse failures and -1 are reported through
     * networkConfigList.
     */
    private void asyncResultData3() {
        if (asyncWinnerThread != null) {
            Log.d("nh", "asyncResultData3 jsonObject : " + asyncWinnerThread.getThreadData());
            int ResponseCode = 0;

            try {
                JSONObject jsonObject = new JSONObject(asyncWinnerThread.getThreadData());
                ResponseCode = jsonObject.getInt("ResponseCode");
                jsonObjectWinner = jsonObject.getJSONObject("Data");

                if (ResponseCode == -1) {
                    networkConfigList.setNetworkErrorCode(ResponseCode);
                    return;

                } else {
                    if (ResponseCode == 200) { // 아래에서 인트로 종료 처리

                    } else if (ResponseCode == 204) { // 아래에서 인트로 종료 처리

                    } else { // 이외 약속되지 않은 ResponseCode 처리 구현
                        // Unlisted codes are expected to carry a code/message error object in Data
                        // and are shown the same way as config errors.
                        JSONObject jsonData = jsonObject.getJSONObject("Data");
                        int code = jsonData.getInt("code");
                        String message = jsonData.getString("message");

                        if (code == -500) {
                            AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                                    getString(R.string.txt_custom_alert_title),
                                    getString(R.string.txt_custom_alert_contents_exception_error2),
                                    getString(R.string.btn_custom_alert_ok),  listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);

                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }

                        } else {
                            AlertDialog = new CustomAlertDialog(ActivityIntro.this,
                                    getString(R.string.txt_custom_alert_title),
                                    Html.fromHtml(message).toString(),
                                    getString(R.string.btn_custom_alert_ok),  listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);

                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                networkConfigList.setNetworkErrorCode(-1);
                return;
            }

            // Only 200 and 204 finish the intro; every other path leaves the activity open with a
            // dialog.
            if ((ResponseCode == 200) || (ResponseCode == 204)) {
                // The no-argument Handler binds to the calling thread's Looper, so this must run
                // on a thread that has one, such as the main thread.
                handler = new Handler();
                // The 1500 ms delay keeps the intro visible for 1.5 seconds before run returns the
                // data.
                handler.postDelayed(run, 1500);
            }
        }
    }
}
