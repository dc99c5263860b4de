/*
 * Shows the signed-in user's points and remaining votes, and offers two free-charge routes: an
 * event web page, and a mission whose provider depends on language and locale. onActivityCreated
 * reads the access token and user code from shared preferences. With a token but a user code that
 * is not four characters long, it only shows a blocking alert. Otherwise it prepares the SDK for
 * the chosen branch and wires both buttons. onResume starts the "me" request through AsyncThread,
 * whose result returns through asyncExecuteListener into asyncResultData; that method fills the
 * two text views, shows alerts, or hands error code -1 to NetworkError, whose reconnect listener
 * calls ConnectMeData again. In the Tapjoy branch, a successful connect prefetches a placement,
 * and each mission click requests a new one through mTJPlacementListener, which shows the content
 * once it is ready.
 */
package com.ixnevik.GoldenDiskAwards2016.Charge;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.listener.IVJAppidStatus;
import com.valtalio.focusmgdalib.ValtalioAwards;
import com.ixnevik.GoldenDiskAwards2016.Event.ActivityWebEvent;
import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AlertListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONException;
import org.json.JSONObject;

import tj.zl.op.os.EarnPointsOrderList;
import tj.zl.op.os.PointsChangeNotify;
import tj.zl.op.os.PointsEarnNotify;

public class FragmentChargeFree extends Fragment {
    private ImageButton btnChargeFreeMission = null;
    private ImageButton btnChargeFreeEvent = null;
    private TextView txtChargePoint = null;
    private TextView txtChargeCount = null;

    private CustomAlertDialog AlertDialog = null;
    private CustomProgress progress = null;
    private Listener listener = null;

    private AsyncThread asyncMeThread = null;
    private AsyncThread asyncIsChargeThread = null;

    private NetworkError networkMe = null;

    private int INT_SelectType = -1;

    /**
     * Bundle key under which newInstance stores the position. Arguments set this way are kept by
     * the framework when the fragment is re-created.
     */
    private static final String ARG_POSITION = "position";
    /**
     * One placement name is shared by the prefetch after connect, the re-request after a dismiss,
     * and callShowOffers.
     */
    private static final String TAPJOY_PLACEMENT_NAME = "ShowReward";
    private TJPlacement placement = null;
    /**
     * Holds the most recently requested placement. It is reassigned by onConnectSuccess, by the
     * start listener's onContentDismiss and by callShowOffers. mTJPlacementListener.onContentReady
     * shows whatever this field holds at that moment, not the placement passed to the callback.
     */
    private TJPlacement offerwallPlacement;
    private IVJAPI ivjapi = null;
    private SharedPreferences pref = null;
    /**
     * Request code for the READ_PHONE_STATE request; onRequestPermissionsResult matches on it.
     */
    private static final int MY_PERMISSION_REQUEST_STORAGE = 1;

    /**
     * Static, so it is shared by all instances and outlives a single fragment. True means the
     * phone-state permission is granted or not needed. The Korean branch of onActivityCreated
     * assigns it before the buttons get their listener, so the mission click reads a set value
     * there.
     */
    private static Boolean __Check;


    /**
     * Factory that passes the position through the arguments bundle rather than a constructor,
     * since fragments are re-created with the no-argument constructor.
     */
    public static FragmentChargeFree newInstance(int position) {
        FragmentChargeFree f = new FragmentChargeFree();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates. The views are looked up in onActivityCreated through getView(), which is
        // set once this method returns.
        return inflater.inflate(R.layout.fragment_charge_free, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lookups must run after onCreateView; getView() would be null before it.
        btnChargeFreeMission = (ImageButton) getView().findViewById(R.id.btnChargeFreeMission);
        btnChargeFreeEvent = (ImageButton) getView().findViewById(R.id.btnChargeFreeEvent);
        txtChargePoint = (TextView) getView().findViewById(R.id.txtChargePoint);
        txtChargeCount = (TextView) getView().findViewById(R.id.txtChargeCount);

        progress = new CustomProgress(getActivity());
        listener = new Listener(getActivity());

        // Kept in a field because onResume and the click handler read the token again each time,
        // so a login or logout made elsewhere is seen without re-creating the fragment.
        pref = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        // Empty string when no user code is stored, which fails the four-character check below.
        String STR_UserCode = pref.getString(getActivity().getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");

        String STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

        networkMe = new NetworkError(getActivity());
        networkMe.setNextReconnectListener(nextListener);

        // Example: token "abc" and user code "" (length 0) shows the alert, while a four-character
        // code goes to the else branch. With no token at all the else branch runs anyway, and the
        // click handler later asks the user to log in. In the alert branch, neither button gets a
        // listener and no SDK is set up.
        if (!"".equals(STR_AccessToken) && STR_UserCode.length() != 4) {
            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title),
                    getString(R.string.txt_custom_alert_need_user_code), getString(R.string.btn_custom_alert_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches MainActivity's tab host to index 4. This requires this fragment to
                    // be nested in a parent fragment whose activity is MainActivity, or the cast
                    // fails.
                    AlertDialog.dismiss();
                    ((MainActivity) getParentFragment().getActivity()).tabHost.setCurrentTab(4);
                }
            });
            // Not cancelable, so the OK button is the only way out of the dialog.
            AlertDialog.setCancelable(false);
            listener.setCustomAlert(AlertDialog);
            if (! AlertDialog.isShowing()) AlertDialog.show();

        } else {
            // The branch is chosen by language: "KO" or "KO_KR" uses ValtalioAwards, a default
            // locale of "ZH_CN" uses no SDK here, and every other case connects Tapjoy. onStart,
            // onStop and the mission click repeat the same test, so all of them must change
            // together or Tapjoy lifecycle calls will run without a connect.
            if (Language.getLanguage(getActivity()).toUpperCase().equals("KO")|| Language.getLanguage(getActivity()).toUpperCase().equals("KO_KR")) {
                // Starts false so that the mission click shows the denied toast until the
                // permission is confirmed.
                __Check = false;
                // Runtime permission checks exist from API 23 (M); older versions grant
                // permissions at install, so the flag is set true directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When the permission is missing, the request leaves the flag false;
                    // onRequestPermissionsResult sets it true only on a grant.
                    if(getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                            PackageManager.PERMISSION_GRANTED)
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSION_REQUEST_STORAGE);
                    else
                        __Check = true;
                } else
                    __Check = true;
                // Runs whatever the permission outcome, since the permission request above does
                // not block.
                ValtalioAwards.init(getActivity());

            } else if(Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
                // No offerwall SDK is connected for this locale
            } else {
                // Closed by mTJConnectListener in either onConnectSuccess or onConnectFailure.
                progress.setStartProgress();
                Hashtable<String, Object> TJoyKey = new Hashtable<String, Object>();
                // Option map handed to Tapjoy.connect; this entry turns on the SDK's logging.
                TJoyKey.put("TJC_OPTION_ENABLE_LOGGING", "true");
                Tapjoy.setGcmSender(getString(R.string.google_cloud_message_key));
                // Connect is asynchronous; the placement prefetch waits for
                // mTJConnectListener.onConnectSuccess.
                Tapjoy.connect(getActivity(), getString(R.string.tap_joy_key), TJoyKey, mTJConnectListener);
                Tapjoy.setDebugEnabled(false);
                // STR_UserCode may be empty here when no access token is stored, because the
                // length check above only applies when a token exists.
                Tapjoy.setUserID(STR_UserCode);
                Tapjoy.setUserLevel(1);
            }

            // Both buttons share one listener, which dispatches by view id.
            btnChargeFreeMission.setOnClickListener(mClickListener);
            btnChargeFreeEvent.setOnClickListener(mClickListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume so the displayed numbers follow the current login state.
        String STR_AccessToken = pref.getString(getActivity().getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

        if (!"".equals(STR_AccessToken)) {
            ConnectMeData();
        }
        else {
            // With no token, both labels are filled with "0". Html.fromHtml renders the markup in
            // the formatted string resources.
            txtChargePoint.setText(Html.fromHtml(getString(R.string.txt_my_point, "0")));
            txtChargeCount.setText(Html.fromHtml(getString(R.string.txt_my_vote_count, "0")));
        }
    }
    @Override
    public void onStart() {
        super.onStart();

        // Only the Tapjoy branch calls onActivityStart, passing the host activity because this is
        // a fragment.
        if (Language.getLanguage(getActivity()).toUpperCase().equals("KO") || Language.getLanguage(getActivity()).toUpperCase().equals("KO_KR") || Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
        } else {
            Tapjoy.onActivityStart(getActivity());
        }
    }


    @Override
    public void onStop() {

        if (Language.getLanguage(getActivity()).toUpperCase().equals("KO") || Language.getLanguage(getActivity()).toUpperCase().equals("KO_KR") || Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
        } else {
            // Called before super.onStop, mirroring onStart, which calls Tapjoy after
            // super.onStart.
            Tapjoy.onActivityStop(getActivity());
        }

        super.onStop();
    }
    @Override
    public void onDestroy() {
        if (Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled. A denial, or an empty result array when the request is
        // interrupted, leaves __Check unchanged.
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    __Check = true;
                break;
        }
    }

    /**
     * On status 1 it opens QdiActivity; every other status is ignored.
     */
    IVJAppidStatus ivjAppidStatus = new IVJAppidStatus() {


        @Override
        public void appidStatus(int status) {
            switch (status) {
                case 1:
                    startActivity(new Intent(getActivity(), QdiActivity.class));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Point-change and point-earn notifications are received and left without any action.
     */
    PointsChangeNotify pointsChangeNotify = new PointsChangeNotify() {
        @Override
        public void onPointBalanceChange(float pointsBalance) {
        }
    };

    PointsEarnNotify pointsEarnNotify = new PointsEarnNotify() {
        @Override
        public void onPointEarn(Context context, EarnPointsOrderList order) {
        }
    };

    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Logs the default locale string, for example "zh_CN", whose uppercase form the
                // branches below compare with "ZH_CN".
                Log.d("locale", Locale.getDefault().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Preferences are read at each click so a login since onActivityCreated takes effect.
            String STR_AccessToken = pref.getString(getActivity().getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
            String STR_IsPhoneNumberAuth = pref.getString(getActivity().getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), "");
            String STR_UserCode = pref.getString(getActivity().getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");

            // With no token, either button shows the login alert. Its first button runs
            // AlertListener's login listener and the second runs the OK listener.
            if ("".equals(STR_AccessToken)) {
                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_login), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
                AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(getActivity(), AlertDialog), AlertListener.mOKClickListener(getActivity(), AlertDialog));
                if (! AlertDialog.isShowing()) AlertDialog.show();
            } else {

                switch (v.getId()) {
                    case R.id.btnChargeFreeEvent: {
                        // ActivityWebEvent receives the page through the "URL" and "Title" extras,
                        // so these key names must match what it reads.
                        Intent intentEvent = new Intent(getActivity(), ActivityWebEvent.class);
                        intentEvent.putExtra("URL", getString(R.string.Webview_EventCharge));
                        intentEvent.putExtra("Title", getString(R.string.activity_title_charge));
                        startActivity(intentEvent);
                        break;
                    }

                    case R.id.btnChargeFreeMission:
                        // The app language is tested before the device locale, so a Korean app
                        // language wins even on a zh_CN device.
                        if (Language.getLanguage(getActivity()).toUpperCase().equals("KO")|| Language.getLanguage(getActivity()).toUpperCase().equals("KO_KR")) {

                            // Permission not yet confirmed: a toast is shown instead of the ad.
                            if (__Check == false) {
                                Toast.makeText(getContext(), R.string.txt_custom_alert_denied_read_phone_permission, Toast.LENGTH_SHORT).show();
                            } else {
                                // Opens the ad page for this user code; the callback only logs the
                                // outcome and does not refresh the point display.
                                ValtalioAwards.showAD(STR_UserCode, new ValtalioAwards.ResultCallback() {
                                    @Override
                                    public void onCallback(ValtalioAwards.AlertCode rtncode, int rtntype, String[] rtntext, Context mContext) {
                                        // rtncode - 알림결과 코드 , rtntext - 알림 문자 , rtntype - 발생원인별 오류코드

                                        switch (rtncode) {
                                            case FAIL:   //알림실패[실패콜백]
                                                // rtntext is read at index 0, so the callback is
                                                // expected to pass at least one text on FAIL.
                                                Log.d("nh", "FAIL : [" + rtntype + "]" + rtntext[0]);
                                                // Codes not listed here, such as 4 or 8, produce
                                                // only the FAIL log line above.
                                                switch (rtntype) {
                                                    case 1: // 사용자 정보 없음
                                                        Log.d("nh", "사용자정보 없음");
                                                        break;
                                                    case 2: // 기기 정보 없음
                                                        Log.d("nh", "기기정보 없음");
                                                        break;
                                                    case 3: // 구글 광고 id 없음
                                                        Log.d("nh", "구글 광고 id 없음");
                                                        break;
                                                    case 5: // 코인 처리중 에러
                                                        Log.d("nh", "코인 처리중 에러");
                                                        break;
                                                    case 6: // 미션 처리중 에러
                                                        Log.d("nh", "미션 처리중 에러");
                                                        break;
                                                    case 7: // 설치형 광고 에러
                                                        Log.d("nh", "설치형 광고 에러");
                                                        break;

                                                    case 9: // 통신 장애
                                                        Log.d("nh", "통신 장애 발생");
                                                        break;
                                                }
                                                break;
                                            // Closing the page only logs a message here.
                                            case CLOSE: // 페이지 닫음[종료콜백]
                                                Log.d("nh", "CLOSE ");
                                                break;
                                        }
                                    }
                                });
                            }
                        }  else if(Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
                            // For the zh_CN default locale, the mission button opens
                            // ActivityFreeChargeList instead of any offerwall SDK.
                            Intent intentCharge = new Intent(getActivity(), ActivityFreeChargeList.class);
                            startActivity(intentCharge);

                        } else {
                            // The progress started here is closed by mTJPlacementListener: by
                            // onContentReady or onContentShow, or when the request fails or
                            // brings no content.
                            progress.setStartProgress();
                            // Requests a fresh placement with mTJPlacementListener, which shows it
                            // once its content is ready.
                            callShowOffers();
                        }

                        break;


                }
            }
        }
    };


    /**
     * Receives the result of Tapjoy.connect from onActivityCreated.
     */
    TJConnectListener mTJConnectListener = new TJConnectListener() {
        @Override
        public void onConnectSuccess() {
            Log.d("nh", "onConnectSuccess");
            // Ends the progress started before connect.
            progress.setEndProgress();


            // Prefetches with mTJPlacementStartListener, whose onContentReady only ends the
            // progress, so the connect step loads content without showing it.
            offerwallPlacement = Tapjoy.getPlacement(TAPJOY_PLACEMENT_NAME,
                    mTJPlacementStartListener);
            offerwallPlacement.setVideoListener(mTJPlacementVideoListener);
            offerwallPlacement.requestContent();

           // Registered only after a successful connect, so earned-currency events are logged only
           // once the SDK is connected.
           Tapjoy.setEarnedCurrencyListener(mTJEarnedCurrencyListener);



        }

        @Override
        public void onConnectFailure() {
            Log.d("nh", "onConnectFailure");
            // On failure no placement is created and offerwallPlacement stays unset until a
            // mission click calls callShowOffers.
            progress.setEndProgress();
        }
    };


    /**
     * Listener for placements that are loaded but not shown automatically. After a dismiss it
     * switches the next request over to mTJPlacementListener.
     */
    TJPlacementListener mTJPlacementStartListener = new TJPlacementListener() {


        @Override
        public void onRequestSuccess(TJPlacement placement) {
            Log.d("nh", "Tapjoy on request success, contentAvailable: " + placement.isContentAvailable());
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            Log.d("nh", "Tapjoy send event " + placement.getName() + " failed with error: " + error.message);
        }


        @Override
        public void onContentReady(TJPlacement placement) {
            Log.d("nh", "onContentReady for placement " + placement.getName());
            // Ending the progress here also closes a progress opened by a mission click, since
            // both listeners share the same progress object.
            progress.setEndProgress();


        }

        @Override
        public void onContentShow(TJPlacement placement) {
            Log.d("nh", "onContentShow for placement " + placement.getName());
            progress.setEndProgress();
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            Log.d("nh", "onContentDismiss for placement " + placement.getName());
            // Asks for the balance, whose response is only logged. It then requests a new
            // placement with mTJPlacementListener; because that listener calls showContent in
            // onContentReady, the placement is shown again as soon as it is ready, without a
            // click.
            Tapjoy.getCurrencyBalance(mTJGetCurrencyBalanceListener);

            offerwallPlacement = Tapjoy.getPlacement(TAPJOY_PLACEMENT_NAME,
                    mTJPlacementListener);
            offerwallPlacement.setVideoListener(mTJPlacementVideoListener);
            offerwallPlacement.requestContent();
        }


        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
        }
    };

    /**
     * Listener used by callShowOffers and by the request made after a dismiss. The click's
     * progress ends on no content, on failure, on ready or on show.
     */
    TJPlacementListener mTJPlacementListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement placement) {
            Log.d("nh", "onRequestSuccess for placement " + placement.getName());

            // When content is available, the progress stays open until onContentReady.
            if (!placement.isContentAvailable()) {
                Log.d("nh", "No Offerwall content available");
                progress.setEndProgress();
            }
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            Log.d("nh", "Offerwall error: " + error.message);
            progress.setEndProgress();
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            Log.d("nh", "onContentReady for placement " + placement.getName());
            progress.setEndProgress();
            // Shows the placement held in the field, which is the one this listener was attached
            // to unless a newer request has replaced it.
            offerwallPlacement.showContent();
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            Log.d("nh", "onContentShow for placement " + placement.getName());
            progress.setEndProgress();
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            // Unlike the start listener, a dismiss here only logs and does not request another
            // placement.
            Log.d("nh", "onContentDismiss for placement " + placement.getName());

        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
        }
    };

    /**
     * Shared by every placement request in this fragment; a completed video triggers a balance
     * query.
     */
    TJPlacementVideoListener mTJPlacementVideoListener = new TJPlacementVideoListener() {

        @Override
        public void onVideoStart(TJPlacement placement) {
            Log.i("nh", "Video has started has started for: " + placement.getName());
        }

        @Override
        public void onVideoError(TJPlacement placement, String message) {
            Log.i("nh", "Video error: " + message + " for " + placement.getName());
        }

        @Override
        public void onVideoComplete(TJPlacement placement) {
            Log.i("nh", "Video has completed for: " + placement.getName());
            // The balance response goes to mTJGetCurrencyBalanceListener, which only logs it.
            Tapjoy.getCurrencyBalance(mTJGetCurrencyBalanceListener);
        }
    };

    TJEarnedCurrencyListener mTJEarnedCurrencyListener = new TJEarnedCurrencyListener() {
        @Override
        public void onEarnedCurrency(String currencyName, int amount) {
            // Example: amount 10 and currencyName "Points" gives "You've just earned 10 Points".
            String message = "You've just earned " + amount + " " + currencyName;
            Log.d("nh", message);
        }
    };




    TJGetCurrencyBalanceListener mTJGetCurrencyBalanceListener = new TJGetCurrencyBalanceListener() {
        @Override
        public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
            // Only logged; the point label is filled from the server's "me" response, not from
            // this balance.
            Log.i("nh", "onGetCurrencyBalanceResponse currencyName: " + currencyName + ", balance: " + balance);
        }

        @Override
        public void onGetCurrencyBalanceResponseFailure(String error) {
            Log.i("nh", "onGetCurrencyBalanceResponseFailure currencyName: " + error);
        }
    };



    private void callShowOffers() {
        // Creates a new placement on each call so mTJPlacementListener is attached, replacing the
        // prefetched placement in the field.
        offerwallPlacement = Tapjoy.getPlacement(TAPJOY_PLACEMENT_NAME, mTJPlacementListener);
        offerwallPlacement.setVideoListener(mTJPlacementVideoListener);
        offerwallPlacement.requestContent();

    }


    /**
     * Computes an HMAC-SHA1 of value under key and returns it as Base64 text. Both strings are
     * turned into bytes with the platform's default charset. An HMAC-SHA1 is 20 bytes long, so the
     * result is 28 characters: 7 groups of 4, ending in one '=' of padding.
     */
    public static String hmacSHA1(String value, String key) {
        String digest = null;
        try {
            SecretKeySpec key_ = new SecretKeySpec((key).getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key_);

            byte[] bytes = mac.doFinal(value.getBytes());

            // "8859_1" is the ISO-8859-1 charset, which maps each Base64 byte to the same
            // character.
            digest = new String(Base64.encode(bytes), "8859_1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException ike) {
        } catch (NoSuchAlgorithmException nsae) {
        }

        // Returns null when any of the caught exceptions occurs, since digest keeps its initial
        // value.
        return digest;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    //
    // 여기서 부터 Thread 통신 Controller

    private void ConnectMeData() {

        // Sends an empty JSON body as a GET to the Function_me endpoint. Each call replaces
        // asyncMeThread, which asyncResultData reads, so a result is always taken from the latest
        // request.
        JSONObject jsonData = new JSONObject();
        asyncMeThread = new AsyncThread(getActivity(), getString(R.string.Function_me), jsonData, asyncExecuteListener, "GET");
        asyncMeThread.execute();
    }

    // Network Error 발생 하였을때, 재 접속 관련 Listener
    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            // A reconnect from NetworkError simply repeats the same "me" request.
            ConnectMeData();
        }
    };


    // AsyncThread 통신 결과 값 정의 Listener
    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            // Runs when AsyncThread reports completion; the data itself is read back from
            // asyncMeThread.
            asyncResultData();
        }
    };


    // Excute 결과 및 Networkerror 호출
    private void asyncResultData() {

        // With no thread or no data, nothing is shown and no error is raised.
        if (asyncMeThread != null && asyncMeThread.getThreadData() != null) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncMeThread.getThreadData());

            try {
                JSONObject jsonObject = new JSONObject(asyncMeThread.getThreadData());
                // "ResponseCode" and "Data" must both be present; a missing key throws and ends in
                // the -1 error path below.
                int INT_ResponseCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                // On 200 every one of these eleven keys must be present, because getString throws
                // on a missing key and sends the whole response to the -1 path.
                if (INT_ResponseCode == 200) {
                    String Point = jsonData.getString("Point");
                    String CountryType = jsonData.getString("CountryType");
                    String ExternalType = jsonData.getString("ExternalType");
                    String Role = jsonData.getString("Role");
                    String UserCode = jsonData.getString("UserCode");
                    String IsPhoneAuth = jsonData.getString("IsPhoneAuth");
                    String RemainVoteCount = jsonData.getString("RemainVoteCount");
                    String MaxiumVoteCount = jsonData.getString("MaxiumVoteCount");
                    String PhoneNumber = jsonData.getString("PhoneNumber");
                    String Mail = jsonData.getString("Mail");
                    String ExternalID = jsonData.getString("ExternalID");

                    txtChargePoint.setText(Html.fromHtml(getString(R.string.txt_my_point, Point)));
                    txtChargeCount.setText(Html.fromHtml(getString(R.string.txt_my_vote_count, RemainVoteCount)));
                } else if (INT_ResponseCode == -1) {
                    // Code -1 is handed to NetworkError, which can call nextListener to retry.
                    networkMe.setNetworkErrorCode(INT_ResponseCode);
                } else {
                    if (INT_ResponseCode == 401) {
                        // For 401, the server's message has its markup stripped to plain text and
                        // is shown with login and OK buttons.
                        String message = jsonData.getString("message");
                        AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
                        AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(getActivity(), AlertDialog), AlertListener.mOKClickListener(getActivity(), AlertDialog));
                        if (! AlertDialog.isShowing()) AlertDialog.show();
                    } else {
                        // Both "code" and "message" are read before the branch, so both must exist
                        // even when code -500 ends up showing the fixed text.
                        int errorCode = jsonData.getInt("code");
                        String message = jsonData.getString("message");
                        if (errorCode == -500) {
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
                            AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                            if (! AlertDialog.isShowing()) AlertDialog.show();
                        } else {
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok));
                            AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                            if (! AlertDialog.isShowing()) AlertDialog.show();
                        }
                    }
                }


            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                // A malformed response is treated like a network failure, with code -1.
                networkMe.setNetworkErrorCode(-1);
            }

        }
    }

}
