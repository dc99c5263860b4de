/*
 * Shows the service and privacy terms fetched from the server and records whether the user
 * accepted them. onCreate reads the caller's type code and sets up a NetworkError whose reconnect
 * callback re-runs ConnectData, then starts the GET request. The AsyncThread completion callback
 * leads into asyncResultData, which either fills the two terms views or shows an error. The accept
 * and cancel buttons write the shared-preferences agree flag and close the activity; accept also
 * returns a result code mapped from the type.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AlertListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserAgree extends Activity{

	private TextView txtAllAgree = null;
	private TextView txtCancel = null;

	private TextView txtSettingAgreeUse = null;
	private TextView txtSettingAgreePrivate = null;

	private CustomAlertDialog AlertDialog = null;

	private SharedPreferences pref = null;
	private AsyncThread asyncTermThread = null;
	private NetworkError networkTerm = null;

	/**
	 * Caller-supplied request type; it stays -1 when the intent has no "type" extra, and then
	 * accepting sets no result.
	 */
	private int INT_Type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_agree);

		txtAllAgree = (TextView) findViewById(R.id.txtAllAgree);
		txtCancel = (TextView) findViewById(R.id.txtCancel);

		txtSettingAgreeUse = (TextView) findViewById(R.id.txtSettingAgreeUse);
		txtSettingAgreePrivate = (TextView) findViewById(R.id.txtSettingAgreePrivate);

		pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

		INT_Type = getIntent().getIntExtra("type", -1);

		// Created before ConnectData runs, because asyncResultData reports failures through it.
		networkTerm = new NetworkError(ActivityUserAgree.this);
		networkTerm.setNextReconnectListener(nextListener);

		ConnectData();

		txtAllAgree.setOnClickListener(mClickListener);
		txtCancel.setOnClickListener(mClickListener);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor prefEdit;
			prefEdit = pref.edit();

			switch(v.getId()) {
				case R.id.txtAllAgree:
					prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_IS_SERVICE_AGREE), true);
					// commit writes synchronously, so the flag is stored before finish closes the
					// screen.
					prefEdit.commit();

					// Maps the type to a result code, e.g. 1002 returns 300; any other type leaves
					// the activity's default result, RESULT_CANCELED.
					switch(INT_Type) {
						case 1001:
							setResult(200);
							break;
						case 1002:
							setResult(300);
							break;
						case 1003:
							setResult(400);
							break;

						default:
							break;
					}
					finish();
					break;
				// Cancel stores false and never calls setResult, so the caller always sees the
				// default result.
				case R.id.txtCancel:
					prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_IS_SERVICE_AGREE), false);
					prefEdit.commit();
					finish();
					break;
			}
		}
	};

	onNextDefinitionListener nextListener = new onNextDefinitionListener() {
		@Override
		public void setReconnectNextListener() {
			ConnectData();
		}
	};

	onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
		@Override
		public void setOnAsyncExecuteListener() {
			asyncResultData();
		}
	};

	private void ConnectData() {
		// An empty body is sent, so the request is defined only by the function name and the GET
		// method.
		JSONObject jsonData = new JSONObject();
		asyncTermThread = new AsyncThread(ActivityUserAgree.this, getString(R.string.Function_term), jsonData, asyncExecuteListener, "GET");
		asyncTermThread.execute();
	}

	private void asyncResultData() {
		if(asyncTermThread != null) {
			Log.d("nh", "asyncResultData jsonObject : " + asyncTermThread.getThreadData());

			try {
				JSONObject jsonObject = new JSONObject(asyncTermThread.getThreadData());

				int INT_ResponseCode = jsonObject.getInt("ResponseCode");
				// Data is read before the code is checked, so a response without it, even a -1
				// one, ends in the JSONException branch, which reports -1 as well.
				JSONObject jsonData = jsonObject.getJSONObject("Data");

				if(INT_ResponseCode == 200) {
					String terms1 = jsonData.getString("terms1");
					String terms2 = jsonData.getString("terms2");

					// Both terms arrive as HTML and are rendered as styled text.
					txtSettingAgreeUse.setText(Html.fromHtml(terms1));
					txtSettingAgreePrivate.setText(Html.fromHtml(terms2));

				} else if(INT_ResponseCode == -1) {
					networkTerm.setNetworkErrorCode(INT_ResponseCode);

				} else {
					int code = jsonData.getInt("code");
					String message = jsonData.getString("message");

					// -500 shows a fixed local error text; any other code shows the server's
					// message with its HTML markup reduced to plain text.
					if(code == -500) {
						AlertDialog = new CustomAlertDialog(ActivityUserAgree.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
						AlertDialog.setClickEventListener(AlertListener.mOKClickListener(ActivityUserAgree.this, AlertDialog));
						if(!AlertDialog.isShowing()) {
							AlertDialog.show();
						}

					} else {
						AlertDialog = new CustomAlertDialog(ActivityUserAgree.this, getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok));
						AlertDialog.setClickEventListener(AlertListener.mOKClickListener(ActivityUserAgree.this, AlertDialog));
						if(!AlertDialog.isShowing()) {
							AlertDialog.show();
						}
					}
				}
			} catch(JSONException e) {
				Log.d("nh", "JSONException : " + e.toString());
				// Unparseable data is handled the same way as a network failure.
				networkTerm.setNetworkErrorCode(-1);
			}
		}
	}
}
