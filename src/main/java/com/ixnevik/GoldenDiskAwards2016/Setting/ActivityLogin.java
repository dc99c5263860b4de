/*
 * An Android login screen that offers email and password login, plus sign-in through Naver when
 * the app language is Korean, or through Facebook and Google for other languages unless the
 * default locale is zh_CN. Every external sign-in copies the provider's user ID and email into the
 * shared STR_ fields, asks the server whether that ID belongs to a member, and then either logs in
 * at once or opens a terms-agreement screen whose result code 400 resumes the login. A successful
 * login stores the returned token in shared preferences and then requests the user's profile;
 * storing that profile finishes the activity. Each server call has its own AsyncThread field and
 * NetworkError object, whose reconnect listener replays the call from the saved fields, so those
 * fields must be filled before any retry can work.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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
import com.ixnevik.GoldenDiskAwards2016.Library.AlertListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginDefine;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the whole login flow as one chain of callbacks: a button or provider result fills the STR_
 * fields, a Connect method starts an AsyncThread, and its listener calls the matching
 * asyncResultData method, which may start the next call.
 */
public class ActivityLogin extends BaseActivity {

    /**
     * Static so the static Naver handler can reach the activity; it is set only in the
     * Korean-language branch of onCreate, and the handler casts it back to ActivityLogin.
     */
    private static Context mContext;
    /**
     * Initialised only in the Korean-language branch; the Naver button and result code 200 both
     * call into it.
     */
    private static OAuthLogin mOAuthLoginInstance = null;
    /**
     * Naver access token saved by the handler so that nextListener4 can repeat the profile request
     * with the same token.
     */
    private static String STR_Naver_Authorization = null;

    private CustomProgress customProgress = null;
    /**
     * Created only when Facebook login is enabled; onActivityResult checks it for null before
     * forwarding results.
     */
    private CallbackManager callbackManager;
    /**
     * Passed to the Play services error dialog when a Google connection failure has no resolution.
     */
    private static final int SIGN_IN_CODE = 0;
    /**
     * Request code that onActivityResult treats as a Google sign-in result and decodes with
     * GoogleSignInApi.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code for the Google connection resolution; when it returns, onActivityResult
     * reconnects the client if it is not connected.
     */
    private static final int OUR_REQUEST_CODE = 49404;

    private SignInButton btnLoginGoogle = null;
    private FrameLayout btnLoginFacebook = null;
    /**
     * Serves both as the permissions requested from Facebook and as the checklist that onSuccess
     * compares against the granted set.
     */
    private List<String> listFacebookPermissions = null;
    /**
     * Obtained from getLoginGooglePlus after onGoogleLoginConnected; it stays null when Google
     * login is not enabled for the locale.
     */
    private LoginGooglePlus loginGooglePlus = null;
    /**
     * Filled by the connection failure listener and handed to onGoogleLoginConnected during setup.
     */
    private ConnectionResult mConnectionResult = null;
    private TextView btnMembershipEmail = null;
    private TextView btnFindPassword = null;
    private Button btnLoginEmail = null;
    private FrameLayout btnLoginNaver = null;
    private EditText edtLoginEmail = null;
    private EditText edtLoginPassword = null;
    /**
     * Private settings store that holds the push registration ID, the login token and the user
     * profile fields written by this screen.
     */
    private SharedPreferences pref = null;
    private GCMManager gcmMng = null;

    /**
     * Single dialog slot that each alert replaces; listener.setCustomAlert is given the current
     * one before it is shown.
     */
    private CustomAlertDialog AlertDialog = null;
    private Listener listener = null;
    /**
     * Each server call has its own NetworkError, so a retry replays only the call that failed.
     */
    private NetworkError networkLogin = null;
    private NetworkError networkEmail = null;
    private NetworkError networkNaverUserInfo = null;
    private NetworkError networkMe = null;
    private NetworkError networkExternalInfo = null;
    /**
     * The result methods read getThreadData from these same fields, so a field must still point at
     * the thread that just finished.
     */
    private AsyncThread asyncMeThread = null;
    private AsyncThread asyncExternalInfoThread = null;
    private AsyncThread asyncLoginThread = null;
    private AsyncThread asyncEmailThread = null;
    private AsyncThread asyncNaverUserInfoThread = null;

    /**
     * Pending external login parameters: set by the provider callbacks, read again by ConnectData
     * after agreement, and by the retry listeners.
     */
    private String STR_Url = null;
    private String STR_ExternalEMail = null;
    private String STR_ExternalID = null;
    private String STR_ExternalType = null;
    private String STR_CountryType = null;
    private String STR_DeviceType = null;
    private String STR_RegID = null;
    /**
     * Email and password kept from the last email login so that nextListener2 can resend them.
     */
    private String STR_Email = null;
    private String STR_PassWord = null;
    /**
     * Entry from array_login_info that describes the login method: index 0 for email, 1 for Naver,
     * 2 for Google and 3 for Facebook; it is saved once the profile call succeeds.
     */
    private String STR_LoginInfo = null;

    /**
     * Chooses what result code 400 does: true opens ActivityMembership for email sign-up, false
     * continues the pending external login.
     */
    private boolean BOOL_isEmailLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the buttons, picks the login providers from the language, and creates one
        // NetworkError with its reconnect listener for each server call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        LinearLayout layoutLoginEmail = (LinearLayout) findViewById(R.id.layoutLoginEmail);
        LinearLayout layoutMembership = (LinearLayout) findViewById(R.id.layoutMembership);

        btnLoginNaver = (FrameLayout) findViewById(R.id.btnLoginNaver); //네이버 로그인 버튼
        btnLoginNaver.setOnClickListener(mClickListener);
        btnLoginGoogle = (SignInButton) findViewById(R.id.btnLoginGoogle); //구글플러스 로그인 버튼
        btnLoginGoogle.setOnClickListener(mClickListener);
        btnLoginGoogle.setSize(SignInButton.SIZE_WIDE);

        btnLoginFacebook = (FrameLayout) findViewById(R.id.btnLoginFacebook); //페이스북 로그인 버튼
        btnLoginFacebook.setOnClickListener(mClickListener);

        btnLoginEmail = (Button) findViewById(R.id.btnLoginEmail); // 이메일 로그인 버튼
        btnMembershipEmail = (TextView) findViewById(R.id.btnMembershipEmail); // 이메일 회원 가입 버튼
        btnFindPassword = (TextView) findViewById(R.id.btnFindPassword); // 비밀번호 찾기 버튼

        edtLoginEmail = (EditText) findViewById(R.id.edtLoginEmail); // 로그인 이메일
        edtLoginPassword = (EditText) findViewById(R.id.edtLoginPassword); // 로그인 비밀번호

        customProgress = new CustomProgress(this); // loading progress
        // Opened here because the click handler and every result method read and write this store.
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);


        // 로케일이 한국일 경우, 네이버 로그인 리스너
        if(Language.getLanguage(ActivityLogin.this).toUpperCase().equals("KO") || Language.getLanguage(ActivityLogin.this).toUpperCase().equals("KO_KR")) { // 한국일 경우 네이버 로그인
            // The Korean-language branch shows only the Naver button among the external providers.
            btnLoginNaver.setVisibility(View.VISIBLE);
            OAuthLoginDefine.DEVELOPER_VERSION = true;
            // Must be set before the Naver handler runs, since the handler reads tokens and calls
            // ConnectNaverData through this static reference.
            mContext = this;
            // OAuthLogin 라이브러리 초기화 하기
            mOAuthLoginInstance = OAuthLogin.getInstance();
            mOAuthLoginInstance.init(ActivityLogin.this, getString(R.string.OAUTH_CLIENT_ID), getString(R.string.OAUTH_CLIENT_SECRET), getString(R.string.OAUTH_CLIENT_NAME));

            // GCM registration starts only when no registration ID is stored yet; GCMMngListener
            // later writes the ID, or "Empty", into preferences, where the login calls read it.
            gcmMng = new GCMManager(ActivityLogin.this, getString(R.string.google_cloud_message_key), GCMMngListener);
            if (gcmMng.getRegistrationId().isEmpty()) {
                gcmMng.start();
            }
        }

        // Exact negation of the Korean test above, so at most one provider set runs for a given
        // language value.
        if(!Language.getLanguage(ActivityLogin.this).toUpperCase().equals("KO") && !Language.getLanguage(ActivityLogin.this).toUpperCase().equals("KO_KR")) {
            // When the default locale is zh_CN, neither Facebook nor Google is set up and GCM is
            // not started, so only email login remains.
            if(!Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
                btnLoginFacebook.setVisibility(View.VISIBLE); // 페이스북 로그인 버튼
                btnLoginGoogle.setVisibility(View.VISIBLE);

                // Permissions both requested at login and checked afterwards; the email one is
                // needed for the Graph request's email field.
                listFacebookPermissions = Arrays.asList("public_profile", "email");

                // The callback must be registered before logInWithReadPermissions;
                // onActivityResult passes results to this manager to trigger it.
                callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);

                // The callbacks and failure listener are handed over before getLoginGooglePlus is
                // read, so the client they belong to is ready for the Google button.
                onGoogleLoginConnected(mConnectionCallbacks, mConnectionFailedListener, mConnectionResult);
                loginGooglePlus = getLoginGooglePlus();

                gcmMng = new GCMManager(ActivityLogin.this, getString(R.string.google_cloud_message_key), GCMMngListener);
                if (gcmMng.getRegistrationId().isEmpty()) {
                    gcmMng.start();
                }
            }
        }

        // Replaces the action bar content with the custom title view built below.
        setActivityTitle(getString(R.string.activity_title_login)); // activity title bar 텍스트 셋팅

        listener = new Listener(ActivityLogin.this);

        // Reconnect listener for external-ID login; it replays ConnectData with the saved STR_
        // fields.
        networkLogin = new NetworkError(ActivityLogin.this);
        networkLogin.setNextReconnectListener(nextListener);

        // Reconnect listener for email login; it resends the saved email and password.
        networkEmail = new NetworkError(ActivityLogin.this);
        networkEmail.setNextReconnectListener(nextListener2);

        // Reconnect listener for the profile request.
        networkMe = new NetworkError(ActivityLogin.this);
        networkMe.setNextReconnectListener(nextListener3);

        // Reconnect listener for the Naver profile request; it reuses the stored Naver token.
        networkNaverUserInfo = new NetworkError(ActivityLogin.this);
        networkNaverUserInfo.setNextReconnectListener(nextListener4);

        // Reconnect listener for the membership check.
        networkExternalInfo = new NetworkError(ActivityLogin.this);
        networkExternalInfo.setNextReconnectListener(nextExternalInfoListener);

        btnMembershipEmail.setOnClickListener(mClickListener); // 이메일 회원 가입 버튼 리스너
        btnLoginEmail.setOnClickListener(mClickListener); // 이메일 로그인 버튼 리스너
        btnFindPassword.setOnClickListener(mClickListener); // 비밀번호 찾기 버튼 리스너
    }

    // Activity layout 타이틀 셋팅
    public void setActivityTitle(String strTitle) {
        final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        TextView txtActionbarTitle = (TextView) actionBar.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnActionbarHome = (LinearLayout) actionBar.findViewById(R.id.btnActionbarHome);
        View btnActionbarHome01 = actionBar.findViewById(R.id.btnActionbarHome01);
        txtActionbarTitle.setText(strTitle);

        btnActionbarHome.setVisibility(View.VISIBLE);

        int colorTitleText;

        // On Android M and later, getColor needs the theme argument; older versions only have the
        // one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorTitleText = getResources().getColor(R.color.title_text, getTheme());
        }
        else {
            colorTitleText = getResources().getColor(R.color.title_text);
        }

        btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);

        final BitmapDrawable bg = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        txtActionbarTitle.setTextColor(colorTitleText);
        getSupportActionBar().setBackgroundDrawable(bg);
        getSupportActionBar().setCustomView(actionBar, lp);

        // Relies on the support action bar placing the custom view directly inside a Toolbar;
        // zeroing its insets lets the title span the full width.
        Toolbar parent = (Toolbar) actionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        // The back icon closes this screen without any login.
        btnActionbarHome01.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * boolean checkEmail(String email)
     * 사용자 이메일 문자열 체크
     * @return : 판정 결과 yes:true no:false
     */
    private boolean checkEmail(String email) {
        return Pattern.matches("[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+",email.trim());
    }

    /**
     * Shared by every button on the screen; it branches on the view ID.
     */
    OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch(v.getId())
            {
                case R.id.btnLoginEmail: // 이메일 로그인

                    // The email is validated in trimmed form but sent exactly as typed.
                    String STR_LoginEmail = edtLoginEmail.getText().toString();
                    String STR_LoginPassword = edtLoginPassword.getText().toString();

                    // Index 0 marks this as an email login once the profile call succeeds.
                    String[] LoginInfo = getResources().getStringArray(R.array.array_login_info);
                    STR_LoginInfo = LoginInfo[0];

                    // "Empty" is the value used when GCM has stored no registration ID, and the
                    // same value GCM's onError writes.
                    String RegID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");

                    if(STR_LoginEmail.length() < 1) // 이메일 주소를 입력해주세요.
                    {
                        AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_email_null), getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(ActivityLogin.this, AlertDialog));
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    }
                    else
                    {
                        if(!checkEmail(STR_LoginEmail)) // 'email'형식을 확인해주세요
                        {
                            AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_not_email_form), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                        }
                        else
                        {
                            if(STR_LoginPassword.length() < 1) // 패스워드를 입력해주세요
                            {
                                AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_empty_password), getString(R.string.btn_custom_alert_ok));
                                AlertDialog.setClickEventListener(AlertListener.mOKClickListener(ActivityLogin.this, AlertDialog));
                                listener.setCustomAlert(AlertDialog);
                                if (!AlertDialog.isShowing()) {
                                    AlertDialog.show();
                                }
                            }
                            else
                            {
                                if(STR_LoginPassword.length() < 6) // 패스워드는 최소 6글자 이상이여야합니다.
                                {
                                    AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_password_min_length_6), getString(R.string.btn_custom_alert_ok));
                                    AlertDialog.setClickEventListener(AlertListener.mOKClickListener(ActivityLogin.this, AlertDialog));
                                    listener.setCustomAlert(AlertDialog);
                                    if (!AlertDialog.isShowing()) {
                                        AlertDialog.show();
                                    }
                                }
                                else
                                {
                                    // Runs only after all four checks pass; the current app
                                    // language is sent as the country type.
                                    ConnectEmailData(STR_LoginEmail, STR_LoginPassword, Language.getLanguage(ActivityLogin.this), getString(R.string.device_type), RegID);
                                }
                            }
                        }
                    }
                    break;

                case R.id.btnMembershipEmail: // 이메일 회원가입 버튼

                    // Sign-up goes through the agreement screen first; passing true makes its
                    // result code 400 open ActivityMembership.
                    showAgreeAlert(true);
                    break;

                case R.id.btnFindPassword: // 이메일 비밀번호 찾기 버튼

                    startActivity(new Intent(ActivityLogin.this, ActivityFindPassword.class));
                    break;

                case R.id.btnLoginNaver: // 네이버 로그인 버튼
                    // The Naver button is visible only in the Korean branch, which is where the
                    // OAuth instance is initialised; the outcome arrives in mOAuthLoginHandler.
                    mOAuthLoginInstance.startOauthLoginActivity(ActivityLogin.this, mOAuthLoginHandler);
                    break;

                case R.id.btnLoginFacebook: // 페이스북 로그인 버튼

                    // The outcome comes back through onActivityResult, then callbackManager, then
                    // facebookCallback.
                    LoginManager.getInstance().logInWithReadPermissions(ActivityLogin.this, listFacebookPermissions);
                    break;

                case R.id.btnLoginGoogle: // 구글 +로그인 버튼

                    // The Google outcome is expected back in onActivityResult under RC_SIGN_IN.
                    loginGooglePlus.setLogin(ActivityLogin.this);
                    break;
                default:
                    break;
            }
        }
    };

    // Google Plus Connect Setting
    GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
        }

        @Override
        public void onConnectionSuspended(int i) {

        }

    };

    /**
     * Saves the failure, then either shows the Play services error dialog when no resolution
     * exists, or starts the resolution under OUR_REQUEST_CODE so that onActivityResult can
     * reconnect afterwards.
     */
    GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            mConnectionResult = connectionResult;

            if(!connectionResult.hasResolution()) {
                //Google Play Service Error(connectionResult.getErrorCode())
                GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), ActivityLogin.this, SIGN_IN_CODE).show();
                return;
            }

            try {
                connectionResult.startResolutionForResult(ActivityLogin.this, OUR_REQUEST_CODE);
            }
            catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * On success, checks that every requested permission was granted and then asks the Graph API
     * for the user's id and email; a cancel is ignored and an error is shown as a toast.
     */
    FacebookCallback<LoginResult> facebookCallback =
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    final Set<String> grantPermission = loginResult.getRecentlyGrantedPermissions();
                    // Stops at the first permission that was not granted and names it in the
                    // alert. For example, if the email permission is declined, the granted set is
                    // {public_profile}, so the loop reaches "email" and the alert begins with
                    // "email".
                    for(int i=0;i<listFacebookPermissions.size();i++){
                        final String mPermission = listFacebookPermissions.get(i);
                        if(!grantPermission.contains(mPermission)) {
                            AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), mPermission + getString(R.string.txt_custom_alert_denied_facebook_permission), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing()) {
                                AlertDialog.show();
                            }
                            return;
                        }
                    }
                    // The reply arrives asynchronously in graphJSONObjectCallback; only the id and
                    // email fields are requested.
                    final GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            graphJSONObjectCallback);
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                    Toast.makeText(getBaseContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            };

    /**
     * 페이스북 사용자 정보 callback
     */
    GraphRequest.GraphJSONObjectCallback graphJSONObjectCallback = new GraphRequest.GraphJSONObjectCallback() {
        @Override
        public void onCompleted(JSONObject object,
                                GraphResponse response) {
            try {
                // getString throws when a key is absent, and a null object throws too; both fall
                // into the catch, which shows the Facebook failure toast.
                final String userid = object.getString("id");
                final String email = object.getString("email");
                String userInfo = "";

                // 비어 있는 항목의 권한 이름을 userInfo 에 담는다
                if(userid == null || "".equals(userid)){
                    userInfo = "public_profile";
                } if("".equals(userInfo) && (email == null || "".equals(email))){
                    userInfo = "email";
                }
                if("".equals(userInfo)){
                    Log.d("nh", "facebook id : " + userid + ", Email : " + email);

                    String[] LoginInfo = getResources().getStringArray(R.array.array_login_info);
                    // Index 3 marks a Facebook login.
                    STR_LoginInfo = LoginInfo[3];

                    // Every STR_ field must be filled before the membership check, because both
                    // the member path and the agreement path, through result code 400, call
                    // ConnectData with these fields.
                    STR_ExternalEMail = email;
                    STR_ExternalID = userid;
                    STR_Url = getString(R.string.Function_login_facebook);
                    STR_ExternalType = "facebook";
                    STR_CountryType = Language.getLanguage(ActivityLogin.this);
                    STR_DeviceType = getString(R.string.device_type);
                    STR_RegID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");
                    ConnectDataExternalInfo(STR_ExternalID, STR_ExternalType);

                }else{
                    AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), userInfo + getString(R.string.txt_custom_alert_denied_facebook_permission), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                    listener.setCustomAlert(AlertDialog);
                    if(!AlertDialog.isShowing()) {
                        AlertDialog.show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), R.string.txt_custom_alert_facebook_login_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 페이스북 로그인 처리
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // A returning resolution has only fixed the connection, so the client is connected again
        // if it is not connected already.
        if(requestCode == OUR_REQUEST_CODE) {
            if(loginGooglePlus != null && !loginGooglePlus.mGoogleApiClient().isConnected())
                loginGooglePlus.mGoogleApiClient().connect();
        }

        switch (resultCode){
            // Result code 200 restarts the Naver OAuth login.
            case 200: // 네이버 로그인
                mOAuthLoginInstance.startOauthLoginActivity(ActivityLogin.this, mOAuthLoginHandler);
                break;
            // Result code 300 restarts the Google sign-in.
            case 300: // 구글 로그인
                loginGooglePlus.setLogin(ActivityLogin.this);
                break;
            // Result code 400 continues after the agreement screen, either opening membership for
            // email sign-up or logging in with the external fields saved before showAgreeAlert.
            case 400:
                if (BOOL_isEmailLogin) {
                    startActivity(new Intent(ActivityLogin.this, ActivityMembership.class));
                    finish();
                } else {
                    // Reuses the STR_ fields that the provider callback filled before the
                    // membership check found the user was not a member.
                    ConnectData(STR_Url, STR_ExternalID, STR_ExternalType, STR_ExternalEMail, STR_CountryType, STR_DeviceType, STR_RegID);
                }
                break;
            default:
                break;
        }

        // 구글로그인
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * On success, copies the Google account's ID and email into the STR_ fields, hands the client
     * to setGoogleApiClient, and starts the membership check; on failure, shows a toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if(result != null) {
            Log.d("nh","handleSignInResult:"+result.isSuccess());
            if (result.isSuccess()) { //connect결과 성공
                GoogleSignInAccount acct = result.getSignInAccount();

                Log.d("nh", "isSuccess : " + acct.getId() + " getEmail : " + acct.getEmail());

                // sign in시 setting
                String[] LoginInfo = getResources().getStringArray(R.array.array_login_info);
                // Index 2 marks a Google login.
                STR_LoginInfo = LoginInfo[2];
                Log.d("nh", "loginGooglePlus : " + loginGooglePlus.mGoogleApiClient().isConnecting());
                // Passes the connected Google client to setGoogleApiClient once sign-in succeeds.
                setGoogleApiClient(loginGooglePlus.mGoogleApiClient());

                STR_ExternalEMail = acct.getEmail();
                STR_ExternalID = acct.getId();
                STR_Url = getString(R.string.Function_login_google);
                STR_ExternalType = "google";
                STR_CountryType = Language.getLanguage(ActivityLogin.this);
                STR_DeviceType = getString(R.string.device_type);
                STR_RegID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");
                ConnectDataExternalInfo(STR_ExternalID, STR_ExternalType);

            } else { //연결실패
                Log.d("nh", "isFail");
                Log.d("nh", "getStatus : " + result.getStatus());
                Toast.makeText(getBaseContext(), R.string.txt_custom_alert_google_login_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // gcm registerReceiver listener
    GCMManager.GCMManagerListener GCMMngListener = new GCMManager.GCMManagerListener() {
        @Override
        public void onAsyncPreExecute() {

        }

        @Override
        public boolean doInBackground(String regId) {
            return false;
        }

        // Stores the new registration ID and sets the push state flag to true.
        @Override
        public void onSucceed(String regId, boolean isRanAsyncThread) {
            Log.d("nh", "regid : " + regId);

            SharedPreferences.Editor prefEdit = pref.edit();
            prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), regId);
            prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true);
            prefEdit.commit();
        }

        @Override
        public void onError(int errCode, String errMsg) {
            SharedPreferences.Editor prefEdit = pref.edit();
            prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");
            prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true);
            prefEdit.commit();

            Log.d("nh", "onError");
        }
    };

    /**
     * Each reconnect listener replays its call from fields, not from fresh input, so it repeats
     * exactly the last attempt.
     */
    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectData(STR_Url, STR_ExternalID, STR_ExternalType, STR_ExternalEMail, STR_CountryType, STR_DeviceType, STR_RegID);
        }
    };

    /**
     * Uses STR_CountryType, STR_DeviceType and STR_RegID, which external logins also overwrite, so
     * the values are those of the most recent call.
     */
    onNextDefinitionListener nextListener2 = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectEmailData(STR_Email, STR_PassWord, STR_CountryType, STR_DeviceType, STR_RegID);
        }
    };

    onNextDefinitionListener nextListener3 = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectMeData();
        }
    };

    onNextDefinitionListener nextListener4 = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectNaverData(STR_Naver_Authorization);
        }
    };

    onNextDefinitionListener nextExternalInfoListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectDataExternalInfo(STR_ExternalID, STR_ExternalType);
        }
    };

    // 약관 동의 화면을 띄운다.
    private void showAgreeAlert(boolean isEmailLogin) {
        BOOL_isEmailLogin = isEmailLogin;
        Intent intent = new Intent(ActivityLogin.this, ActivityUserAgree.class);
        intent.putExtra("type", 1003);
        startActivityForResult(intent, 1000);
    }

    /**
     * Method ConnectDataExternalInfo(String externalID, String externalType)
     * 회원 여부 정보 조회
     * @return Void
     */
    private void ConnectDataExternalInfo(String externalID, String externalType) {
        STR_ExternalID = externalID;
        STR_ExternalType = externalType;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("ExternalID", externalID);
            jsonData.put("ExternalType", externalType);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        asyncExternalInfoThread = new AsyncThread(ActivityLogin.this, getString(R.string.Function_is_member_external), jsonData, asyncExecuteExternalInfoListener);
        asyncExternalInfoThread.execute();
    }

    /**
     * Method ConnectData(String url, String ExternalID,String ExternalType,String ExternalEMail, String CountryType, String DeviceType, String RegID)
     * 회원 등록시 - 로그인 실행
     * @return Void
     */
    private void ConnectData(String url, String ExternalID, String ExternalType, String ExternalEMail, String CountryType, String DeviceType, String RegID) {
        STR_Url = url;
        STR_ExternalID = ExternalID;
        STR_ExternalType = ExternalType;
        STR_ExternalEMail = ExternalEMail;
        STR_CountryType = CountryType;
        STR_DeviceType = DeviceType;
        STR_RegID = RegID;

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("ExternalID", ExternalID);
            jsonData.put("ExternalType", ExternalType);
            jsonData.put("Mail", ExternalEMail);
            jsonData.put("CountryType", CountryType);
            jsonData.put("DeviceType", DeviceType);
            jsonData.put("RegID", RegID);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        asyncLoginThread = new AsyncThread(ActivityLogin.this, url, jsonData, asyncExecuteListener);
        asyncLoginThread.execute();
    }

    /**
     * Method ConnectEmailData(String Mail, String PassWord, String CountryType, String DeviceType, String RegID)
     * 회원 등록시 - 이메일 로그인
     * @return Void
     */
    private void ConnectEmailData(String Mail, String PassWord, String CountryType, String DeviceType, String RegID) {
        STR_Email = Mail;
        STR_PassWord = PassWord;
        STR_CountryType = CountryType;
        STR_DeviceType = DeviceType;
        STR_RegID = RegID;

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("Mail", Mail);
            jsonData.put("PassWord", PassWord);
            jsonData.put("CountryType", CountryType);
            jsonData.put("DeviceType", DeviceType);
            jsonData.put("RegID", RegID);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        asyncEmailThread = new AsyncThread(ActivityLogin.this, getString(R.string.Function_login_email), jsonData, asyncExecuteListener2);
        asyncEmailThread.execute();
    }

    /**
     * Method ConnectMeData()
     * 회원 정보 얻기
     * @return Void
     */
    private void ConnectMeData() {

        JSONObject jsonData = new JSONObject();

        asyncMeThread = new AsyncThread(ActivityLogin.this, getString(R.string.Function_me), jsonData, asyncExecuteListener3, "GET");
        asyncMeThread.execute();
    }

    /**
     * 네이버 사용자 정보 조회
     */
    public void ConnectNaverData(String STR_Naver_Authorization) {
        JSONObject jsonObject = new JSONObject();

        asyncNaverUserInfoThread = new AsyncThread(mContext, "https://openapi.naver.com/v1/nid/me", jsonObject, asyncExecuteListener4, "GET", STR_Naver_Authorization);
        asyncNaverUserInfoThread.execute();
    }

    /**
     * Each onAsyncExecuteListener only forwards completion to its matching result method.
     */
    onAsyncExecuteListener asyncExecuteExternalInfoListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataExternalInfo();
        }
    };

    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData();
        }
    };

    /**
     * Method asyncResultDataExternalInfo()
     * 회원 여부 값 받은 후 값 처리 로직
     * @return Void
     */
    private void asyncResultDataExternalInfo() {
        if(asyncExternalInfoThread != null) {

            Log.d("nh", "asyncResultDataExternalInfo jsonObject : " + asyncExternalInfoThread.getThreadData());

            try {
                JSONObject jsonObject = new JSONObject(asyncExternalInfoThread.getThreadData());

                int INT_ResponseCode = jsonObject.getInt("ResponseCode");
                // Data is read before the code is checked, so a reply without Data throws and ends
                // up in the catch as a -1 network error, even when the code was 200.
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                if(INT_ResponseCode == 200) {
                    String isMember = jsonData.getString("IsMember");
                    if (isMember == null || !isMember.toUpperCase().equals("Y")) {
                        // Passing false makes the agreement screen's result code 400 call
                        // ConnectData with the fields already saved.
                        showAgreeAlert(false);
                    } else {
                        ConnectData(STR_Url, STR_ExternalID, STR_ExternalType, STR_ExternalEMail, STR_CountryType, STR_DeviceType, STR_RegID);
                    }
                }
                else if(INT_ResponseCode == -1)
                {
                    // A -1 code hands control to NetworkError, whose reconnect listener repeats
                    // this membership check.
                    networkExternalInfo.setNetworkErrorCode(INT_ResponseCode);
                }
                else
                {
                    int code = jsonData.getInt("code");
                    String message = jsonData.getString("message");

                    if(code == -500)
                    {
                        AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    }
                    else
                    {
                        // Server messages may contain HTML, so they are turned into plain text
                        // before being shown.
                        AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                // A reply that cannot be parsed is treated the same as a -1 network failure.
                networkExternalInfo.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * Method asyncResultData()
     * 회원 등록시 - 받은 값 처리 로직
     * @return Void
     */
    private void asyncResultData() {
        if(asyncLoginThread != null) {

            Log.d("nh", "asyncResultData");

            try {
                JSONObject jsonObject = new JSONObject(asyncLoginThread.getThreadData());

                int INT_ResponseCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                if(INT_ResponseCode == 200) {
                    String access_token = jsonData.getString("access_token");
                    String token_type = jsonData.getString("token_type");
                    String expires_in = jsonData.getString("expires_in");

                    SharedPreferences.Editor prefEdit = pref.edit();
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), access_token);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), token_type);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_EXPIRES_IN), expires_in);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), STR_ExternalEMail); // 로그인 이메일 저장
                    // Committed before ConnectMeData so that the token is already in preferences
                    // when the profile request starts.
                    prefEdit.commit();

                    // Login is not complete until the profile reply is stored; this activity
                    // finishes only in asyncResultData3.
                    ConnectMeData();
                }
                else if(INT_ResponseCode == -1)
                {
                    networkLogin.setNetworkErrorCode(INT_ResponseCode);
                }
                else
                {
                    int code = jsonData.getInt("code");
                    String message = jsonData.getString("message");

                    if(code == -500)
                    {
                        AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    }
                    else
                    {
                        AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                networkLogin.setNetworkErrorCode(-1);
            }
        }
    }

    onAsyncExecuteListener asyncExecuteListener2 = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData2();
        }
    };

    /**
     * Method asyncResultData2()
     * 이메일 로그인- 받은 값 처리 로직
     * @return Void
     */
    private void asyncResultData2() {
        if(asyncEmailThread != null) {

            Log.d("nh", "asyncResultData");

            try {
                JSONObject jsonObject = new JSONObject(asyncEmailThread.getThreadData());

                int INT_ResponseCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                if(INT_ResponseCode == 200) {
                    String access_token = jsonData.getString("access_token");
                    String token_type = jsonData.getString("token_type");
                    String expires_in = jsonData.getString("expires_in");

                    SharedPreferences.Editor prefEdit = pref.edit();
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), access_token);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), token_type);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_EXPIRES_IN), expires_in);
                    prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), STR_Email); // 로그인 이메일 저장
                    prefEdit.commit();


                    ConnectMeData();
                }
                else if(INT_ResponseCode == -1)
                {
                    networkEmail.setNetworkErrorCode(INT_ResponseCode);
                }
                else
                {
                    int code = jsonData.getInt("code");
                    String message = jsonData.getString("message");

                    if(code == -500)
                    {
                        AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    }
                    else
                    {
                        AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                networkEmail.setNetworkErrorCode(-1);
            }
        }
    }

    onAsyncExecuteListener asyncExecuteListener3 = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData3();
        }
    };

    /**
     * Method asyncResultData3()
     * 회원 정보 -받은 값 처리 로직
     * @return Void
     */
    private void asyncResultData3() {
        if(asyncMeThread != null) {

            Log.d("nh", "asyncResultData3 asyncMeThread : " + asyncMeThread.getThreadData());

            try {
                JSONObject jsonObject = new JSONObject(asyncMeThread.getThreadData());

                int INT_ResponseCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                if(INT_ResponseCode == 200) {
                    String Point = jsonData.getString("Point");
                    String CountryType = jsonData.getString("CountryType");
                    String ExternalType = jsonData.getString("ExternalType");
                    String Role = jsonData.getString("Role");
                    String UserCode = jsonData.getString("UserCode");
                    String IsPhoneNumber_Auth = jsonData.getString("IsPhoneAuth");
                    String RemainVoteCount = jsonData.getString("RemainVoteCount");
                    String MaxiumVoteCount = jsonData.getString("MaxiumVoteCount");
                    String PhoneNumber = jsonData.getString("PhoneNumber");
                    String EMail = jsonData.getString("Mail");
                    String ExternalID = jsonData.getString("ExternalID");

                    String[] LoginInfo = getResources().getStringArray(R.array.array_login_info);

                    SharedPreferences.Editor prefEdit = pref.edit();
                    prefEdit.putString(getString((R.string.SHARED_PREFERENCES_SETTING_USER_POINT)), Point); // user_point
                    prefEdit.putString(getString((R.string.SHARED_PREFERENCES_SETTING_USER_CODE)), UserCode); // 유저 고유 코드 저장
                    prefEdit.putString(getString((R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER)), PhoneNumber); // 휴대전화 번호
                    prefEdit.putString(getString((R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH)), IsPhoneNumber_Auth); // 휴대전화 인증 여부 값 저장
                    prefEdit.putString(getString((R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO)), STR_LoginInfo); // 로그인 정보 저장
                    // Replaces the email saved at the token step with the address the server
                    // returns.
                    prefEdit.putString(getString((R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS)), EMail); // 회원 이메일 저장
                    prefEdit.putString(getString((R.string.SHARED_PREFERENCES_SETTING_EXTERNAL_TYPE)), ExternalType); // 외부 로그인 타입 저장
                    prefEdit.commit();

                    // Reached only after the whole chain succeeds: login or membership check, then
                    // token, then profile.
                    finish();
                }
                else if(INT_ResponseCode == -1)
                {
                    networkMe.setNetworkErrorCode(INT_ResponseCode);
                }
                else
                {
                    int code = jsonData.getInt("code");
                    String message = jsonData.getString("message");

                    if(code == -500)
                    {
                        AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    }
                    else
                    {
                        AlertDialog = new CustomAlertDialog(ActivityLogin.this, getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if(!AlertDialog.isShowing()){
                            AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());

                networkMe.setNetworkErrorCode(-1);
            }
        }
    }

    onAsyncExecuteListener asyncExecuteListener4 = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData4();
        }
    };

    /**
     * 네이버 사용자정보 AsyncExecuteListener
     */
    private void asyncResultData4() {
        if(asyncNaverUserInfoThread != null) {

            Log.d("nh", "asyncResultData4 asyncNaverUserInfoThread : " + asyncNaverUserInfoThread.getThreadData());

            try {
                JSONObject jsonObject = new JSONObject(asyncNaverUserInfoThread.getThreadData());
                JSONObject jsonData = jsonObject.getJSONObject("Data");
                // Android's JSONObject.getString coerces a nested object to its JSON text, so
                // response is parsed again whether it arrives as an object or as a string.
                JSONObject jsonNaverObject = new JSONObject(jsonData.getString("response"));

                String[] LoginInfo = getResources().getStringArray(R.array.array_login_info);
                // Index 1 marks a Naver login.
                STR_LoginInfo = LoginInfo[1];

                STR_ExternalEMail = jsonNaverObject.getString("email");
                STR_ExternalID = jsonNaverObject.getString("id");
                STR_Url = getString(R.string.Function_login_naver);
                STR_ExternalType = "naver";
                STR_CountryType = Language.getLanguage(ActivityLogin.this);
                STR_DeviceType = getString(R.string.device_type);
                STR_RegID = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_REGID_SAVE), "Empty");
                ConnectDataExternalInfo(STR_ExternalID, STR_ExternalType);
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());

                // A missing Data, response, email or id counts as a -1 failure and offers a retry
                // with the same token.
                networkNaverUserInfo.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * Static callback for the Naver library: on success it keeps the access token and starts the
     * profile request on the activity held in mContext; on failure it only logs the library's
     * error code and description.
     */
    public static OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                String accessToken = mOAuthLoginInstance.getAccessToken(mContext);
                String refreshToken = mOAuthLoginInstance.getRefreshToken(mContext);
                long expiresAt = mOAuthLoginInstance.getExpiresAt(mContext);
                String tokenType = mOAuthLoginInstance.getTokenType(mContext);
                String state = mOAuthLoginInstance.getState(mContext).toString();

                // Stored in the static field before the call so that nextListener4 can resend the
                // same token on retry.
                STR_Naver_Authorization = accessToken;
                ((ActivityLogin) mContext).ConnectNaverData(STR_Naver_Authorization);

                Log.d("nh", "naver login state : " + state);

            }
            else {
                String errorCode = mOAuthLoginInstance.getLastErrorCode(mContext).getCode();
                String errorDesc = mOAuthLoginInstance.getLastErrorDesc(mContext);
                Log.d("nh", "naver error : " + errorCode + ", desc :" + errorDesc);
            }
        }
    };
}
