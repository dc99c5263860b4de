/*
 * Shows the settings screen: auto-login and push toggles, a login/account row and links to vote
 * history, the guide, the terms and the version info. onCreate binds the views, writes the app
 * version, builds the action bar, opens the settings SharedPreferences and attaches one shared
 * check listener and one shared click listener. onResume re-reads the preferences every time the
 * screen becomes visible, setting both toggles (each defaults to on) and the login label. Toggle
 * changes are written back to the same preferences, and onResume reads them from there later. An
 * empty access token means logged out everywhere here: it sends the login row to ActivityLogin and
 * the vote-history row to a login prompt.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.BaseActivity;
import com.ixnevik.GoldenDiskAwards2016.Library.AlertListener;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.SlideButton;

public class ActivitySetting extends BaseActivity {

    /**
     * Login prompt for the vote-history row. A new dialog is built on every tap while logged out.
     */
    private CustomAlertDialog AlertDialog                   = null;

    //UI
    private LinearLayout layoutSettingLogin                 = null;
    private LinearLayout layoutSettingMyVoteList            = null;
    private LinearLayout layoutSettingAgree                 = null;
    private LinearLayout layoutSettingGuide                 = null;
    private LinearLayout layoutSettingVersionInfo           = null;
    private TextView txtSettingLoginID                      = null;
    private TextView txtSettingVersionInfo                  = null;
    private Button slideHandleSettingPush                   = null;
    private Button slideHandleSettingLogin                  = null;


    /**
     * Assigned in onCreate and used by both listeners and by onResume. Those all run after
     * onCreate, so this is non-null when they read it.
     */
    private SharedPreferences pref                          = null;
    /**
     * Re-read from preferences on each use rather than cached, so a login or logout done in
     * another screen is picked up. An empty string means no login.
     */
    private String STR_AccessToken                          = null;
    /**
     * Shown after the email address in the login row label when a token is present.
     */
    private String STR_UserCode                             = null;

    private SlideButton slideBtnSettingLogin                = null;
    private SlideButton slideBtnSettingPush                 = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);

        // Each slide button has a separate handle view. The check listener swaps the images of
        // both the track and the handle together.
        slideBtnSettingLogin                = (SlideButton)findViewById(R.id.slideBtnSettingLogin);
        slideBtnSettingPush                 = (SlideButton)findViewById(R.id.slideBtnSettingPush);
        slideHandleSettingPush              = (Button)findViewById(R.id.slideHandleSettingPush);
        slideHandleSettingLogin             = (Button)findViewById(R.id.slideHandleSettingLogin);

        layoutSettingLogin                  = (LinearLayout) findViewById(R.id.layoutSettingLogin);
        layoutSettingMyVoteList             = (LinearLayout) findViewById(R.id.layoutSettingMyVoteList);
        layoutSettingAgree                  = (LinearLayout) findViewById(R.id.layoutSettingAgree);
        layoutSettingGuide                  = (LinearLayout) findViewById(R.id.layoutSettingGuide);
        layoutSettingVersionInfo            = (LinearLayout) findViewById(R.id.layoutSettingVersionInfo);

        txtSettingLoginID                   = (TextView)findViewById(R.id.txtSettingLoginID);
        txtSettingVersionInfo               = (TextView)findViewById(R.id.txtSettingVersionInfo);



        // Looking up this app's own package normally succeeds. If it throws, the exception is
        // ignored and the version text keeps its layout default.
        try {
            setVersionInfo();
        } catch (PackageManager.NameNotFoundException e) {

        }

        //Actionbar Initialize
        setActivityTitle(getString(R.string.activity_title_setting));

        //SharedPreferences
        pref                                = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

        //슬라이드 버튼(자동로그인)
        slideBtnSettingLogin.setOnCheckChangedListner(mCheckChangedListner);

        //슬라이드 버튼(푸시)
        slideBtnSettingPush.setOnCheckChangedListner(mCheckChangedListner);

        // All five rows share one click listener that routes by view id.
        layoutSettingLogin.setOnClickListener(mClickListener);
        layoutSettingMyVoteList.setOnClickListener(mClickListener);
        layoutSettingAgree.setOnClickListener(mClickListener);
        layoutSettingGuide.setOnClickListener(mClickListener);
        layoutSettingVersionInfo.setOnClickListener(mClickListener);
    }

    /**
     * Actionbar 타이틀 설정 메소드
     * @param title : 타이틀 텍스트
     */
    public void setActivityTitle(String title) {
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        TextView txtActionbarTitle      = (TextView)actionBar.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnActionbarHome   = (LinearLayout)actionBar.findViewById(R.id.btnActionbarHome);
        LinearLayout layout             = (LinearLayout)actionBar.findViewById(R.id.btnActionbarOption);
        View btnActionbarHome01         = actionBar.findViewById(R.id.btnActionbarHome01);
        View btnActionbarOption01       = actionBar.findViewById(R.id.btnActionbarOption01);

        txtActionbarTitle.setText(title);
        btnActionbarHome.setVisibility(View.VISIBLE);
        // Only the back icon is visible on this screen. The option icon is hidden.
        btnActionbarOption01.setVisibility(View.GONE);

        int colorTitleText;

        // DISPLAY_SHOW_CUSTOM alone hides the default title and home views, so only the inflated
        // custom layout appears.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorTitleText  = getResources().getColor(R.color.title_text, getTheme());
        }
        else{
            colorTitleText  = getResources().getColor(R.color.title_text);
        }

        // Back arrow for the home slot. Tapping it calls finish below.
        btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);
        btnActionbarOption01.setBackgroundResource(R.mipmap.top_icon_setting);

        txtActionbarTitle.setTextColor(colorTitleText);
        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));

        getSupportActionBar().setBackgroundDrawable(background);

        btnActionbarHome01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSupportActionBar().setCustomView(actionBar, params);
        Toolbar parent = (Toolbar) actionBar.getParent();
        // Clears the toolbar's content insets so the custom view spans the full bar width.
        parent.setContentInsetsAbsolute(0, 0);
    }


    /**
     * OnCheckChangedListner(SlideButton)
     */
    SlideButton.OnCheckChangedListner mCheckChangedListner = new SlideButton.OnCheckChangedListner() {

        @Override
        public void onCheckChanged(View v, boolean isChecked) {

            SharedPreferences.Editor prefEdit = pref.edit();

            // Views with any other id fall to default and change nothing.
            switch (v.getId()) {

                case R.id.slideBtnSettingPush:
                    // Both branches store isChecked itself. The two checks only pick the images:
                    // true uses the toggle background and cursor, false uses the normal background
                    // and cursor_off.
                    if(isChecked){
                        prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), isChecked);
                        slideBtnSettingPush.setBackgroundResource(R.mipmap.btn_toggle_background);
                        slideHandleSettingPush.setBackgroundResource(R.mipmap.btn_toggle_cursor);
                    }

                    if(!isChecked){
                        prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), isChecked);
                        slideBtnSettingPush.setBackgroundResource(R.mipmap.btn_toggle_nomal_background);
                        slideHandleSettingPush.setBackgroundResource(R.mipmap.btn_toggle_cursor_off);
                    }

                    // commit writes synchronously, so the value is already stored when onResume
                    // next reads it.
                    prefEdit.commit(); //커밋

                    break;

                // Same pattern as the push toggle, stored under the auto-login key.
                case R.id.slideBtnSettingLogin:
                    if(isChecked){
                        prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), isChecked);
                        slideBtnSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_background);
                        slideHandleSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_cursor);

                    }

                    if(!isChecked){
                        prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), isChecked);
                        slideBtnSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_nomal_background);
                        slideHandleSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_cursor_off);
                    }

                    prefEdit.commit(); //커밋

                    break;

                default:
                    break;
            }

        }

    };

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch(v.getId()) {

                case R.id.layoutSettingLogin:
                    // A missing token reads as "", which routes to the login screen. Any non-empty
                    // token opens ActivityMyPage.
                    STR_AccessToken                         = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

                    //로그인 되어있지 않는 상태이기 때문에 로그인페이지로 이동
                    if("".equals(STR_AccessToken)){

                        Intent it = new Intent(ActivitySetting.this, ActivityLogin.class);
                        startActivity(it);
                    }
                    //로그인 되어있는 상태이기 때문에 로그인 이후 화면으로 이동
                    else{
                        Intent it = new Intent(ActivitySetting.this, ActivityMyPage.class);
                        startActivity(it);
                    }

                    break;

                case R.id.layoutSettingMyVoteList:

                    //엑세스토큰 값 확인
                    STR_AccessToken                         = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");


                    // When logged out, a two-button dialog is shown instead of the history. The
                    // login click listener is passed first and the OK-close listener second.
                    if("".equals(STR_AccessToken)) {

                        //다이얼로그 띄우기
                        AlertDialog = new CustomAlertDialog(ActivitySetting.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_login_info_null), getString(R.string.btn_custom_alert_ok),getString(R.string.btn_custom_alert_cancel));
                        AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(ActivitySetting.this, AlertDialog), AlertListener.mOKClickListener(ActivitySetting.this, AlertDialog));
                        if (!AlertDialog.isShowing()) AlertDialog.show();
                    }
                    else{
                        // With a token present, the history screen opens directly with no extras.
                        startActivity((new Intent(ActivitySetting.this, ActivityHistory.class)));
                    }
                    break;

                case R.id.layoutSettingGuide:
                    Intent intent = new Intent(ActivitySetting.this, ActivityWeb.class);
                    // The guide page URL and screen title are passed as extras under the keys URL
                    // and Title.
                    intent.putExtra("URL", getString(R.string.Webview_Guide));
                    intent.putExtra("Title", getString(R.string.activity_title_guide));
                    startActivity(intent);
                    break;

                case R.id.layoutSettingAgree:
                    startActivity((new Intent(ActivitySetting.this, ActivityServiceAgree.class)));
                    break;

                case R.id.layoutSettingVersionInfo:
                    startActivity((new Intent(ActivitySetting.this, ActivityVersionInfo.class)));
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Both toggles default to true, so with nothing stored yet they appear switched on.
        boolean bAutoLogin                  = pref.getBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), true);
        STR_AccessToken                     = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
        boolean BOOL_UserPushState          = pref.getBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true);
        STR_UserCode                        = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        String STR_UserEmailAddress         = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");



        //자동 버튼 처리
        if(bAutoLogin){
            slideBtnSettingLogin.setChecked(true);

        }
        else{
            slideBtnSettingLogin.setChecked(false);
        }

        //푸쉬 버튼 처리
        slideBtnSettingPush.setChecked(BOOL_UserPushState);



        //로그인 버튼 처리
        //엑세스토큰 값 확인
        if("".equals(STR_AccessToken)){

            txtSettingLoginID.setText(getString(R.string.txt_setting_menu_login_column_01));
        } else {

            txtSettingLoginID.setText(STR_UserEmailAddress + getString(R.string.txt_setting_menu_user_code, STR_UserCode));
        }
    }

    //버전 정보 얻기
    private void setVersionInfo() throws PackageManager.NameNotFoundException {
        // Flags 0 fetch only basic package info. versionName is then formatted into the version
        // label string.
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        String version = packageInfo.versionName;
        txtSettingVersionInfo.setText(getString(R.string.txt_setting_menu_version_column, version));
    }
}
