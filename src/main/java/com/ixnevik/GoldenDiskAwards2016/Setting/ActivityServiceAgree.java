/*
 * Loads the service terms from the server and shows them in two text views. onCreate binds the
 * views, builds the custom action bar, links the NetworkError retry listener to ConnectData and
 * then starts the first request. ConnectData starts an AsyncThread whose completion listener calls
 * asyncResultData, which parses the text held by that same thread. A 200 response fills both
 * views. A -1 code or an unparsable reply is handed to networkTerm, whose retry calls ConnectData
 * again. Any other code shows a dialog.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.BaseActivity;
import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AlertListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityServiceAgree extends BaseActivity{

    private TextView txtSettingAgreeUse         = null;
    private TextView txtSettingAgreePrivate     = null;


    //서버 오류 안내 팝업
    private CustomAlertDialog AlertDialog       = null;


    /**
     * Holds only the most recent request. Each retry replaces it, and asyncResultData always reads
     * the result from whatever thread is stored here.
     */
    private AsyncThread asyncTermThread         = null;
    private NetworkError networkTerm            = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agree);

	    //UI Initialize
        txtSettingAgreeUse      = (TextView)findViewById(R.id.txtSettingAgreeUse);
        txtSettingAgreePrivate  = (TextView)findViewById(R.id.txtSettingAgreePrivate);

	    //Actionbar Initialize
        setActivityTitle(getString(R.string.activity_title_service_agree));

        //서버 연결 불가 안내창 initialize
        networkTerm = new NetworkError(this);
        // nextListener is a field initializer, so it is already non-null when onCreate runs. A
        // retry from the network error popup re-runs ConnectData.
        networkTerm.setNextReconnectListener(nextListener);

        //Start Network
        ConnectData();
    }

    /**
     * Actionbar 타이틀 설정 메소드
     * @param title : 타이틀 텍스트
     */
    public void setActivityTitle(String title) {
        // Full-width, wrap-height params with centered gravity, so the custom title view fills the
        // bar horizontally.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);

        TextView txtActionbarTitle      = (TextView)actionBar.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnActionbarHome   = (LinearLayout)actionBar.findViewById(R.id.btnActionbarHome);
        View btnActionbarHome01         = actionBar.findViewById(R.id.btnActionbarHome01);

        txtActionbarTitle.setText(title);
        btnActionbarHome.setVisibility(View.VISIBLE);

	    int colorTitleText;

	    // The getColor overload that takes a Theme exists from API 23. Older devices use the
	    // single-argument form.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    colorTitleText  = getResources().getColor(R.color.title_text, getTheme());
	    }
	    else{
		    colorTitleText  = getResources().getColor(R.color.title_text);
	    }

        btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        txtActionbarTitle.setTextColor(colorTitleText);
        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));

        getSupportActionBar().setBackgroundDrawable(background);

        getSupportActionBar().setCustomView(actionBar, params);
        // Removes the toolbar's default content insets so the custom view reaches both edges.
        // Without this, a gap remains on the left.
        Toolbar parent = (Toolbar) actionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        btnActionbarHome01.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back icon only closes this screen, returning to whatever activity
                        // started it.
                        finish();
                    }
                }
        );
    }

    //네트워크 재시도 리스너
    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectData();
        }
    };

    /**
     * 약관 내용 가져오기 위해 백그라운드에서 서버와 통신하기 위한 메소드
     */
    private void ConnectData(){

        // The request sends an empty JSON object, so the terms call carries no parameters.
        JSONObject jsonData = new JSONObject();
        asyncTermThread = new AsyncThread(this, getString(R.string.Function_term), jsonData, asyncExecuteListener, "GET");
        asyncTermThread.execute();
    }

    //서버 데이터 받아오기 완료 후 동기화 시키기 위한 리스너
    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultData();
        }
    };

    /**
     * 서버 데이터 받아오기 완료 후 약관 데이터 입력해주기 위한 메소드
     */
    private void asyncResultData(){

        if(asyncTermThread != null){
            Log.d("nh", "asyncResultData jsonObject : " +asyncTermThread.getThreadData());

            try {
                // Both ResponseCode and the Data object are read before any branch. A reply with
                // ResponseCode -1 but no Data key therefore throws and reaches the catch, which
                // ends up at the same -1 handling.
                JSONObject jsonObject = new JSONObject(asyncTermThread.getThreadData());
                int INT_ResponseCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                if(INT_ResponseCode == 200) {

                    //약관값 입력
                    String terms1 = jsonData.getString("terms1");
                    String terms2 = jsonData.getString("terms2");
                    // Html.fromHtml renders the server's HTML markup, such as line breaks and bold
                    // text, as styled text.
                    txtSettingAgreeUse.setText(Html.fromHtml(terms1));
                    txtSettingAgreePrivate.setText(Html.fromHtml(terms2));
                }
                else if (INT_ResponseCode == -1){

                    //네트워크 에러창 띄우기
                    networkTerm.setNetworkErrorCode(INT_ResponseCode);
                } else {
                    //서버 내부 에러일때 처리
                    int code = jsonData.getInt("code");
                    String message = jsonData.getString("message");
                    if(code==-500){
                        //서버 내부 에러창 띄우기
                        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this, AlertDialog));
                        if(!AlertDialog.isShowing()) AlertDialog.show();


                    }
                    else {
                        //일반 예외처리 - 안내 팝업
                        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_ok));
                        AlertDialog.setClickEventListener(AlertListener.mOKClickListener(this, AlertDialog));
                        if(!AlertDialog.isShowing()) AlertDialog.show();

                    }
                }
            } catch (JSONException e) {
                Log.d("nh", "JSONException : " +e.toString());

                // A malformed reply is treated exactly like a network failure, code -1, so the
                // user gets the same retry path.
                networkTerm.setNetworkErrorCode(-1);
            }
        }
    }
}
