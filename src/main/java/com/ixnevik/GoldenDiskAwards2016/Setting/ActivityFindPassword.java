/*
 * Lets the user request a password email. The button handler reads the address and checkPhoneInfo
 * validates it, showing an alert on failure; ConnectData then sends it as the "mail" field through
 * an AsyncThread using GET. The thread reports back through asyncExecuteListener, which runs
 * asyncResultData to turn the reply into a toast, an alert or a network error code. NetworkError
 * is given nextListener, whose callback re-sends the address kept in STR_Email, so a retry reuses
 * the last submitted email.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevik.GoldenDiskAwards2016.BaseActivity;
import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.R;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFindPassword extends BaseActivity {

    private Button btnFindEmail = null;

    private EditText edtFindEmail = null;

    /**
     * A new dialog replaces this for every alert, and each one is handed to listener so its OK
     * handler acts on that dialog.
     */
    private CustomAlertDialog AlertDialog = null;

    private Listener listener = null;

    private NetworkError networkAuth = null;

    /**
     * Holds the most recently started request; asyncResultData reads its reply text and does
     * nothing while this is still null.
     */
    private AsyncThread asyncAuthThread = null;

    /**
     * Last address passed to ConnectData, kept so the reconnect callback can send the same request
     * again.
     */
    private String STR_Email = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        btnFindEmail = (Button) findViewById(R.id.btnFindEmail);
        edtFindEmail = (EditText) findViewById(R.id.edtFindEmail);

        setActivityTitle(getString(R.string.activity_title_find_password));

        listener = new Listener(this);
        networkAuth = new NetworkError(this);
        // Links NetworkError's reconnect path back to ConnectData through nextListener.
        networkAuth.setNextReconnectListener(nextListener);

        btnFindEmail.setOnClickListener(mClickListener);
    }

    /**
     * Replaces the action bar with the inflated actionbar_title layout, which shows the given
     * title in the title_text color over the bg_top_sub bitmap, and makes its back icon finish the
     * activity.
     */
    public void setActivityTitle(String title) {
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        TextView txtActionbarTitle = (TextView) actionBar.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnActionbarHome = (LinearLayout) actionBar.findViewById(R.id.btnActionbarHome);
        View btnActionbarHome01 = actionBar.findViewById(R.id.btnActionbarHome01);
        txtActionbarTitle.setText(title);
        btnActionbarHome.setVisibility(View.VISIBLE);
        int colorTitleText;
        // From Android M the theme-aware getColor overload is used; older versions only have the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            colorTitleText = getResources().getColor(R.color.title_text, getTheme());
        } else {
            colorTitleText = getResources().getColor(R.color.title_text);
        }
        btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);
        // Only the custom view flag is kept, so the default title and home items give way to the
        // inflated layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        txtActionbarTitle.setTextColor(colorTitleText);
        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        getSupportActionBar().setBackgroundDrawable(background);
        getSupportActionBar().setCustomView(actionBar, params);
        // The parent exists only after setCustomView has attached the view, so this must come
        // after it; zero insets let the custom bar start at the left edge.
        Toolbar parent = (Toolbar)actionBar.getParent();
        parent.setContentInsetsAbsolute(0,0);

        btnActionbarHome01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnFindEmail :
                    String STR_FindEmail = edtFindEmail.getText().toString();
                    // The request is sent only when validation passes; otherwise checkPhoneInfo
                    // has already shown an alert.
                    if (checkPhoneInfo(STR_FindEmail)) {
                        ConnectData(STR_FindEmail.trim());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns false and shows one alert when the field is empty or when the pattern rejects the
     * address. The length test uses the raw text, so "   " passes it, is trimmed to empty by
     * checkEmail and gets the format alert instead.
     */
    private boolean checkPhoneInfo(String LoginEmail) {
        boolean checkResult = true;

        if(LoginEmail.length() < 1) {
            checkResult = false;
            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_email_null), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
            listener.setCustomAlert(AlertDialog);
            if (!AlertDialog.isShowing()) {
                AlertDialog.show();
            }
        } else {
            if(!checkEmail(LoginEmail)) {
                checkResult = false;
                AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_not_email_form), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                listener.setCustomAlert(AlertDialog);
                if (!AlertDialog.isShowing()) {
                    AlertDialog.show();
                }
            }
        }

        return checkResult;
    }

    private boolean checkEmail(String email) {
        return Pattern.matches("[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+",email.trim());
    }

    private void ConnectData(String email) {
        STR_Email = email;

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("mail", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each call starts a fresh thread and overwrites asyncAuthThread, so asyncResultData
        // always reads the request started last.
        asyncAuthThread = new AsyncThread(this, getString(R.string.Function_sendemail), jsonData, asyncExecuteListener, "GET");
        asyncAuthThread.execute();

    }

    private void asyncResultData() {
        if (asyncAuthThread != null) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncAuthThread.getThreadData());
            try {
                // The reply is expected as {"ResponseCode": int, "Data": {...}}; Data is read
                // before the code is checked, so a reply without it throws even for 200 or -1 and
                // ends in the catch.
                JSONObject jsonObject = new JSONObject(asyncAuthThread.getThreadData());
                int INT_ResponseCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                // 200 shows the server's Data.message as a short toast.
                if(INT_ResponseCode == 200) {
                    String message = jsonData.getString("message");
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                } else if(INT_ResponseCode == -1) {
                    // -1 is passed to NetworkError unchanged.
                    networkAuth.setNetworkErrorCode(INT_ResponseCode);
                } else {
                    // Any other code must carry Data.code and Data.message.
                    int code = jsonData.getInt("code");
                    String message = jsonData.getString("message");

                    // -500 shows a fixed exception text from resources instead of the server
                    // message.
                    if(code == -500) {
                        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }

                    } else {
                        // Html.fromHtml strips markup so the server message shows as plain text,
                        // e.g. "<b>No account</b>" becomes "No account".
                        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing()) {
                            AlertDialog.show();
                        }
                    }

                }

            } catch (JSONException e) {
                Log.d("nh", "JSONException : " + e.toString());
                // Any unparsable or incomplete reply is reported to NetworkError with the same -1
                // code used for a network failure.
                networkAuth.setNetworkErrorCode(-1);
            }
        }
    }

    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            // Registered with NetworkError as its reconnect callback; resends the address from the
            // last ConnectData call.
            ConnectData(STR_Email);
        }
    };

    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            // Called back by AsyncThread, and the only place a reply is processed.
            asyncResultData();
        }
    };
}
