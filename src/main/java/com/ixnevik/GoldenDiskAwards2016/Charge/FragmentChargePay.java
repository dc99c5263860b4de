/*
 * Shows the signed-in user's points and remaining votes, and lets them start a charge from one of
 * three buttons. A button click first checks the stored access token and phone-auth flag. It then
 * asks the server whether charging is open, and if so maps the button to a slot index 0 to 2 and
 * opens ActivityChargeList. On every resume, purchase data saved under the current slot is posted
 * to the server before user info is refreshed. Each AsyncThread reports to an
 * onAsyncExecuteListener whose asyncResultData* method parses the reply, and failures go to a
 * per-request NetworkError whose reconnect listener reissues that request. Only under the ZH_CN
 * locale is the Tapjoy SDK connected and given start/stop events.
 */
package com.ixnevik.GoldenDiskAwards2016.Charge;

import android.content.Intent;
import android.content.SharedPreferences;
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

import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AlertListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChargePay extends Fragment {

    // region Fragment instance.
    private static final String ARG_POSITION = "position";

    /**
     * Puts the position into the argument bundle instead of a constructor, so the value survives
     * when the framework recreates the fragment with its no-argument constructor.
     */
    public static FragmentChargePay newInstance(int position) {
        FragmentChargePay f = new FragmentChargePay();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }
    // endregion

    // region 다이얼로그 변수 선언 부분
    private CustomAlertDialog AlertDialog = null;                                                   // 커스텀 메시지 다이얼로그 변수
    /**
     * Busy indicator shared with Tapjoy. It is started just before Tapjoy.connect and ended by the
     * connect callbacks, or by the placement callbacks when content is ready or shown.
     */
    private CustomProgress progress = null;                                                         // 커스텀 프로그래스 다이얼로그 변수
    private TJPlacement tjp=null;
    // endregion

    // region AsyncThread(스레드) 변수 선언 부분
    private AsyncThread asyncMeThread = null;                                                       // 유저 정보 가져오는 변수
    /**
     * Kept as a field so asyncResultDataPurchaseInapp can read getThreadData from the same thread
     * instance. A new request replaces it, and the callback then reads the newest request.
     */
    private AsyncThread asyncPurchaseInappThread = null;                                            // 인앱결제 후 결과 데이터 전송 변수
    private AsyncThread asyncIsChargeThread = null;                                                 // 임시 충전 중인지 아닌지 변수
    // endregion

    // region Custom Network Error 변수 선언 부분
    private NetworkError networkMe = null;
    /**
     * Each NetworkError is bound in onActivityCreated to its own reconnect listener, so a retry
     * from here repeats only the user-info, charge-check or purchase request that failed.
     */
    private NetworkError networkIsCharge = null;
    private NetworkError networkInapp = null;
    // endregion

    // region 화면 변수 선언 부분
    private ImageButton btnChargePayment01 = null;                                                  // 충전하기 버튼
    private ImageButton btnChargePayment02 = null;                                                  // 충전하기 버튼
    private ImageButton btnChargePayment03 = null;                                                  // 충전하기 버튼

    private TextView txtChargePoint = null;                                                         // 현재 포인트
    private TextView txtChargeCount = null;                                                         // 남은 투표수
    // endregion

    // region 그 외 변수 부분
    private SharedPreferences pref = null;

    /**
     * Built in onActivityCreated and used only by the purchase-result dialogs; setCustomAlert
     * gives it the dialog that its OK handler acts on.
     */
    private Listener listener = null;                                                               // 커스텀 메세지 창에 대한 버튼 클릭 리스너 변수

    /**
     * View id of the last clicked charge button, or -1 before any click. It is kept so the
     * reconnect retry in nextListener2 and the switch in asyncResultData2 both see the same
     * button.
     */
    private int INT_SelectType = -1;

    /**
     * Slot index appended to the order id, SKU, token and payload preference keys. It starts at 2,
     * so a resume before any click checks the slot-2 keys; clicking the first button sets it to 0,
     * so the keys become the base key plus "0".
     */
    private int selectedPaymentType = 2;
    // endregion

    // Tapjoy 오퍼월 placement
    private TJPlacement offerwallPlacement;

    // 충전하기 클릭 이벤트
    View.OnClickListener mClickListener = new View.OnClickListener() {
        // Both values default to an empty string when absent, so a user who never logged in or
        // never stored the flag takes the alert branches below.
        public void onClick(View view) {
            String STR_AccessToken = pref.getString(getActivity().getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");           // 로그인
            String IsPhoneNumber_Auth = pref.getString(getActivity().getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), "");

            // 로그인 체크를 한다
            if ("".equals(STR_AccessToken)) {
                // No token means not logged in: shows a two-button alert whose first button goes
                // to login and whose second only closes it.
                AlertDialog = new CustomAlertDialog(     getActivity(),
                        getString(R.string.txt_custom_alert_title),
                        getString(R.string.txt_custom_alert_login),
                        getString(R.string.btn_custom_alert_ok),
                        getString(R.string.btn_custom_alert_cancel));
                AlertDialog.setClickEventListener(       AlertListener.mLoginClickListener(getActivity(), AlertDialog),
                        AlertListener.mOKClickListener(getActivity(), AlertDialog));
                // The isShowing guard keeps a dialog from being shown twice.
                if(!AlertDialog.isShowing()) {
                    AlertDialog.show();
                }
            } else {
                // A logged-in user whose phone-auth flag is empty or exactly "N" gets a phone-auth
                // prompt; any other value lets the click reach the server.
                if("".equals(IsPhoneNumber_Auth) || IsPhoneNumber_Auth.equals("N")) {
                    AlertDialog = new CustomAlertDialog(     getActivity(),
                            getString(R.string.txt_custom_alert_title),
                            getString(R.string.txt_custom_alert_phone_auth),
                            getString(R.string.btn_custom_alert_ok),
                            getString(R.string.btn_custom_alert_cancel));
                    AlertDialog.setClickEventListener(       AlertListener.mPhoneAuthClickListener(getActivity(), AlertDialog),
                            AlertListener.mOKClickListener(getActivity(), AlertDialog));
                    if(!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }
                } else {
                    // Passes the clicked button's view id, which later picks the slot index once
                    // the server allows charging.
                    ConnectIsChargeData(view.getId());
                }
            }
        }
    };

    /**
     * Both outcomes only close the progress shown before Tapjoy.connect; a failed connect is
     * logged and not retried.
     */
    TJConnectListener mTJConnectListener = new TJConnectListener() {
        @Override
        public void onConnectFailure() {
            // Tapjoy connection failed
            Log.d("nh", "onConnectFailure");

            progress.setEndProgress();
        }

        @Override
        public void onConnectSuccess() {
            // Tapjoy has been successfully initialized
            Log.d("nh", "onConnectSuccess");

            progress.setEndProgress();
        }
    };

    TJGetCurrencyBalanceListener tjGetCurrencyBalanceListener = new TJGetCurrencyBalanceListener() {
        @Override
        public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        }

        @Override
        public void onGetCurrencyBalanceResponseFailure(String error) {
        }
    };

    // 타폰 이용 중 네트워크 에러 메시지 처리
    // 내 정보 가져오기
    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        // Retry path for a failed user-info request: reissues the same GET.
        @Override
        public void setReconnectNextListener() {
            ConnectMeData();
        }
    };

    // 임시 충전 가능 체크
    onNextDefinitionListener nextListener2 = new onNextDefinitionListener() {
        // Retries the charge check with the stored button id; this works because
        // ConnectIsChargeData saved the id before sending the first attempt.
        @Override
        public void setReconnectNextListener() {
            ConnectIsChargeData(INT_SelectType);
        }
    };

    // 인앱 결제 데이터 전송
    onNextDefinitionListener nextListener3 = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            // Re-reads the saved purchase for the current slot and posts it again. The boolean
            // result is not needed here because nothing else follows the retry.
            needRecharge();
        }
    };

    // 내 정보 가져오기 GET 비동기 화면 반영
    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        public void setOnAsyncExecuteListener() {
            asyncResultData();
        }
    };

    // 임시 충전 가능한지 체크하기 POST 비동기 화면 반영
    onAsyncExecuteListener asyncExecuteListener2 = new onAsyncExecuteListener() {
        public void setOnAsyncExecuteListener() {
            asyncResultData2();
        }
    };

    // 인앱 결제 정보 전달 결과 POST 비동기 화면 반영
    onAsyncExecuteListener asyncExecutePurchaseStoredProductListener = new onAsyncExecuteListener() {
        public void setOnAsyncExecuteListener() {
            asyncResultDataPurchaseInapp();
        }
    };

    // region 화면 부분 처리(onCreate ~ onDestroy)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charge_pay, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are looked up here rather than in onCreateView because getView() returns the
        // inflated layout only after onCreateView has returned.
        super.onActivityCreated(savedInstanceState);

        btnChargePayment01 = (ImageButton) getView().findViewById(R.id.btnChargePayment01);
        btnChargePayment02 = (ImageButton) getView().findViewById(R.id.btnChargePayment02);
        btnChargePayment03 = (ImageButton) getView().findViewById(R.id.btnChargePayment03);

        txtChargePoint = (TextView) getView().findViewById(R.id.txtChargePoint);
        txtChargeCount = (TextView) getView().findViewById(R.id.txtChargeCount);

        progress = new CustomProgress(getActivity());
        // Mode 0 is Context.MODE_PRIVATE; the same preference file holds the login token,
        // phone-auth flag, user code and the per-slot purchase data.
        pref = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), 0);

        listener = new Listener(getActivity());

        // 타폰 이용 중 네트워크 에러 메시지 처리
        networkMe = new NetworkError(getActivity());
        // Each error handler is paired with the retry listener for its own request.
        networkMe.setNextReconnectListener(nextListener);
        networkIsCharge = new NetworkError(getActivity());
        networkIsCharge.setNextReconnectListener(nextListener2);
        networkInapp = new NetworkError(getActivity());
        networkInapp.setNextReconnectListener(nextListener3);


        // 충전하기 버튼 동작
        btnChargePayment01.setOnClickListener(mClickListener);
        btnChargePayment02.setOnClickListener(mClickListener);
        btnChargePayment03.setOnClickListener(mClickListener);

        // 투표 광고 보기 처리
        String STR_UserCode = pref.getString((getActivity().getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE)), "");
        // A user code that is missing or not exactly four characters long is replaced by a fixed
        // four-character fallback before it is passed to Tapjoy.setUserID.
        if(STR_UserCode.length() != 4) {
            STR_UserCode = "BC9C";
        }

        // Locale.toString() gives forms such as "zh_CN" or "zh_TW"; after upper-casing, only an
        // exact "ZH_CN" turns on the Tapjoy setup, so "zh_TW" or "en_US" skip it.
        if(Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
            // The progress is opened before connecting; mTJConnectListener closes it on both
            // success and failure.
            progress.setStartProgress();

            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            // Options map passed to Tapjoy.connect, turning on the SDK's logging option.
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            Tapjoy.connect(getActivity(), getString(R.string.tap_joy_key), connectFlags, mTJConnectListener);


            // User id and level are set right after connect is issued, using the user code checked
            // above.
            Tapjoy.setDebugEnabled(false);
            Tapjoy.setUserID(STR_UserCode);
            Tapjoy.setUserLevel(1);
        }
    }

    @Override
    public void onResume() {
        // Runs each time the screen becomes visible, including when the user comes back from
        // ActivityChargeList, so a saved purchase is posted soon after the purchase screen closes.
        super.onResume();

        String STR_AccessToken = pref
                .getString(getActivity().getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN),
                        "");
        String pType = pref.getString((getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN)), "");
        if (!"".equals(STR_AccessToken)) {                                                          // 로그인
            // If needRecharge starts a purchase post, the user-info refresh is left to
            // asyncResultDataPurchaseInapp, which calls ConnectMeData when done. The user info is
            // therefore fetched after the server has applied the purchase, and the two requests do
            // not run together.
            if(!needRecharge()) {
                ConnectMeData();
            }

        } else {
            // Logged-out users see zero for both point and vote count, with no server call.
            txtChargePoint.setText(Html.fromHtml(getString(R.string.txt_my_point, "0")));
            txtChargeCount.setText(Html.fromHtml(getString(R.string.txt_my_vote_count, "0")));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Uses the same locale test as the connect in onActivityCreated, so the start and stop
        // calls sent to Tapjoy stay paired with the session that was opened.
        if(Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
            // Fragment(Class) 단위로 onStart() 메서드를 실행시켜야 한다.
            Tapjoy.onActivityStart(getActivity());
        }
    }

    @Override
    public void onStop() {
        // Tapjoy is told about the stop before super.onStop().
        if(Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
            // Fragment(Class) 단위로 onStop()은 꼭 있어야함.
            Tapjoy.onActivityStop(getActivity());
        }
        super.onStop();
    }

    /**
     * Builds the "ShowReward" placement with callbacks for its content and video events, then
     * requests its content. The content is displayed only when the SDK reports it ready.
     */
    private void callShowOffers() {
        offerwallPlacement = new TJPlacement(getActivity(), "ShowReward", new TJPlacementListener() {
            public void onRequestSuccess(TJPlacement placement) {
            }

            public void onRequestFailure(TJPlacement placement, TJError error) {
            }

            // showContent is called only after the SDK reports content ready, and the progress is
            // closed first so it does not cover the offer.
            public void onContentReady(TJPlacement placement) {
                Log.d("nh", "onContentReady for placement " + placement.getName());
                progress.setEndProgress();
                placement.showContent();
            }

            public void onContentShow(TJPlacement placement) {
                Log.d("nh", "onContentShow for placement " + placement.getName());
                progress.setEndProgress();
            }

            public void onContentDismiss(TJPlacement placement) {
                Log.d("nh", "onContentDismiss for placement " + placement.getName());
            }

            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            }

            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            }
        });

        // After a video completes, the currency balance is requested; the reply is only logged.
        offerwallPlacement.setVideoListener(new TJPlacementVideoListener() {
            @Override
            public void onVideoStart(TJPlacement placement) {
                Log.i("nh", "Video has started has started for: " + placement.getName());
            }
            @Override
            public void onVideoError(TJPlacement placement, String errorMessage) {
                Log.i("nh", "Video error: " + errorMessage + " for " + placement.getName());
            }
            @Override
            public void onVideoComplete(TJPlacement placement) {
                Log.i("nh", "Video has completed for: " + placement.getName());

                // get the virtual currency balance after a video is viewed
                Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
                    @Override
                    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
                        Log.i("nh", "currencyName: " + currencyName);
                        Log.i("nh", "balance: " + balance);
                    }

                    @Override
                    public void onGetCurrencyBalanceResponseFailure(String error)
                    {
                    }
                });
            }
        });

        // requestContent returns at once; the listener methods above fire later as the SDK loads
        // and shows content.
        offerwallPlacement.requestContent();
    }
    // endregion

    // region 함수 부분(Thread 및 ETC 함수 부분)
    private boolean needRecharge() {
        // Reads the order id, SKU and token stored under the current slot key and posts them only
        // if all three are non-empty. For example, with slot 1 holding an order id and SKU but an
        // empty token, it returns false and sends nothing. A true result means a request was
        // started, not that it succeeded.
        boolean res = false;
        String STR_OrderID = pref.getString(
                getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + selectedPaymentType, "");
        String STR_SKU = pref.getString(
                getString(R.string.SHARED_PREFERENCES_SETTING_SKU) + selectedPaymentType, "");
        String STR_Token = pref.getString(
                getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + selectedPaymentType, "");

        if (!("".equals(STR_OrderID) || "".equals(STR_SKU) || "".equals(STR_Token))) {
            res = true;
            ConnectPurchaseStoredProduct(STR_OrderID, STR_SKU, STR_Token);
        }

        return res;
    }

    /**
     * The slot index 0 to 2 is passed as the SKU_POSITION extra, so the purchase screen knows
     * which product the clicked button stood for.
     */
    private void goPayCharge(int skuPosition) {
        Intent intent = new Intent(getActivity(), ActivityChargeList.class);
        intent.putExtra("SKU_POSITION", skuPosition);
        startActivity(intent);
    }

    private void ConnectMeData() {                                                                  // 회원 정보 가져오기
        JSONObject jsonData = new JSONObject();

        // GET with an empty JSON body; the reply reaches asyncResultData through
        // asyncExecuteListener.
        asyncMeThread = new AsyncThread(getActivity(), getString(R.string.Function_me), jsonData, asyncExecuteListener, "GET");
        asyncMeThread.execute();
    }

    private void ConnectIsChargeData(int INT_SelectType) {
        // The id is stored before the request goes out so both the reply handler and a network
        // retry use the button that was clicked.
        this.INT_SelectType = INT_SelectType;

        JSONObject jsonData = new JSONObject();

        // POST with an empty body; the server decides from its own data whether charging is open
        // and replies to asyncResultData2.
        asyncIsChargeThread = new AsyncThread(getActivity(), getString(R.string.Function_ischarge), jsonData, asyncExecuteListener2, "POST");
        asyncIsChargeThread.execute();
    }

    private void ConnectPurchaseStoredProduct(String OrderID, String SKU, String Token) {
        JSONObject jsonObject = new JSONObject();

        // If building the body throws, the method returns without sending, and the saved purchase
        // stays in preferences for the next resume.
        try {
            jsonObject.put("OrderID", OrderID);
            jsonObject.put("SKU", SKU);
            jsonObject.put("Token", Token);

            // The log shows order id and SKU only; the token is sent in the body but not logged.
            Log.d("purchase", "orderId : " + OrderID + ", sku : " + SKU);
        } catch (Exception e) {
            e.printStackTrace();

            return;
        }

        asyncPurchaseInappThread = new AsyncThread(getActivity(), getString(R.string.Function_purchase_inapp), jsonObject, asyncExecutePurchaseStoredProductListener, "POST");
        asyncPurchaseInappThread.execute();
    }

    // 내 정보 가져오기 화면 결과
    private void asyncResultData() {
        // Does nothing if no user-info request has been made through ConnectMeData.
        if (asyncMeThread != null) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncMeThread.getThreadData());

            try {
                // Expects a reply shaped as {"ResponseCode": int, "Data": {...}}. Data is read
                // before the code is checked, so a reply without Data throws and is handled as a
                // network error.
                JSONObject jsonObject = new JSONObject(asyncMeThread.getThreadData());
                int INT_ResponseCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                // On 200 every listed field is read with getString, so any missing field throws
                // JSONException and goes to the network-error path. Only Point and RemainVoteCount
                // reach the screen.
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

                    // 내 정보 화면 반영
                    txtChargePoint.setText(Html.fromHtml(getString(R.string.txt_my_point, Point)));
                    txtChargeCount.setText(Html.fromHtml(getString(R.string.txt_my_vote_count, RemainVoteCount)));
                } else {
                    // -1 marks a network failure; networkMe takes it, and its reconnect listener
                    // can reissue ConnectMeData.
                    if(INT_ResponseCode == -1) {
                        networkMe.setNetworkErrorCode(INT_ResponseCode);
                    } else {
                        int code = jsonData.getInt("code");
                        String message = jsonData.getString("message");

                        // -500 shows a fixed local error text; any other code shows the server
                        // message with HTML tags removed through Html.fromHtml(...).toString().
                        if (code == -500) {
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
                            AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        } else {
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_ok));
                            AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                // A reply that cannot be parsed is handled like network code -1, so the same retry
                // path applies.
                Log.d("nh", "JSONException : " + e.toString());
                networkMe.setNetworkErrorCode(-1);
            }
        }
    }

    // 임시 충전 가능한지 체크하기
    private void asyncResultData2() {
        if (asyncIsChargeThread != null) {
            Log.d("nh", "asyncResultData2 jsonObject : " + asyncIsChargeThread.getThreadData());

            try {
                JSONObject jsonObject = new JSONObject(asyncIsChargeThread.getThreadData());

                int INT_ResponseCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                if (INT_ResponseCode == 200) {
                    // Reads Data.Charge.IsCharge_Android and its message. The upper-casing below
                    // lets "y" count as "Y"; any other value shows the message.
                    String IsCharge = jsonData.getJSONObject("Charge").getString("IsCharge_Android");
                    String Message = jsonData.getJSONObject("Charge").getString("IsChargeMessage_Android");

                    if(IsCharge.toUpperCase().equals("Y")) {
                        // Maps the clicked button id to slot 0, 1 or 2. An id matching none of
                        // them, such as the initial -1, leaves selectedPaymentType as it was.
                        switch (INT_SelectType) {
                            case R.id.btnChargePayment01: {
                                selectedPaymentType = 0;
                                break;
                            }

                            case R.id.btnChargePayment02: {
                                selectedPaymentType = 1;
                                break;
                            }

                            case R.id.btnChargePayment03: {
                                selectedPaymentType = 2;
                                break;
                            }
                        }
                        // Opens the purchase screen for this slot; when the user returns, onResume
                        // checks the saved purchase keys for the same slot.
                        goPayCharge(selectedPaymentType);
                    } else {
                        // Charging is closed: the server's reason is shown as plain text and the
                        // purchase screen is not opened.
                        AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Html.fromHtml(Message).toString(), getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    }

                } else {
                    // Error handling matches asyncResultData, but a network failure is handed to
                    // networkIsCharge so a retry repeats the charge check with the stored button
                    // id.
                    if(INT_ResponseCode == -1) {
                        networkIsCharge.setNetworkErrorCode(INT_ResponseCode);
                    } else {
                        int code = jsonData.getInt("code");
                        String message = jsonData.getString("message");

                        if (code == -500) {
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
                            AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        } else {
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_ok));
                            AlertDialog.setClickEventListener(AlertListener.mOKClickListener(getActivity(), AlertDialog));
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                // A parse failure is handed to networkIsCharge as code -1.
                networkIsCharge.setNetworkErrorCode(-1);
            }
        }
    }

    // 인앱 결제 데이터 전달
    private void asyncResultDataPurchaseInapp() {
        // Handles the purchase post. On success it clears the four saved keys for the current slot
        // so needRecharge stops resending them. Every path except a -1 response code then
        // refreshes user info.
        if (asyncPurchaseInappThread != null) {
            Log.d("nh", "asyncResultDataPurchaseInapp jsonObject : " + asyncPurchaseInappThread.getThreadData());

            try {
                JSONObject jsonObject = new JSONObject(asyncPurchaseInappThread.getThreadData());
                int ResponseCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                if (ResponseCode == 200) {
                    // Reloads the preference file through getContext() before editing; it is the
                    // same file name and mode as in onActivityCreated.
                    pref = getContext().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), 0);

                    SharedPreferences.Editor editor = pref.edit();

                    // Clears payload, order id, SKU and token for this slot. needRecharge needs
                    // all three of order id, SKU and token to be non-empty, so a cleared slot is
                    // never posted again. apply() writes to disk in the background.
                    editor.putString((getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + selectedPaymentType), "");
                    editor.putString((getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + selectedPaymentType), "");
                    editor.putString((getString(R.string.SHARED_PREFERENCES_SETTING_SKU) + selectedPaymentType), "");
                    editor.putString((getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + selectedPaymentType), "");

                    editor.apply();

                    int code = jsonData.getInt("code");
                    String message = jsonData.getString("message");

                    // Shows the server's success message; the OK button goes to the shared
                    // Listener, which setCustomAlert ties to this dialog.
                    AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), message, getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                    listener.setCustomAlert(AlertDialog);
                    if(!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }
                } else {
                    if(ResponseCode == -1) {
                        // 네트워크 오류 시 재시도는 networkInapp이 처리한다
                        networkInapp.setNetworkErrorCode(ResponseCode);
                        // Returns early on a network failure, so the user-info refresh at the end
                        // is skipped; networkInapp's retry calls needRecharge, and the refresh
                        // follows when that reply arrives.
                        return;
                    } else {
                        int code = jsonData.getInt("code");
                        String message = jsonData.getString("message");

                        // -500 shows a fixed error text; the saved purchase is kept, so the next
                        // resume posts it again.
                        if (code == -500) {
                            AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        } else {
                            Log.e("nh", "code : " + code + ", message : " + message);
                            // A -400 reply whose message contains "orderid_exists" means the
                            // server already holds this order. The slot is then cleared with no
                            // alert, so the same order is not posted on every resume. Other errors
                            // keep the keys and show the server message.
                            if(code == -400 && message != null && message.contains("orderid_exists")) {
                                pref = getContext().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), 0);

                                SharedPreferences.Editor editor = pref.edit();

                                editor.putString((getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + selectedPaymentType), "");
                                editor.putString((getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + selectedPaymentType), "");
                                editor.putString((getString(R.string.SHARED_PREFERENCES_SETTING_SKU) + selectedPaymentType), "");
                                editor.putString((getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + selectedPaymentType), "");

                                editor.apply();

                            } else {
                                AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                                listener.setCustomAlert(AlertDialog);
                                if (!AlertDialog.isShowing()) {
                                    AlertDialog.show();
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure goes to networkInapp as code -1 but, unlike the -1 response code
                // path, still falls through to the user-info refresh below.
                networkInapp.setNetworkErrorCode(-1);
            }

            //작업이 모두 완료되면 내 정보 가져오기를 한번 더 실행하여 최신 데이터를 불러온다.
            ConnectMeData();
        }
    }
    // endregion
}
