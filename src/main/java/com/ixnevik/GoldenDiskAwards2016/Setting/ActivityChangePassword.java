/*
 * Lets the user set a new password: the commit button validates the two entries, then posts the
 * password as JSON through a background AsyncThread, and the listener invoked when it finishes
 * parses the reply. A successful reply shows the server message and closes the screen; a -1 code
 * or an unparsable reply goes to NetworkError, whose reconnect callback resends the password kept
 * in STR_Password; other codes show an alert. Each alert is a new CustomAlertDialog registered
 * with the shared Listener before it is shown.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChangePassword extends BaseActivity{
	
	private Button btnChangePasswordCommit = null;
	private EditText edtChangePassword = null;
	private EditText edtChangePasswordOK = null;
	
	/**
	 * Replaced each time an alert is needed; only the latest one is kept.
	 */
	private CustomAlertDialog	AlertDialog = null;
	private Listener		listener = null;
	private NetworkError	networkChange = null;
	/**
	 * Kept so asyncResultData can read the finished request's data; null until the first submit.
	 */
	private AsyncThread		asyncChangeThread = null;
	/**
	 * Last submitted password, kept for the reconnect retry.
	 */
	private String 			STR_Password = null;
	
    View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch ( v.getId() ) {
				case  R.id.btnChangePasswordCommit :
					String STR_ChangePassword = edtChangePassword.getText().toString();
					String STR_ChangePasswordOK = edtChangePasswordOK.getText().toString();

					// Only input that passes validation reaches the server; a failure shows an
					// alert instead.
					if ( checkChangePassowrd( STR_ChangePassword, STR_ChangePasswordOK ) ) {
							ConnectData(STR_ChangePassword );
					}
					break;
		     }
	    }
    };

    onNextDefinitionListener nextListener = new onNextDefinitionListener() {
    	@Override
    	public void setReconnectNextListener() {
    		// Retries with the stored value rather than rereading the fields, so it resends
    		// exactly what was sent before.
    		ConnectData(STR_Password);
    	}
    };
    
    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
    	@Override
    	public void setOnAsyncExecuteListener() {
    		// Called once the AsyncThread finishes, and reads its result.
    		asyncResultData();
    	}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		btnChangePasswordCommit = (Button) findViewById(R.id.btnChangePasswordCommit);
		edtChangePassword = (EditText) findViewById(R.id.edtChangePassword);
		edtChangePasswordOK = (EditText) findViewById(R.id.edtChangePasswordOK);
		
		setActivityTitle(getString(R.string.activity_title_change_password));
		
		listener = new Listener(this);
		networkChange = new NetworkError(this);
		networkChange.setNextReconnectListener(nextListener);
		
		btnChangePasswordCommit.setOnClickListener(mClickListener);
	}
	
	public void setActivityTitle( String title ) {
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, 
				ActionBar.LayoutParams.WRAP_CONTENT, 
				Gravity.CENTER);
		
		View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);
		
		final TextView txtActionbarTitle = (TextView) actionBar.findViewById(R.id.txtActionbarTitle);
		final LinearLayout btnActionbarHome = (LinearLayout) actionBar.findViewById(R.id.btnActionbarHome);
		final View btnActionbarHome01 = actionBar.findViewById(R.id.btnActionbarHome01);
		
		txtActionbarTitle.setText(title);
		btnActionbarHome.setVisibility(View.VISIBLE);

		int colorTitleText = 0;
		// The getColor overload with a theme is used from Android M on; older versions use the
		// one-argument form.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			colorTitleText = getResources().getColor(R.color.title_text, getTheme());
		} else {
			colorTitleText = getResources().getColor(R.color.title_text);
		}
		
		// Back 버튼 아이콘 표시
		btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);
		// Only the custom view is displayed, so the inflated layout replaces the default title and
		// home icon.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		txtActionbarTitle.setTextColor(colorTitleText);
		
		BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
		getSupportActionBar().setBackgroundDrawable(background);        
		getSupportActionBar().setCustomView(actionBar, params);
		
		// The custom view's parent is the support Toolbar; zeroing its content insets lets the
		// title layout span the full bar width.
		Toolbar parent =(Toolbar) actionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
		
		btnActionbarHome01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityChangePassword.this.finish();
			}
		});
	}

	private boolean checkChangePassowrd(String Password, String PasswordOK ) {

		// Example: "abc12" has 5 characters, so the minimum length alert is shown and false is
		// returned before the match check.
		if ( Password.length() < 6 ) {
			AlertDialog = new CustomAlertDialog( ActivityChangePassword.this, 
					getString(R.string.txt_custom_alert_title), 
					getString(R.string.txt_custom_alert_password_min_length_6), 
					getString(R.string.btn_custom_alert_ok), listener.mOKClickListener );
			listener.setCustomAlert(AlertDialog);
					
			if ( !AlertDialog.isShowing() ) {					
					AlertDialog.show();
			}
			return false;
		}

		// Example: "abcdef" and "abcdeg" pass the length check but differ, so the mismatch alert
		// appears.
		if(!Password.equals(PasswordOK)) {
			AlertDialog = new CustomAlertDialog( ActivityChangePassword.this, 
					getString(R.string.txt_custom_alert_title), 
					getString(R.string.txt_custom_alert_password_not_ok), 
					getString(R.string.btn_custom_alert_ok), listener.mOKClickListener );
			listener.setCustomAlert(AlertDialog);
					
			if ( !AlertDialog.isShowing() ) {					
					AlertDialog.show();
			}
			return false;            
		}
		
		return true;
	}

	private void ConnectData(String Password) {
		
		// Stored before sending so the reconnect listener can repeat this request.
		STR_Password =  Password;
		JSONObject jsonData = new JSONObject();
		
		try {
			jsonData.put("Password", Password);
		} catch (JSONException e) {
			// If the put fails, the request still goes out with an empty object.
			e.printStackTrace();
		}
		
		asyncChangeThread = new AsyncThread(ActivityChangePassword.this, 
				getString(R.string.Function_change_password) , 
				jsonData, asyncExecuteListener, "POST" );
		asyncChangeThread.execute();
	}

	private void asyncResultData() {
		if ( asyncChangeThread != null ) {
			Log.d("nh","asyncResultData jsonObject : " + asyncChangeThread.getThreadData() );

			try {
				// The reply must be JSON holding ResponseCode and Data; a missing field or bad
				// text lands in the catch below and is handled as network error -1.
				JSONObject jsonObject = new JSONObject( asyncChangeThread.getThreadData() );
				
				int INT_ResponseCode = jsonObject.getInt("ResponseCode");
				JSONObject jsonData = jsonObject.getJSONObject("Data");

				if (INT_ResponseCode == 200) {
					String message = jsonData.getString("message");
					Toast.makeText(ActivityChangePassword.this, message, Toast.LENGTH_SHORT).show();
					finish();
				} else if (INT_ResponseCode == -1){ networkChange.setNetworkErrorCode(INT_ResponseCode);
				} else {
					int code = jsonData.getInt("code");
					String message = jsonData.getString("message");

					// -500 gets a fixed app message; any other code shows the server's message
					// after Html.fromHtml turns its markup into plain text.
					if (code == -500) {
						AlertDialog = new CustomAlertDialog( ActivityChangePassword.this, 
		    					getString(R.string.txt_custom_alert_title), 
		    					getString(R.string.txt_custom_alert_contents_exception_error2), 
		    					getString(R.string.btn_custom_alert_ok), listener.mOKClickListener );
						listener.setCustomAlert(AlertDialog);

						if ( !AlertDialog.isShowing() ) {
							AlertDialog.show();
						}
					} else {
						AlertDialog = new CustomAlertDialog( ActivityChangePassword.this, 
								getString(R.string.txt_custom_alert_title), 
								Html.fromHtml(message).toString(), 
								getString(R.string.btn_custom_alert_ok), listener.mOKClickListener );
						listener.setCustomAlert(AlertDialog);

						if ( !AlertDialog.isShowing() ) {
							AlertDialog.show();
						}
					}
				}
			} catch (JSONException e) {
				Log.d("nh","JSONException : " + e.toString());
				networkChange.setNetworkErrorCode(-1);
			}
				
		}
	}
	
}
