/*
 * Shows the signed-in account screen: it reads the stored user code, email, login type, phone
 * number and flags from the settings SharedPreferences and fills the text views. One shared click
 * listener handles the login-state row, the phone-auth row, the logout button and the leave
 * button. Logout signs out of the external login whose index matches the stored login type, then
 * wipes the account keys from the same preferences. Leaving asks for confirmation, then runs an
 * AsyncThread request whose result comes back through asyncExecuteListener into asyncResultData.
 * That method logs out on success or shows an alert, and network or parse failures go to
 * NetworkError, whose reconnect callback repeats the request.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.ixnevik.GoldenDiskAwards2016.BaseActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AlertListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.nhn.android.naverlogin.OAuthLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyPage extends BaseActivity {
    /**
     * Passed to the OAuthLogin token-delete and error-reporting calls in logout().
     */
    private static Context mContext;
    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";
    protected static final String HTTPMETHOD_POST = "POST";
    /**
     * Static, so once onCreate initialises it for a Korean locale, every instance shares it;
     * logout() creates and initialises it on demand if it is still null.
     */
    private static OAuthLogin mOAuthLoginInstance = null;

    /**
     * Holds the dialog shown most recently; mLeaveClickListener and mFinishClickListener dismiss
     * whatever this field points to, so it must still be the dialog whose button fired.
     */
    private CustomAlertDialog AlertDialog = null;
    private Listener listener = null;
    /**
     * Kept in a field so asyncResultData can read the response of the latest withdraw request.
     */
    private AsyncThread asyncDeleteThread = null;
    /**
     * Given code -1 on a network or JSON failure; its reconnect listener, nextListener, reruns
     * ConnectData.
     */
    private NetworkError networkDelete = null;
    private TextView txtLoginState = null;
    private TextView txtPhoneAuth = null;
    private TextView txtUserCode = null;
    private TextView txtPhoneAuth02 = null;
    private TextView txtChangePassword = null;
    private Button btnLogout = null;
    private Button btnMemberLeave = null;
    private LinearLayout layoutPhoneAuth = null;
    private LinearLayout layoutLoginState = null;
    private SharedPreferences pref = null;

    /**
     * Request code for ActivityPhoneAuth, matched in onActivityResult to tell a finished phone
     * verification apart from other results.
     */
    private static final int REQUEST_CODE_PHONE_AUTH = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which would otherwise find no views.
        setContentView(R.layout.activity_my_page);

        String STR_UserEmailAddress = "";
        String[] LoginInfo = null;
        String[] LoginMessage = null;
        String STR_LoginMessage = null;

        txtLoginState = (TextView) findViewById(R.id.txtLoginState);
        txtPhoneAuth = (TextView) findViewById(R.id.txtPhoneAuth);
        txtUserCode = (TextView) findViewById(R.id.txtUserCode);
        txtPhoneAuth02 = (TextView) findViewById(R.id.txtPhoneAuth02);
        txtChangePassword = (TextView) findViewById(R.id.txtChangePassword);
        btnLogout = (Button) findViewById(R.id.btnLogout);
        btnMemberLeave = (Button) findViewById(R.id.btnMemberLeave);
        layoutPhoneAuth = (LinearLayout) findViewById(R.id.layoutPhoneAuth);
        layoutLoginState = (LinearLayout) findViewById(R.id.layoutLoginState);

        // Every read on this screen and the wipe in logout() use this one preference file.
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

        String STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        STR_UserEmailAddress = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");
        String STR_LoginInfo = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO), "");
        // With no stored values, the leave button stays visible (default Y) and the account counts
        // as a normal one (default normal).
        String STR_IsSecession = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_SECESSION), "Y");
        String STR_ExternalType = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_EXTERNAL_TYPE), "normal");

        listener = new Listener(this);
        // Hooking nextListener here lets a retry from the network error flow repeat the withdraw
        // call.
        this.networkDelete = new NetworkError(ActivityMyPage.this);
        this.networkDelete.setNextReconnectListener(this.nextListener);

        LoginInfo = getResources().getStringArray(R.array.array_login_info);
        LoginMessage = getResources().getStringArray(R.array.array_login_message);

        // The language is upper-cased first, so ko, KO, ko_kr and KO_KR all match; other languages
        // leave the client to be created in logout().
        if(Language.getLanguage(ActivityMyPage.this).toUpperCase().equals("KO") || Language.getLanguage(ActivityMyPage.this).toUpperCase().equals("KO_KR")) {
            this.mOAuthLoginInstance = OAuthLogin.getInstance();
            this.mOAuthLoginInstance.init(ActivityMyPage.this, getString(R.string.OAUTH_CLIENT_ID), getString(R.string.OAUTH_CLIENT_SECRET), getString(R.string.OAUTH_CLIENT_NAME));
        }

        // LoginInfo and LoginMessage are parallel arrays: the index of the stored login type in
        // the first picks the label from the second. With no match STR_LoginMessage stays null,
        // and the text below becomes, for example, the email followed by a line with (null).
        for(int i = 0; i < LoginInfo.length; i++) {
            if(STR_LoginInfo.equals(LoginInfo[i])) {
                STR_LoginMessage = LoginMessage[i];
                break;
            }
        }

        setActivityTitle(getString(R.string.activity_title_login_info));
        txtLoginState.setText(STR_UserEmailAddress + "\n(" + STR_LoginMessage + ")");
        txtUserCode.setText(STR_UserCode);

        // Only N, in either case, hides the leave button; any other value keeps it.
        if(STR_IsSecession.toUpperCase().equals("N")) {
            btnMemberLeave.setVisibility(View.GONE);
        }

        btnLogout.setOnClickListener(this.mClickListener);
        btnMemberLeave.setOnClickListener(this.mClickListener);

        // Only normal accounts get the password row: other types hide its hint, and the row gets
        // no click listener, so tapping it does nothing.
        if(!"normal".equals(STR_ExternalType)) {
            txtChangePassword.setVisibility(View.GONE);
        } else {
            layoutLoginState.setOnClickListener(this.mClickListener);
        }
    }

    /**
     * Replaces the action bar content with the actionbar_title layout: a centered title, a back
     * icon that finishes the activity, the title color and a bitmap background.
     */
    public void setActivityTitle(String title) {
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View actionBar =  getLayoutInflater().inflate(R.layout.actionbar_title, null);

        TextView txtActionbarTitle = (TextView) actionBar.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnActionbarHome = (LinearLayout) actionBar.findViewById(R.id.btnActionbarHome);
        View btnActionbarHome01 = actionBar.findViewById(R.id.btnActionbarHome01);

        txtActionbarTitle.setText(title);
        btnActionbarHome.setVisibility(View.VISIBLE);

        int colorTitleText;

        // getColor(int, Theme) exists only from API 23; older devices use the single-argument
        // form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorTitleText = getResources().getColor(R.color.title_text, getTheme());
        } else {
            colorTitleText = getResources().getColor(R.color.title_text);
        }

        btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        txtActionbarTitle.setTextColor(colorTitleText);

        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        getSupportActionBar().setBackgroundDrawable(background);

        getSupportActionBar().setCustomView(actionBar, params);
        // After setCustomView the inflated view sits inside the support Toolbar; zeroing its
        // content insets lets the custom view span the full width.
        final Toolbar parent =(Toolbar) actionBar.getParent();
        parent.setContentInsetsAbsolute(0,0);

        btnActionbarHome01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // The phone state is read here rather than in onCreate, so coming back from
        // ActivityPhoneAuth shows the newly stored number.
        super.onResume();

        String STR_LoginInfo = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO), "");
        String STR_PhoneNumber = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), "");

        // The literal text null is treated the same as an empty value, as not verified.
        if("".equals(STR_PhoneNumber) || STR_PhoneNumber.equals("null")) {
            txtPhoneAuth.setText(getString(R.string.txt_pohne_not_auth_message));
            txtPhoneAuth02.setText(R.string.btn_phone_number_auth);

            // The row is made clickable only in this branch, while no number is stored.
            layoutPhoneAuth.setOnClickListener(this.mClickListener);
        } else {
            txtPhoneAuth.setText(STR_PhoneNumber);
            txtPhoneAuth02.setVisibility(View.GONE);
        }
    }

    /** View Listener **/
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all four views, so the branch is chosen by view id.
            switch(v.getId()) {
                //로그인 정보
                case R.id.layoutLoginState :

                    startActivity(new Intent(ActivityMyPage.this, ActivityChangePassword.class));

                    break;

                // 휴대폰 인증
                case R.id.layoutPhoneAuth :
                    // The label decides the path: while it still reads as the auth button text, no
                    // number is verified and ActivityPhoneAuth opens at once.
                    String STR_PhoneNumberModify = txtPhoneAuth02.getText().toString();

                    if (STR_PhoneNumberModify.equals(getString(R.string.btn_phone_number_auth))) {
                        startActivityForResult(new Intent(ActivityMyPage.this, ActivityPhoneAuth.class), REQUEST_CODE_PHONE_AUTH);
                        break;
                    } else {
                        // For a verified number, a stored Y flag, in either case, allows verifying
                        // again; any other value shows the stored message, turned from HTML into
                        // plain text, in an alert with a single OK button.
                        String IsPhoneNumberChange = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_MODIFY), "");
                        String IsPhoneNumberMsg = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_MODIFY_MESSAGE), "");

                        if (IsPhoneNumberChange.toUpperCase().equals("Y")) {
                            startActivityForResult(new Intent(ActivityMyPage.this, ActivityPhoneAuth.class), REQUEST_CODE_PHONE_AUTH);
                        } else {
                            AlertDialog = new CustomAlertDialog(ActivityMyPage.this,
                                    getString(R.string.txt_custom_alert_title),
                                    Html.fromHtml(IsPhoneNumberMsg).toString(),
                                    getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);

                            listener.setCustomAlert(AlertDialog);

                            if (!AlertDialog.isShowing())
                                AlertDialog.show();
                        }
                    }

                    break;

                //회원 탈퇴
                case R.id.btnMemberLeave :
                    // Two-button confirmation: the first listener, mLeaveClickListener, starts the
                    // withdraw request, and the second comes from AlertListener.
                    AlertDialog = new CustomAlertDialog(ActivityMyPage.this,
                            getString(R.string.txt_custom_alert_title),
                            getString(R.string.txt_custom_alert_contents_membership_leave),
                            getString(R.string.btn_custom_alert_ok),
                            getString(R.string.btn_custom_alert_cancel));
                    AlertDialog.setClickEventListener(mLeaveClickListener, AlertListener.mOKClickListener(ActivityMyPage.this, AlertDialog));

                    if(!AlertDialog.isShowing())
                        AlertDialog.show();

                    break;

                //Logout
                case R.id.btnLogout :

                    // The stored account is cleared first, then the screen closes.
                    logout();
                    finish();

                    break;
            }
        }
    };

    View.OnClickListener mLeaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The confirmation is dismissed before the request starts.
            AlertDialog.dismiss();
            ConnectData();
        }
    };

    View.OnClickListener mFinishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used only by the success alert after withdrawing, so closing it also closes the
            // screen.
            AlertDialog.dismiss();
            finish();
        }
    };

    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            // Called by NetworkError on retry; each call builds a new AsyncThread for the same
            // request.
            ConnectData();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 휴대폰 번호 인증 완료
        if (requestCode == REQUEST_CODE_PHONE_AUTH && resultCode == RESULT_OK) {
            // After a successful verification the phone row stops opening the auth screen;
            // onResume runs next and shows the stored number.
            layoutPhoneAuth.setOnClickListener(null);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Logout **/
    private void logout( ) {
        // The stored login type's index in array_login_info picks the sign-out: 1 uses OAuthLogin,
        // 2 the inherited Google API client, 3 the Facebook LoginManager. An empty value, index 0
        // or no match goes straight to clearing the preferences.
        String STR_LoginInfo = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO), "");
        String[] LoginInfo = getResources().getStringArray(R.array.array_login_info);

        if(!"".equals(STR_LoginInfo)) {
            for(int i = 0; i < LoginInfo.length; i++) {
                if(STR_LoginInfo.equals(LoginInfo[i])) {
                    switch(i) {
                        // 네이버
                        case 1 :
                            // Reached when onCreate skipped initialisation for a language other
                            // than Korean.
                            if(mOAuthLoginInstance == null) {
                                mOAuthLoginInstance = OAuthLogin.getInstance();
                                mOAuthLoginInstance.init(ActivityMyPage.this, getString(R.string.OAUTH_CLIENT_ID), getString(R.string.OAUTH_CLIENT_SECRET), getString(R.string.OAUTH_CLIENT_NAME));
                            }
                            boolean isSuccessDeleteToken = mOAuthLoginInstance.logoutAndDeleteToken(mContext);

                            // A failed token delete is only logged; the preference wipe below
                            // still runs.
                            if (!isSuccessDeleteToken) {
                                Log.d("nh", "errorCode:" + mOAuthLoginInstance.getLastErrorCode(mContext));
                                Log.d("nh", "errorDesc:" + mOAuthLoginInstance.getLastErrorDesc(mContext));
                            }

                            break;

                        // 구글
                        case 2 :
                            if(getGoogleApiClient() != null) {

                                Log.d("nh", "getGoogleApiClient() : " + getGoogleApiClient());
                                Log.d("nh", "isConnected() : " + getGoogleApiClient().isConnected());
                                Log.d("nh", "isConnected() : " + getLoginGooglePlus().isConnected());

                                // connect() is followed by setLogout(), and
                                // clearDefaultAccountAndReconnect runs only if the client already
                                // reports itself connected at this point.
                                getGoogleApiClient().connect();
                                setLogout();

                                if (getGoogleApiClient().isConnected()) {
                                    getGoogleApiClient().clearDefaultAccountAndReconnect();
                                }

                            }

                            break;

                        // 페이스북
                        case 3 :

                            LoginManager.getInstance().logOut();

                            break;
                    }
                }
            }
        }

        // SharedPreferences Clear
        SharedPreferences.Editor prefEdit = pref.edit();
        // The point count resets to 0, while every other key gets null; in SharedPreferences a
        // null value removes the key, so later reads return their defaults. commit() writes
        // synchronously, so the values are gone before the callers go on to finish().
        prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_POINT), "0");
        prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), null);
        prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), null);
        prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO), null);
        prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), null);
        prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), null);
        prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_EXPIRES_IN), null);
        prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), null);
        prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), null);
        prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_EXTERNAL_TYPE), null);
        prefEdit.commit();

    }

    /** AsyncExecuteListener **/
    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            // Invoked by AsyncThread once the request has finished, passing control to
            // asyncResultData.
            asyncResultData();
        }
    };

    /** Server Connect **/
    private void ConnectData() {
        // The request body is an empty JSON object; only the function name resource sets which
        // call is made.
        JSONObject jsonData = new JSONObject();

        // A fresh thread for each attempt, kept in the field so asyncResultData reads this
        // attempt's response.
        this.asyncDeleteThread = new AsyncThread(ActivityMyPage.this, getString(R.string.Function_withdraw), jsonData, asyncExecuteListener);
        this.asyncDeleteThread.execute();
    }

    private void asyncResultData() {
        // Without a request there is no response to read, so nothing is shown.
        if(asyncDeleteThread != null) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncDeleteThread.getThreadData());

            try {
                // The reply must hold ResponseCode and a Data object. Data is read before the code
                // is checked, so a reply with ResponseCode -1 and no Data throws and reaches the
                // catch, which calls setNetworkErrorCode(-1) as the -1 branch would.
                JSONObject jsonObject = new JSONObject(asyncDeleteThread.getThreadData());
                int INT_ResponseCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                // On 200 the local account is wiped first, then the server message appears in an
                // alert that cannot be cancelled; its OK closes the screen through
                // mFinishClickListener.
                if(INT_ResponseCode == 200) {
                    logout();

                    int code = jsonData.getInt("code");
                    String message = jsonData.getString("message");

                    AlertDialog = new CustomAlertDialog(ActivityMyPage.this,
                            getString(R.string.txt_custom_alert_title),
                            Html.fromHtml(message).toString(),
                            getString(R.string.btn_custom_alert_ok)
                    );

                    AlertDialog.setClickEventListener(mFinishClickListener);
                    AlertDialog.setCancelable(false);

                    if(!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }
                } else if(INT_ResponseCode == -1) {
                    // -1 marks a network failure, which NetworkError reports and may retry through
                    // nextListener.
                    networkDelete.setNetworkErrorCode(INT_ResponseCode);
                } else {
                    int code = jsonData.getInt("code");
                    String message = jsonData.getString("message");

                    // Server code -500 shows a fixed error text in place of the server message;
                    // any other code shows the message as plain text. Both alerts use
                    // AlertListener's OK handler and leave the screen open.
                    if(code == -500) {
                        AlertDialog = new CustomAlertDialog(this,
                                getString(R.string.txt_custom_alert_title),
                                getString(R.string.txt_custom_alert_contents_exception_error2),
                                getString(R.string.btn_custom_alert_ok)
                        );
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this,AlertDialog));

                        if(!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    } else {
                        AlertDialog = new CustomAlertDialog(this,
                                getString(R.string.txt_custom_alert_title),
                                Html.fromHtml(message).toString(),
                                getString(R.string.btn_custom_alert_ok)
                        );
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this,AlertDialog));

                        if(!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());

                // Malformed or incomplete JSON gets the same handling as a network failure.
                networkDelete.setNetworkErrorCode(-1);
            }

        }
    }

}
