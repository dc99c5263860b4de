/*
 * Drives the settings screen: it shows the stored login and push state and sends each menu row to
 * the screen it opens. onActivityCreated finds the views, sizes one layout, fills the version
 * label, opens the settings SharedPreferences and attaches the two shared listeners. onResume
 * reads the same preferences each time the fragment returns, so the toggles and the login label
 * follow changes made in other screens. Toggle changes are written back at once with commit, and
 * every click handler re-reads the access token, where an empty string means no user is logged in.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.Library.AlertListener;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.SlideButton;

public class FragmentSetting extends Fragment {

    /**
     * Holds the most recent alert dialog; a new one is built on each My Vote List click made while
     * logged out.
     */
    private CustomAlertDialog AlertDialog = null;

    private LinearLayout layoutSettingLogin = null;
    private LinearLayout layoutSettingMyVoteList = null;
    private LinearLayout layoutSettingAgree = null;
    private LinearLayout layoutSettingGuide = null;
    private LinearLayout layoutSettingVersionInfo = null;
    private LinearLayout layoutSettingLoginSlideButton = null;

    private TextView txtSettingLoginID  = null;
    private TextView txtSettingVersionInfo  = null;

    private Button slideHandleSettingPush = null;
    private Button slideHandleSettingLogin = null;

    private SharedPreferences pref = null;
    /**
     * Re-read from preferences before each use rather than cached, so a login or logout done
     * elsewhere shows up on the next click or resume.
     */
    private String STR_AccessToken = null;
    private String STR_UserCode = null;

    private SlideButton slideBtnSettingLogin = null;
    private SlideButton slideBtnSettingPush = null;

    /**
     * One listener serves both slide buttons and tells them apart by view id; each branch stores
     * the new state under its own preference key and swaps the track and handle images to match.
     */
    SlideButton.OnCheckChangedListner mCheckChangedListner = new SlideButton.OnCheckChangedListner() {
        @Override
        public void onCheckChanged(View v, boolean isChecked) {
            SharedPreferences.Editor prefEdit = pref.edit();

            switch (v.getId()) {
                case R.id.slideBtnSettingPush:

                    // The checked and unchecked branches write the same key with isChecked and
                    // differ only in the on and off images chosen.
                    if (isChecked) {
                        prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), isChecked);
                        slideBtnSettingPush.setBackgroundResource(R.mipmap.btn_toggle_background);
                        slideHandleSettingPush.setBackgroundResource(R.mipmap.btn_toggle_cursor);
                    }

                    if (!isChecked) {
                        prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), isChecked);
                        slideBtnSettingPush.setBackgroundResource(R.mipmap.btn_toggle_nomal_background);
                        slideHandleSettingPush.setBackgroundResource(R.mipmap.btn_toggle_cursor_off);
                    }

                    // commit writes synchronously, so the value is on disk before the handler
                    // returns.
                    prefEdit.commit();
                    break;
                case R.id.slideBtnSettingLogin:

                    if (isChecked) {
                        prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), isChecked);
                        slideBtnSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_background);
                        slideHandleSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_cursor);
                    }

                    if (!isChecked) {
                        prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), isChecked);
                        slideBtnSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_nomal_background);
                        slideHandleSettingLogin.setBackgroundResource(R.mipmap.btn_toggle_cursor_off);
                    }

                    prefEdit.commit();
                    break;
            }
        }
    };

    /**
     * One click handler serves all five menu rows, switching on the clicked row's id.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutSettingLogin: {
                    // An empty token, or a missing key, which defaults to "", opens the login
                    // screen; any other value opens My Page.
                    STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

                    if ("".equals(STR_AccessToken)) {
                        Intent it = new Intent(getContext(), ActivityLogin.class);
                        startActivity(it);
                    } else {
                        Intent it = new Intent(getContext(), ActivityMyPage.class);
                        startActivity(it);
                    }
                    break;
                }case R.id.layoutSettingMyVoteList: {
                    STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

                    // Without a token the vote history is not opened; a dialog asking the user to
                    // log in is shown instead.
                    if ("".equals(STR_AccessToken)) {
                        AlertDialog = new CustomAlertDialog(getContext(),
                                getString(R.string.txt_custom_alert_title),
                                getString(R.string.txt_custom_alert_contents_login_info_null),
                                getString(R.string.btn_custom_alert_ok),
                                getString(R.string.btn_custom_alert_cancel));
                        AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(getContext(), AlertDialog), AlertListener.mOKClickListener(getContext(), AlertDialog));
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }

                    } else {
                        startActivity(new Intent(getContext(), ActivityHistory.class));
                    }
                    break;
                }
                case R.id.layoutSettingAgree: {
                    startActivity(new Intent(getContext(), ActivityServiceAgree.class));
                    break;
                }
                case R.id.layoutSettingGuide: {
                    // The guide opens in the web screen, with its page address and title both
                    // taken from string resources.
                    Intent intent = new Intent(getContext(), ActivityWeb.class);
                    intent.putExtra("URL", getString(R.string.Webview_Guide));
                    intent.putExtra("Title", getString(R.string.activity_title_guide));
                    startActivity(intent);
                    break;
                }
                case R.id.layoutSettingVersionInfo: {
                    startActivity(new Intent(getContext(), ActivityVersionInfo.class));
                    break;
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the unattached view is returned and the
        // fragment adds it to its container.
        return inflater.inflate(R.layout.fragment_setting, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every lookup goes through getView(), which is only valid after onCreateView has returned
        // a view.
        slideBtnSettingLogin = (SlideButton) getView().findViewById(R.id.slideBtnSettingLogin);
        slideBtnSettingPush = (SlideButton) getView().findViewById(R.id.slideBtnSettingPush);

        slideHandleSettingPush = (Button) getView().findViewById(R.id.slideHandleSettingPush);
        slideHandleSettingLogin = (Button) getView().findViewById(R.id.slideHandleSettingLogin);

        layoutSettingLogin = (LinearLayout) getView().findViewById(R.id.layoutSettingLogin);
        layoutSettingMyVoteList = (LinearLayout) getView().findViewById(R.id.layoutSettingMyVoteList);
        layoutSettingAgree = (LinearLayout) getView().findViewById(R.id.layoutSettingAgree);
        layoutSettingGuide = (LinearLayout) getView().findViewById(R.id.layoutSettingGuide);
        layoutSettingVersionInfo = (LinearLayout) getView().findViewById(R.id.layoutSettingVersionInfo);
        layoutSettingLoginSlideButton = (LinearLayout) getView().findViewById(R.id.layoutSettingLoginSlideButton);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        // 59 dp is converted to pixels for the current screen; at density 2.0 that is 118.0, and
        // the int cast drops any fraction.
        float   bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,59,metrics);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutSettingLoginSlideButton.getLayoutParams();
        // The view's existing LayoutParams object is changed in place rather than replaced.
        layoutParams.bottomMargin = (int)bottomMargin;


        txtSettingLoginID = (TextView) getView().findViewById(R.id.txtSettingLoginID);
        txtSettingVersionInfo = (TextView) getView().findViewById(R.id.txtSettingVersionInfo);

        // If the package info lookup fails, the exception is dropped and the version label keeps
        // the text set in the layout.
        try {
            setVersionInfo();
        } catch (PackageManager.NameNotFoundException e) { }

        // pref must be set before listeners are attached and before onResume runs.
        pref = getContext().getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);

        slideBtnSettingLogin.setOnCheckChangedListner(mCheckChangedListner);
        slideBtnSettingPush.setOnCheckChangedListner(mCheckChangedListner);

        layoutSettingLogin.setOnClickListener(mClickListener);
        layoutSettingMyVoteList.setOnClickListener(mClickListener);
        layoutSettingAgree.setOnClickListener(mClickListener);
        layoutSettingGuide.setOnClickListener(mClickListener);
        layoutSettingVersionInfo.setOnClickListener(mClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Auto login and push both default to true, so with no stored values both toggles show as
        // on.
        boolean bAutoLogin = pref.getBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), true);
        STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

        boolean BOOL_UserPushState = pref.getBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true);

        STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
        String STR_UserEmailAddress = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");

        if (bAutoLogin) {
            slideBtnSettingLogin.setChecked(true);
        } else {
            slideBtnSettingLogin.setChecked(false);
        }

        slideBtnSettingPush.setChecked(BOOL_UserPushState);

        // With no token the label shows a fixed prompt; otherwise it shows the stored email
        // followed by the user code, formatted into a string resource.
        if ("".equals(STR_AccessToken)) {
            txtSettingLoginID.setText(getString(R.string.txt_setting_menu_login_column_01));
        } else {
            txtSettingLoginID.setText(STR_UserEmailAddress + getString(R.string.txt_setting_menu_user_code, STR_UserCode));
        }


    }

    /**
     * Reads the installed package's versionName with no extra flags and formats it into the
     * version label's string resource.
     */
    private void setVersionInfo() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        String version = packageInfo.versionName;

        txtSettingVersionInfo.setText(getString(R.string.txt_setting_menu_version_column, version));
    }
}
