/*
 * Runs the sign-up screen: an email and password form is checked locally and posted as a join
 * request, while Naver OAuth and Google sign-in feed an external ID and email into a separate join
 * request. Each request is an AsyncThread whose completion listener calls one of the
 * asyncResultData methods. A 200 reply stores the returned token in shared preferences and chains
 * into a profile request, whose handler saves the user fields, may open phone authentication, and
 * closes the screen. Request arguments are cached in fields so each NetworkError's reconnect
 * listener can resend the same call, and STR_LoginInfo must be set by the path that started the
 * chain before the profile reply is handled.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixnevik.GoldenDiskAwards2016.BaseActivity;
import com.ixnevik.GoldenDiskAwards2016.GCM.GCMManager;
import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMembership extends BaseActivity {

    /**
     * Request code passed to startResolutionForResult in the connection-failure listener;
     * onActivityResult matches it to reconnect the Google API client.
     */
    private static final int OUR_REQUEST_CODE = 49404;
    /**
     * Request code whose result onActivityResult hands to the Google Sign-In API to extract the
     * signed-in account.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Static so the static Naver login handler can reach the activity; the handler casts it to
     * ActivityMembership, so it must hold an instance of this class when a Naver login completes.
     */
    private static Context mContext;
    private static OAuthLogin mOAuthLoginInstance = null;        //네이버 로그인 인스턴스
    /**
     * Static copy of the last Naver access token, written by the OAuth handler and reused by
     * nextListener4 to resend the Naver profile request.
     */
    private static String STR_Naver_Authorization = null;

    /**
     * Callback run when the Naver OAuth login ends; on success it keeps only the access token and
     * starts the Naver profile request on the activity held in mContext.
     */
    public static OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                String accessToken      = mOAuthLoginInstance.getAccessToken(mContext);
                String refreshToken     = mOAuthLoginInstance.getRefreshToken(mContext);
                long expiresAt          = mOAuthLoginInstance.getExpiresAt(mContext);
                String tokenType        = mOAuthLoginInstance.getTokenType(mContext);
                String state            = mOAuthLoginInstance.getState(mContext).toString();

                // Stored before the request starts so a retry through nextListener4 sends this
                // same token.
                STR_Naver_Authorization = accessToken;

                ((ActivityMembership)mContext).ConnectNaverData(STR_Naver_Authorization);

                Log.d("nh", "Naver login succeeded, state : " + state);

            } else {
                String errorCode = mOAuthLoginInstance.getLastErrorCode(mContext).getCode();
                String errorDesc = mOAuthLoginInstance.getLastErrorDesc(mContext);
            }
        }
    };

    private EditText            edtLoginEmail               = null;
    private EditText            edtLoginPassword            = null;
    private EditText            edtLoginPasswordOK          = null;
    private FrameLayout         btnMembershipCommit         = null;
    private FrameLayout         btnMembershipNaver          = null;
    private FrameLayout         btnMembershipGoogle         = null;
    private TextView            btnLogin                    = null;
    private CustomAlertDialog   AlertDialog                 = null;
    private Listener            listener                    = null;
    private NetworkError        networkMe                   = null;
    private NetworkError        networkLogin                = null;
    private NetworkError        networkMembership           = null;
    private NetworkError        networkNaverUserInfo        = null;
    private AsyncThread         asyncMeThread               = null;
    private AsyncThread         asyncLoginThread            = null;
    private AsyncThread         asyncMembershipThread       = null;
    private AsyncThread         asyncNaverUserInfoThread    = null;
    private CustomProgress      customProgress              = null;
    private SignInButton        btnLoginGoogle              = null;
    private LoginGooglePlus     loginGooglePlus             = null;
    private ConnectionResult    mConnectionResult           = null;
    private SharedPreferences   pref                        = null;
    private GCMManager          gcmMng                      = null;
    /**
     * Arguments of the last email join request, cached by ConnectData so nextListener can resend
     * it unchanged.
     */
    private String STR_Email                                = null;
    private String STR_PassWord                             = null;
    private String STR_CountryType                          = null;
    private String STR_DeviceType                           = null;
    private String STR_RegID                                = null;
    /**
     * Arguments of the last external join request, cached by ConnectDataLogin for nextListener3;
     * country, device type and registration ID are shared with the email path, so whichever call
     * ran last sets them.
     */
    private String STR_Url                                  = null;
    private String STR_ExternalEMail                        = null;
    private String STR_ExternalID                           = null;
    private String STR_ExternalType                         = null;
    /**
     * Entry of array_login_info chosen by the active path (index 0 after an email join, 1 after
     * the Naver profile, 2 after Google sign-in) and saved to preferences when the profile reply
     * arrives.
     */
    private String STR_LoginInfo                            = null;

    /**
     * Shared click handler that dispatches on view ID; onCreate attaches it to the commit and
     * login views.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnMembershipCommit:
                    String STR_LoginEmail       = edtLoginEmail.getText().toString();
                    String STR_LoginPassword    = edtLoginPassword.getText().toString();
                    String STR_LoginPasswordOK  = edtLoginPasswordOK.getText().toString();

                    // Validation shows its own alert when it returns false, so nothing more is
                    // needed here on failure.
                    if(checkUserInfo(STR_LoginEmail, STR_LoginPassword, STR_LoginPasswordOK)) {
                        // "Empty" is the fallback when no push registration ID was saved, the same
                        // value the GCM error callback writes.
                        String RegID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");
                        ConnectData(STR_LoginEmail, STR_LoginPassword, Language.getLanguage(ActivityMembership.this), getString(R.string.device_type), RegID);
                    }

                    break;
                // Opens the Naver OAuth activity; its outcome arrives in mOAuthLoginHandler rather
                // than in onActivityResult.
                case R.id.btnMembershipNaver:

                    //네이버 로그인 버튼 클릭 시
                    mOAuthLoginInstance.startOauthLoginActivity(ActivityMembership.this, mOAuthLoginHandler);

                    break;
                case R.id.btnMembershipGoogle:

                    // Starts Google sign-in through the loginGooglePlus helper; results returned
                    // under RC_SIGN_IN reach handleSignInResult.
                    loginGooglePlus.setLogin(ActivityMembership.this);

                    break;
                case R.id.btnLogin:

                    // Switches to the login screen and finishes this one, so Back does not return
                    // to sign-up.
                    startActivity(new Intent(ActivityMembership.this, ActivityLogin.class));
                    finish();

                    break;
            }
        }
    };

    /**
     * Both callbacks do nothing; only connection failure is acted on, by the listener below.
     */
    GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle connectionHint) {

        }

        @Override
        public void onConnectionSuspended(int cause) {

        }
    };

    /**
     * Keeps the last failure and either launches the Play services resolution flow, whose result
     * returns under OUR_REQUEST_CODE, or shows the Play services error dialog when no resolution
     * exists.
     */
    GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            mConnectionResult = connectionResult;

            if(connectionResult.hasResolution()) {
                try {
                    // Can resolve the issue
                    connectionResult.startResolutionForResult(ActivityMembership.this, OUR_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    // Failed.
                    e.printStackTrace();
                }
            } else {
                GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), ActivityMembership.this, 0).show();
            }
        }
    };

    /**
     * Stores the push registration outcome: the ID on success or "Empty" on error; both paths set
     * the push state flag to true, and commit writes synchronously before returning.
     */
    GCMManager.GCMManagerListener GCMMngListener = new GCMManager.GCMManagerListener() {

        @Override
        public void onAsyncPreExecute() {}

        @Override
        public boolean doInBackground(String regId) {
            return false;
        }

        @Override
        public void onSucceed(String regid, boolean isRanAsyncThread) {
            Log.d("nh", "regid : " + regid);

            SharedPreferences.Editor prefEdit = pref.edit();
            prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), regid);
            prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true);
            prefEdit.commit();
        }

        @Override
        public void onError(int errCode, String errMsg) {
            SharedPreferences.Editor prefEdit = pref.edit();
            prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");
            prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true);
            prefEdit.commit();
        }
    };

    /**
     * Retry hook for the email join, registered with networkMembership in onCreate; it resends the
     * STR_ fields cached by ConnectData.
     */
    onNextDefinitionListener nextListener = new onNextDefinitionListener() {

        @Override
        public void setReconnectNextListener() {
            ConnectData(STR_Email, STR_PassWord, STR_CountryType, STR_DeviceType, STR_RegID);
        }
    };

    /**
     * Retry hook for the profile request, registered with networkMe; that request takes no
     * arguments, so nothing is cached for it.
     */
    onNextDefinitionListener nextListener2 = new onNextDefinitionListener() {

        @Override
        public void setReconnectNextListener() {
            ConnectMeData();
        }
    };

    /**
     * Retry hook for the external join, registered with networkLogin; it reuses the URL and fields
     * cached by ConnectDataLogin, so it resends to whichever of the Naver or Google endpoints was
     * used last.
     */
    onNextDefinitionListener nextListener3 = new onNextDefinitionListener() {

        @Override
        public void setReconnectNextListener() {
            ConnectDataLogin(STR_Url, STR_ExternalID, STR_ExternalType, STR_ExternalEMail, STR_CountryType, STR_DeviceType, STR_RegID);
        }
    };

    /**
     * Retry hook for the Naver profile request, registered with networkNaverUserInfo; it reads the
     * static token, so it resends with whatever token the OAuth handler stored last.
     */
    onNextDefinitionListener nextListener4 = new onNextDefinitionListener() {

        @Override
        public void setReconnectNextListener() {
            ConnectNaverData(STR_Naver_Authorization);
        }
    };

    /**
     * Each completion listener below routes one AsyncThread to its result method: this one the
     * email join, then the profile, external join and Naver profile replies in that order.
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

    onAsyncExecuteListener asyncExecuteListener4 = new onAsyncExecuteListener() {

        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData4();
        }
    };

    /**
     * Binds the form views, opens the private settings preferences and pairs each NetworkError
     * with its retry hook before any request can be sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);

        LinearLayout layoutJoinEmail = (LinearLayout)findViewById(R.id.layoutJoinEmail);

        edtLoginEmail               = (EditText)findViewById(R.id.edtLoginEmail);
        edtLoginPassword            = (EditText)findViewById(R.id.edtLoginPassword);
        edtLoginPasswordOK          = (EditText)findViewById(R.id.edtLoginPasswordOK);
        btnLogin                    = (TextView)findViewById(R.id.btnLogin);
        btnMembershipCommit         = (FrameLayout)findViewById(R.id.btnMembershipCommit);
        pref                        = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        customProgress              = new CustomProgress(this);

        setActivityTitle(getString(R.string.activity_title_membership));

        listener        = new Listener(this);
        networkMe       = new NetworkError(this);
        networkLogin    = new NetworkError(this);
        networkMembership   = new NetworkError(this);
        networkNaverUserInfo    = new NetworkError(this);

        // Each pairing must match the NetworkError used in the corresponding result method, or a
        // retry would resend a different request than the one that failed.
        networkMembership.setNextReconnectListener(nextListener);
        networkMe.setNextReconnectListener(nextListener2);
        networkLogin.setNextReconnectListener(nextListener3);
        networkNaverUserInfo.setNextReconnectListener(nextListener4);

        btnMembershipCommit.setOnClickListener(mClickListener);
        btnLogin.setOnClickListener(mClickListener);

    }

    /**
     * Replaces the support action bar content with the actionbar_title layout: the given title, a
     * back icon that finishes the activity, and a bitmap background.
     */
    public void setActivityTitle(String title) {

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        TextView txtActionbarTitle      = (TextView) actionBar.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnActionbarHome   = (LinearLayout) actionBar.findViewById(R.id.btnActionbarHome);
        View btnActionbarHome01         = actionBar.findViewById(R.id.btnActionbarHome01);
        // The getColor overload taking a theme exists from API 23 (M), so older devices use the
        // one-argument form.
        int colorTitleText              = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.title_text, getTheme()) : getResources().getColor(R.color.title_text);

        txtActionbarTitle.setText(title);
        btnActionbarHome.setVisibility(View.VISIBLE);

        btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);

        // Setting DISPLAY_SHOW_CUSTOM alone hides the default title and home views and shows only
        // the custom view.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        txtActionbarTitle.setTextColor(colorTitleText);

        BitmapDrawable background = new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        getSupportActionBar().setBackgroundDrawable(background);
        getSupportActionBar().setCustomView(actionBar, layout);

        // The custom view has a Toolbar parent only after setCustomView has run, so this lookup
        // must stay after that call; zero insets let the layout reach both edges.
        Toolbar parent = (Toolbar) actionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        btnActionbarHome01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Two request codes are handled: OUR_REQUEST_CODE returns from the Play services resolution
     * and reconnects the client if it is not already connected, and RC_SIGN_IN carries the Google
     * Sign-In result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == OUR_REQUEST_CODE) {
            if (!loginGooglePlus.mGoogleApiClient().isConnected())
                loginGooglePlus.mGoogleApiClient().connect();
        }

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * A null result is ignored. On success the Google account ID and email become the external ID
     * and email of the Google join request, and STR_LoginInfo is set to entry 2 first so the later
     * profile handler saves it.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if(result != null) {

            Log.d("nh", "handleSignInResult:" + result.isSuccess());

            if (result.isSuccess()) {
                GoogleSignInAccount acct            = result.getSignInAccount();
                Log.d("nh", "isSuccess : " + acct.getId() + " getEmail : " + acct.getEmail());

                STR_LoginInfo       = getResources().getStringArray(R.array.array_login_info)[2];

                Log.d("nh", "loginGooglePlus : " + loginGooglePlus.mGoogleApiClient().isConnecting());

                setGoogleApiClient(loginGooglePlus.mGoogleApiClient());

                String RegID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");
                ConnectDataLogin(getString(R.string.Function_join_google), acct.getId(), "google", acct.getEmail(), Language.getLanguage(this), getString(R.string.device_type), RegID);

            } else {
                Log.d("nh", "isFail");
            }
        }
    }

    /**
     * Checks the fields in a fixed order and alerts on the first failure only: empty email, email
     * format, password under 6 characters, then mismatch with the confirmation. For example, an
     * empty email with a 3-character password produces just the empty-email alert. Returns true
     * only when all four checks pass.
     */
    private boolean checkUserInfo(String LoginEmail, String LoginPassword, String LoginPasswordOK) {

        boolean bFlag = true;

        if(LoginEmail.length() < 1) {
            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_email_null), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if(AlertDialog.isShowing() == false) AlertDialog.show();
            bFlag = false;

        } else if(checkEmail(LoginEmail) == false) {
            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_not_email_form), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if(AlertDialog.isShowing() == false) AlertDialog.show();
            bFlag = false;

        } else if(LoginPassword.length() < 6) {
            // Length counts characters as typed with no trimming, so "12345" fails and "123456"
            // passes.
            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_password_min_length_6), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if(AlertDialog.isShowing() == false) AlertDialog.show();
            bFlag = false;

        } else if(!LoginPassword.equals(LoginPasswordOK)) {
            // Compared with equals, so case and spaces must match exactly.
            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_password_not_ok), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if(AlertDialog.isShowing() == false) AlertDialog.show();
            bFlag = false;

        }

        return bFlag;
    }

    /**
     * Alerts for the first false flag, bClause before bPrivate, each with its own alert string,
     * and returns true only when both flags are true.
     */
    private boolean isAgree(boolean bClause, boolean bPrivate) {

        boolean bFlag = true;

        if(!bClause) {
            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_chk_clause_sign), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if(AlertDialog.isShowing() == false) AlertDialog.show();
            bFlag = false;
        } else if(!bPrivate) {
            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_chk_private_sign), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if(AlertDialog.isShowing() == false) AlertDialog.show();
            bFlag = false;
        }

        return bFlag;
    }

    private boolean checkEmail(String email) {
        return Pattern.matches("[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+", email.trim());
    }

    /**
     * Caches its arguments for nextListener before building the join payload, then posts it to the
     * Function_join_email endpoint; the reply reaches asyncResultData through
     * asyncExecuteListener.
     */
    private void ConnectData(String Email, String PassWord, String CountryType, String DeviceType, String RegID) {

        STR_Email       = Email;
        STR_PassWord    = PassWord;
        STR_CountryType = CountryType;
        STR_DeviceType  = DeviceType;
        STR_RegID       = RegID;

        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("Mail", Email);
            jsonData.put("PassWord", PassWord);
            jsonData.put("CountryType", CountryType);
            jsonData.put("DeviceType", DeviceType);
            jsonData.put("RegID", RegID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        asyncMembershipThread = new AsyncThread(this, getString(R.string.Function_join_email), jsonData, asyncExecuteListener);
        asyncMembershipThread.execute();
    }

    /**
     * Requests the current user's profile with an empty body and the GET method; it runs after
     * either join path has stored its token, and the reply goes to asyncResultData2.
     */
    private void ConnectMeData() {
        JSONObject jsonData = new JSONObject();
        asyncMeThread = new AsyncThread(this, getString(R.string.Function_me), jsonData, asyncExecuteListener2, "GET");
        asyncMeThread.execute();
    }

    /**
     * Public because the static Naver handler calls it. Queries the Naver profile API with GET,
     * passing the access token as the extra AsyncThread argument; the parameter hides the static
     * field of the same name. The reply goes to asyncResultData4.
     */
    public void ConnectNaverData(String STR_Naver_Authorization) {

        JSONObject jsonObject = new JSONObject();
        asyncNaverUserInfoThread = new AsyncThread(mContext, "https://openapi.naver.com/v1/nid/me", jsonObject, asyncExecuteListener4, "GET", STR_Naver_Authorization);
        asyncNaverUserInfoThread.execute();
    }

    /**
     * Shared by the Naver and Google paths: url picks the join endpoint and externalType is
     * "naver" or "google". Arguments are cached for nextListener3 before the payload is built and
     * posted, and the reply reaches asyncResultData3.
     */
    private void ConnectDataLogin(String url, String externalID, String externalType, String externalEMail, String countryType, String deviceType, String regID) {

        STR_Url             = url;
        STR_ExternalID      = externalID;
        STR_ExternalType    = externalType;
        STR_ExternalEMail   = externalEMail;
        STR_CountryType     = countryType;
        STR_DeviceType      = deviceType;
        STR_RegID           = regID;

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("ExternalID", externalID);
            jsonData.put("ExternalType", externalType);
            jsonData.put("Mail", externalEMail);
            jsonData.put("CountryType", countryType);
            jsonData.put("DeviceType", deviceType);
            jsonData.put("RegID", regID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        asyncLoginThread = new AsyncThread(this, url, jsonData, asyncExecuteListener3);
        asyncLoginThread.execute();
    }

    /**
     * Handles the email join reply, which must parse as an object with an int ResponseCode and a
     * Data object; a missing field or unparsable text throws and is reported like a network
     * failure with code -1.
     */
    private void asyncResultData() {
        if(asyncMembershipThread != null) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncMembershipThread.getThreadData());

            String access_token = null;
            String token_type   = null;
            String expires_in   = null;

            try {
                JSONObject jsonObject   = new JSONObject(asyncMembershipThread.getThreadData());
                int INT_ResponseCode    = jsonObject.getInt("ResponseCode");
                // Data is read before the code is checked, so even a -1 reply without a Data
                // object lands in the catch, with the same -1 report as a result.
                JSONObject jsonData     = jsonObject.getJSONObject("Data");

                // Only 200 counts as success; its Data must then hold access_token, token_type and
                // expires_in.
                if(INT_ResponseCode == 200) {
                    access_token    = jsonData.getString("access_token");
                    token_type      = jsonData.getString("token_type");
                    expires_in      = jsonData.getString("expires_in");

                    // Records the typed email in the field that nextListener3 also reads.
                    STR_ExternalEMail   = edtLoginEmail.getText().toString();

                    SharedPreferences.Editor prefEdit   = pref.edit();
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), access_token);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), token_type);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_EXPIRES_IN), expires_in);
                    prefEdit.commit();

                    // Entry 0 marks an email account; it must be set before ConnectMeData so the
                    // profile handler saves it.
                    STR_LoginInfo           = getResources().getStringArray(R.array.array_login_info)[0];
                    ConnectMeData();

                } else if(INT_ResponseCode == -1) {
                    // A -1 goes to the NetworkError paired with nextListener, which can resend the
                    // email join.
                    networkMembership.setNetworkErrorCode(INT_ResponseCode);
                } else {

                    // Any other code expects Data to hold an int code and a message; -500 shows a
                    // fixed error string, and anything else shows the server message with its HTML
                    // markup stripped by Html.fromHtml.
                    int iCode           = jsonData.getInt("code");
                    String sMessage     = jsonData.getString("message");

                    if(iCode == -500) {
                        AlertDialog = new CustomAlertDialog(ActivityMembership.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(AlertDialog.isShowing() == false) AlertDialog.show();
                    } else {
                        AlertDialog = new CustomAlertDialog(ActivityMembership.this, getString(R.string.txt_custom_alert_title), Html.fromHtml(sMessage).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(AlertDialog.isShowing() == false) AlertDialog.show();
                    }
                }

            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                networkMembership.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * Handles the profile reply under the same envelope rules; on 200 all eleven named Data fields
     * must be present, since getString throws for a missing key and the whole reply is then
     * reported as -1 through networkMe.
     */
    private void asyncResultData2() {
        if(asyncMeThread != null) {
            Log.d("nh", "asyncResultData2 jsonObject : " + asyncMeThread.getThreadData());

            String Point            = null;
            String CountryType      = null;
            String ExternalType     = null;
            String Role             = null;
            String UserCode         = null;
            String IsPhoneNumber_Auth = null;
            String RemainVoteCount  = null;
            String MaxiumVoteCount  = null;
            String PhoneNumber      = null;
            String EMail            = null;
            String ExternalID       = null;

            try {
                JSONObject jsonObject   = new JSONObject(asyncMeThread.getThreadData());
                int INT_ResponseCode    = jsonObject.getInt("ResponseCode");
                JSONObject jsonData     = jsonObject.getJSONObject("Data");

                if(INT_ResponseCode == 200) {
                    Point               = jsonData.getString("Point");
                    CountryType         = jsonData.getString("CountryType");
                    ExternalType        = jsonData.getString("ExternalType");
                    Role                = jsonData.getString("Role");
                    UserCode            = jsonData.getString("UserCode");
                    IsPhoneNumber_Auth  = jsonData.getString("IsPhoneAuth");
                    RemainVoteCount     = jsonData.getString("RemainVoteCount");
                    MaxiumVoteCount     = jsonData.getString("MaxiumVoteCount");
                    PhoneNumber         = jsonData.getString("PhoneNumber");
                    EMail               = jsonData.getString("Mail");
                    ExternalID          = jsonData.getString("ExternalID");

                    String [] STR_ARR_LoginInfo = getResources().getStringArray(R.array.array_login_info);

                    // Seven values are saved; STR_LoginInfo comes from whichever path started the
                    // chain.
                    SharedPreferences.Editor prefEdit   = pref.edit();
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_POINT), Point);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), UserCode);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), PhoneNumber);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), IsPhoneNumber_Auth);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO), STR_LoginInfo);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), EMail);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_EXTERNAL_TYPE), ExternalType);
                    prefEdit.commit();

                    // Case-insensitive: "n" or "N" opens phone authentication first, and any other
                    // value skips it. The screen finishes either way.
                    if(IsPhoneNumber_Auth.toUpperCase().equals("N")) {
                        startActivity(new Intent(ActivityMembership.this, ActivityPhoneAuth.class));
                    }

                    finish();

                } else if(INT_ResponseCode == -1) {
                    networkMe.setNetworkErrorCode(INT_ResponseCode);
                } else {

                    int iCode           = jsonData.getInt("code");
                    String sMessage     = jsonData.getString("message");

                    if(iCode == -500) {
                        AlertDialog = new CustomAlertDialog(ActivityMembership.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(AlertDialog.isShowing() == false) AlertDialog.show();
                    } else {
                        AlertDialog = new CustomAlertDialog(ActivityMembership.this, getString(R.string.txt_custom_alert_title), Html.fromHtml(sMessage).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(AlertDialog.isShowing() == false) AlertDialog.show();
                    }
                }

            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                networkMe.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * Handles the external join reply with the same envelope and error rules as the email join,
     * storing the three token values on 200 and moving on to the profile request. It leaves
     * STR_LoginInfo as it is, relying on the Naver or Google caller to have set it.
     */
    private void asyncResultData3() {
        if(asyncLoginThread != null) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncLoginThread.getThreadData());

            String access_token = null;
            String token_type   = null;
            String expires_in   = null;

            try {
                JSONObject jsonObject   = new JSONObject(asyncLoginThread.getThreadData());
                int INT_ResponseCode    = jsonObject.getInt("ResponseCode");
                JSONObject jsonData     = jsonObject.getJSONObject("Data");

                if(INT_ResponseCode == 200) {
                    access_token    = jsonData.getString("access_token");
                    token_type      = jsonData.getString("token_type");
                    expires_in      = jsonData.getString("expires_in");

                    SharedPreferences.Editor prefEdit   = pref.edit();
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), access_token);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), token_type);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_EXPIRES_IN), expires_in);
                    prefEdit.commit();

                    ConnectMeData();

                } else if(INT_ResponseCode == -1) {
                    // A -1 goes to networkLogin, whose retry resends to the cached URL.
                    networkLogin.setNetworkErrorCode(INT_ResponseCode);
                } else {

                    int iCode           = jsonData.getInt("code");
                    String sMessage     = jsonData.getString("message");

                    if(iCode == -500) {
                        AlertDialog = new CustomAlertDialog(ActivityMembership.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(AlertDialog.isShowing() == false) AlertDialog.show();
                    } else {
                        AlertDialog = new CustomAlertDialog(ActivityMembership.this, getString(R.string.txt_custom_alert_title), Html.fromHtml(sMessage).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(AlertDialog.isShowing() == false) AlertDialog.show();
                    }
                }

            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                networkLogin.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * Handles the Naver profile reply: Data.response arrives as a string and is parsed again as
     * JSON for its email and id, which feed the Naver join request. No ResponseCode is checked
     * here; a missing field or unparsable text goes to networkNaverUserInfo as -1, whose retry
     * resends the profile request with the stored token.
     */
    private void asyncResultData4() {
        if(asyncNaverUserInfoThread != null) {
            Log.d("nh", "asyncResultData4 asyncNaverUserInfoThread : " + asyncNaverUserInfoThread.getThreadData());

            try {
                JSONObject jsonObject           = new JSONObject(asyncNaverUserInfoThread.getThreadData());

                JSONObject JSON_Data            = jsonObject.getJSONObject("Data");
                JSONObject jsonNaverObject      = new JSONObject(JSON_Data.getString("response"));

                String STR_Email = jsonNaverObject.getString("email");
                String STR_Id    = jsonNaverObject.getString("id");

                // Entry 1 marks a Naver account and is set before the join so the profile handler
                // later saves it.
                STR_LoginInfo   = getResources().getStringArray(R.array.array_login_info)[1];

                String RegID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");
                // The push registration ID is read fresh at this point, falling back to "Empty"
                // when none is saved.
                ConnectDataLogin(getString(R.string.Function_join_naver) ,STR_Id ,"naver", STR_Email, Language.getLanguage(this), getString(R.string.device_type), RegID);

            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                networkNaverUserInfo.setNetworkErrorCode(-1);
            }
        }
    }
}
