/*
 * Runs phone-number verification by text message: the user enters a number, the screen asks the
 * server to send a four-digit code, then sends the number and code back for confirmation. On
 * success it stores the number with a "Y" mark in the settings preferences and finishes with
 * RESULT_OK. ConnectData and ConnectConfirmData each start an AsyncThread whose completion
 * listener calls asyncResultData or asyncResultData2, and each call has its own NetworkError whose
 * reconnect listener replays it from saved fields. After any reply to the send request, mHandler
 * polls the same preferences once per second for captured message text and copies the extracted
 * code into the code field.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevik.GoldenDiskAwards2016.BaseActivity;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.Library.funcPhoneNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPhoneAuth extends BaseActivity {
	/***********************************************************************************
	 * Define..
	 ***********************************************************************************/
	private static final int REQUEST_CODE_PERMISSION  = 1111;
	
	/***********************************************************************************
	 * Define Layout..
	 ***********************************************************************************/
	private EditText edtPhoneNumber = null;
	private EditText edtPhoneAuth = null;
	private Button btnPhoneAuthRequest = null;
	private Button btnPhoneAuthCommit = null;
	
	/***********************************************************************************
	 * Define Custom..
	 ***********************************************************************************/
	private CustomAlertDialog 	AlertDialog = null;
	/**
	 * Shared by every alert on this screen: each dialog gets listener.mOKClickListener as its
	 * button handler and is then handed to listener.setCustomAlert.
	 */
	private Listener 			listener = null;
	/**
	 * Separate handlers for the send and confirm calls, so a retry from either one replays only
	 * its own request through nextListener or nextListener2.
	 */
	private NetworkError 		networkAuth = null;
	private NetworkError 		networkConfirm = null;
	/**
	 * Kept after execute so the completion callbacks can read the reply with getThreadData;
	 * replaced by each new request.
	 */
	private AsyncThread 		asyncAuthThread = null;
	private AsyncThread 		asyncConfirmThread = null;
	/**
	 * Stays null unless the SMS permission is granted, which onDestroy checks before
	 * unregistering.
	 */
	private ReceiverSMS 		receiverSMS = null;
	
	/***********************************************************************************
	 * Define 변수 선언..
	 ***********************************************************************************/
	private SharedPreferences 	pref = null;
	
	private String 				STR_PhoneNumber 			= null;	// ConnectData 재 연결시 
	private String 				STR_CountryType 			= null;	// ConnectData 재 연결시 
	private String 				STR_PhoneNumberConfirm 		= null;	// ConnectConfirmData 재 연결시 
	private String 				STR_AuthNumberConfirm 		= null;	// ConnectConfirmData 재 연결시 
	private String 				STR_SignNumberCatch 		= null;	// SMS 수신된 인증번호 저장..
	private String				STR_CountryNumb				= null;	// 국가 번호
	private String				UserPhoneNumber				= null;	// 휴대폰 번호..
	
	/**
	 * Counts mHandler ticks: values 0 to 9 keep polling, 10 or more triggers the final read, and
	 * it is forced to 10 once text is found.
	 */
	private int					INT_SMSCount				= 0;	// SMS 수신 대기 시간..
	
	private Spinner 			spinCountryCode 	= null;
	private ArrayAdapter<CharSequence> arraySpinner = null;
	
	
	
	/***********************************************************************************
	 * OnCreate Methode..
	 ***********************************************************************************/
	@TargetApi(Build.VERSION_CODES.M) @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_auth);
        
        edtPhoneNumber 		= (EditText) findViewById(R.id.edtPhoneNumber);
        edtPhoneAuth 		= (EditText) findViewById(R.id.edtPhoneAuth);
        btnPhoneAuthRequest	= (Button)   findViewById(R.id.btnPhoneAuthRequest);
        btnPhoneAuthCommit	= (Button)   findViewById(R.id.btnPhoneAuthCommit);
		spinCountryCode		= (Spinner)  findViewById(R.id.spinCountryCode);

		// Korean-language users get a hidden spinner and a fixed +82 prefix in the click handler;
		// everyone else picks a country from R.array.arrays_country_code.
		String STR_Language = Language.getLanguage(this).toUpperCase();
		if(!STR_Language.equals("KO") && !STR_Language.equals("KO_KR")) {
			spinCountryCode.setOnItemSelectedListener(mItemselectedListener);
			// The array is copied into an ArrayList because a list from Arrays.asList has a fixed
			// size, and ArrayAdapter.insert below would throw on it.
			arraySpinner 		= new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<CharSequence>(Arrays.asList(getResources().getStringArray(R.array.arrays_country_code))));

			/** 중국 버전은 국가코드 Disable */
			if(Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
				// Position 0 makes China the first, and so initially selected, entry, and
				// disabling the spinner keeps it there.
				arraySpinner.insert("(+86) China", 0);
				spinCountryCode.setEnabled(false);
			}
			spinCountryCode.setAdapter(arraySpinner);
		} else {
			spinCountryCode.setVisibility(View.GONE);
		}
        
        // The permission is requested only on Android 6.0 and later, and the receiver is
        // registered only from the permission callback, so on older versions this screen registers
        // no SMS receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permission = new String[1];
            permission[0] = Manifest.permission.RECEIVE_SMS;

            requestPermissions(permission, REQUEST_CODE_PERMISSION);
        }
        
        // The same preferences file holds the captured message text that mHandler polls and the
        // verified number written on success.
        pref 			= getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Activity.MODE_PRIVATE);
        
        setActivityTitle(getString(R.string.activity_title_phone_auth));
        
        listener = new Listener(this);
        networkAuth 		= new NetworkError(this);
        networkConfirm 		= new NetworkError(this);
        
        networkAuth.setNextReconnectListener(nextListener);
        networkConfirm.setNextReconnectListener(nextListener2);
        
        btnPhoneAuthRequest.setOnClickListener(mClickListener);
        btnPhoneAuthCommit.setOnClickListener(mClickListener);
    }
	
	/***********************************************************************************
	 * OnDestroy Methode..
	 ***********************************************************************************/
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws for a receiver that was never registered, so the null check
		// matters; receiverSMS is set only when registration happened.
		if(receiverSMS != null) unregisterReceiver(receiverSMS);
		super.onDestroy();
	}
	
	
	
	/***********************************************************************************
	 * Custom Layout Initialize Methode..
	 ***********************************************************************************/
	public void setActivityTitle(String title) {
		/***********************************************************************************
		 * Local Define..
		 ***********************************************************************************/
		ActionBar.LayoutParams 	params 				= new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		
		// Inflated without a parent; setCustomView below attaches it to the toolbar, which is why
		// getParent can be cast to Toolbar afterwards.
		View 					actionBar 			= getLayoutInflater().inflate(R.layout.actionbar_title, null);
		TextView 				txtActionbarTitle 	= (TextView) actionBar.findViewById(R.id.txtActionbarTitle);
		LinearLayout 			btnActionbarHome 	= (LinearLayout) actionBar.findViewById(R.id.btnActionbarHome);
        View 					actionHome 			= actionBar.findViewById(R.id.btnActionbarHome01);
        final Toolbar 			parent;
		int 					color;
		
		
		
		txtActionbarTitle.setText(title);
		
		btnActionbarHome.setVisibility(View.VISIBLE); 
		
		
		
		// The theme-aware getColor exists only from API 23; older versions use the single-argument
		// form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			color = getResources().getColor(R.color.title_text, getTheme());
		} else {
			color = getResources().getColor(R.color.title_text);
		}
        
        actionHome.setBackgroundResource(R.mipmap.top_icon_back);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        txtActionbarTitle.setTextColor(color);
        
        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        
        getSupportActionBar().setBackgroundDrawable(background);
		getSupportActionBar().setCustomView(actionBar, params);
		
		parent = (Toolbar)actionBar.getParent();
		// Zero insets let the custom title view span the full toolbar width instead of starting
		// after the default start inset.
		parent.setContentInsetsAbsolute(0 , 0);
		
		actionHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back icon closes the screen without setting a result.
				finish();
			}
		});
	}
	
	
	
	/***********************************************************************************
	 * Permission 부여 완료시 이벤트..
	 ***********************************************************************************/
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	switch (requestCode) {
	    	case REQUEST_CODE_PERMISSION : {
	    		// If request is cancelled, the result arrays are empty.
	    		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    			// Registered only after a grant and unregistered in onDestroy, so the receiver
	    			// lives as long as this activity.
	    			receiverSMS = new ReceiverSMS();
		    		
		    		IntentFilter 		intentfilter 		= new IntentFilter();
		    		// Standard broadcast action for incoming text messages.
		    		intentfilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		    		
		    		registerReceiver(receiverSMS, intentfilter);
	    		}
	    	}
	    }	
	}
	
	
	
	/***********************************************************************************
	 * 입력 폼 검사
	 ***********************************************************************************/
	/**
	 * 전화번호 입력 검사..
	 *
	 * @param STR_PhoneNumber
	 */
	private boolean checkPhoneInfo(String STR_PhoneNumber) {
		/***********************************************************************************
		 * 입력사항 val 검사 : 빈값검사..
		 ***********************************************************************************/
		if (STR_PhoneNumber == null || STR_PhoneNumber.length() < 1) {
			/***********************************************************************************
			 * Custom Alert Display..
			 ***********************************************************************************/
			AlertDialog = new CustomAlertDialog(ActivityPhoneAuth.this,
					getString(R.string.txt_custom_alert_title),
					getString(R.string.txt_custom_alert_contents_phoenumber_null),
					getString(R.string.btn_custom_alert_ok),
					listener.mOKClickListener);

			listener.setCustomAlert(AlertDialog);

			if (!AlertDialog.isShowing()) {
				AlertDialog.show();
			}
			// False stops the click handler before any request; the alert is the only feedback.
			return false;
		}

		return true;
	}
	
	/**
	 * 인증번호 입력 검사..
	 * 
	 * @param STR_AuthNumber
	 */
	private boolean checkAuthNum(String STR_AuthNumber) {
		/***********************************************************************************
		 * 입력사항 val 검사 : 빈값검사..
		 ***********************************************************************************/
		if (STR_AuthNumber == null || STR_AuthNumber.length() != 4) {
			/***********************************************************************************
			 * Custom Alert Display..
			 ***********************************************************************************/
			AlertDialog = new CustomAlertDialog(ActivityPhoneAuth.this,
												getString(R.string.txt_custom_alert_title),
												getString(R.string.txt_custom_alert_contents_sign_number_size_4),
												getString(R.string.btn_custom_alert_ok),
												listener.mOKClickListener);

			listener.setCustomAlert(AlertDialog);

			if (!AlertDialog.isShowing()) {
				AlertDialog.show();
			}
			// Exactly four characters are required: "123" and "12345" both land here, while the
			// characters themselves are not checked, so "12a4" passes.
			return false;
		}

		return true;
	}
	

	
	
	/**
	 * Runs when asyncAuthThread completes. It first resets the capture state and starts polling,
	 * then reads ResponseCode: 200 shows the server message, -1 hands recovery to networkAuth, and
	 * any other code shows an alert. Every non-200 path and a parse error re-enable the inputs
	 * that ConnectData disabled.
	 */
	private void asyncResultData() {
		if(asyncAuthThread != null) {
			Log.d("nh", "asyncResultData jsonObject : " + asyncAuthThread.getThreadData());
			
			/***********************************************************************************
			 * SharedPreferences : Save..
			 ***********************************************************************************/
				SharedPreferences.Editor prefEdit = pref.edit();
				// Clears earlier captured text before polling starts; putString with null removes
				// the key, so the poll's default of an empty string means nothing captured yet.
				// This class writes the boolean flag but never reads it.
				prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_SIGN_NUMBER_CATCH), true);
				prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_SIGN_NUMBER_CATCH_VALUE), null);
				prefEdit.commit();
			
			
			// Restarting the tick count gives each send a fresh window of about ten one-second
			// polls.
			INT_SMSCount = 0;
			// Polling starts as soon as any reply arrives, before the response code is checked, so
			// it runs even when the send request failed. A poll still pending from an earlier
			// reply is dropped, so one chain runs.
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
			
			try {
				JSONObject 		jsonObject 		= new JSONObject(asyncAuthThread.getThreadData());
				int 			INT_ResponseCode = jsonObject.getInt("ResponseCode");
				JSONObject 		jsonData	= jsonObject.getJSONObject("Data");
				
				// On success the number field, spinner and request button stay disabled, so the
				// number cannot be edited before confirmation on this screen.
				if(INT_ResponseCode == 200) {
					String message = jsonData.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else if(INT_ResponseCode == -1) {
					spinCountryCode.setEnabled(true);
					edtPhoneNumber.setEnabled(true);
					btnPhoneAuthRequest.setEnabled(true);
					
					// -1 is the network-failure code; NetworkError takes over, with nextListener
					// as its reconnect listener.
					networkAuth.setNetworkErrorCode(INT_ResponseCode);
				} else {
					spinCountryCode.setEnabled(true);
					edtPhoneNumber.setEnabled(true);
					btnPhoneAuthRequest.setEnabled(true);
					
					int code = jsonData.getInt("code");
					String message = jsonData.getString("message");
					
					// -500 gets a fixed generic message; any other code shows the server's message
					// after Html.fromHtml strips its markup.
					if (code == -500) {
						AlertDialog = new CustomAlertDialog(this,
								getString(R.string.txt_custom_alert_title),
								getString(R.string.txt_custom_alert_contents_exception_error2),
								getString(R.string.btn_custom_alert_ok),
								listener.mOKClickListener);

						listener.setCustomAlert(AlertDialog);

						if (!AlertDialog.isShowing()) {
							AlertDialog.show();
						}
					} else {
						/***********************************************************************************
						 * Custom Alert Display..
						 ***********************************************************************************/
						AlertDialog = new CustomAlertDialog(this,
								getString(R.string.txt_custom_alert_title),
								Html.fromHtml(message).toString(),
								getString(R.string.btn_custom_alert_ok),
								listener.mOKClickListener);

						listener.setCustomAlert(AlertDialog);

						if (!AlertDialog.isShowing()) {
							AlertDialog.show();
						}
					}
				}
			} catch(JSONException e) {
				spinCountryCode.setEnabled(true);
				edtPhoneNumber.setEnabled(true);
				btnPhoneAuthRequest.setEnabled(true);
				
				Log.d("nh", "JSONException : " + e.toString());
				// A malformed reply is handled like a network failure, code -1.
				networkAuth.setNetworkErrorCode(-1);
			}
		}
	}
	
	/**
	 * Runs when asyncConfirmThread completes, with the same ResponseCode handling as
	 * asyncResultData but no re-enabling, since ConnectConfirmData disables nothing.
	 */
	private void asyncResultData2() {
		if(asyncConfirmThread != null) {
			Log.d("nh", "asyncResultData jsonObject : " + asyncConfirmThread.getThreadData());
			
			try {
				JSONObject jsonObject = new JSONObject(asyncConfirmThread.getThreadData());
				int INT_ResponseCode = jsonObject.getInt("ResponseCode");
				JSONObject jsonData	= jsonObject.getJSONObject("Data");
				
				if(INT_ResponseCode == 200) {
					String message = jsonData.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					
					SharedPreferences.Editor prefEdit = pref.edit();
					// STR_PhoneNumberConfirm holds the number with its country code as passed to
					// ConnectConfirmData, so that is the form stored.
					prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), STR_PhoneNumberConfirm);
					prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), "Y");
					prefEdit.commit();
					
					// The preferences are committed synchronously first, so they are already
					// written when the caller receives RESULT_OK.
					setResult(RESULT_OK);
					finish();
				} else if(INT_ResponseCode == -1) {
					networkConfirm.setNetworkErrorCode(INT_ResponseCode);
				} else {
					int code = jsonData.getInt("code");
					String message = jsonData.getString("message");
					
					if (code == -500) {
						AlertDialog = new CustomAlertDialog(this,
								getString(R.string.txt_custom_alert_title),
								getString(R.string.txt_custom_alert_contents_exception_error2),
								getString(R.string.btn_custom_alert_ok),
								listener.mOKClickListener);

						listener.setCustomAlert(AlertDialog);

						if (!AlertDialog.isShowing()) {
							AlertDialog.show();
						}
					} else {
						/***********************************************************************************
						 * Custom Alert Display..
						 ***********************************************************************************/
						AlertDialog = new CustomAlertDialog(this,
								getString(R.string.txt_custom_alert_title),
								Html.fromHtml(message).toString(),
								getString(R.string.btn_custom_alert_ok),
								listener.mOKClickListener);

						listener.setCustomAlert(AlertDialog);

						if (!AlertDialog.isShowing()) {
							AlertDialog.show();
						}
					}
				}
			} catch(JSONException e) {
				Log.d("nh", "JSONException : " + e.toString());
				// A parse error again goes to the network error path, whose retry is
				// nextListener2.
				networkConfirm.setNetworkErrorCode(-1);
			}
		}
	}
	
	/***********************************************************************************
	 * Activity Custom Listener..
	 ***********************************************************************************/
	OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons rebuild and validate the number from the field on each press, so the
			// confirm step does not rely on a number stored by the send step.
			switch (v.getId()) {
				case R.id.btnPhoneAuthRequest : {
					STR_PhoneNumber = edtPhoneNumber.getText().toString();
					String STR_Language = Language.getLanguage(ActivityPhoneAuth.this).toUpperCase();
					
					funcPhoneNumber fpn = new funcPhoneNumber(ActivityPhoneAuth.this);
					if(!STR_Language.equals("KO") && !STR_Language.equals("KO_KR")) {
						// Example: with country number 1 and input 5551234567, funcPhoneNumber
						// receives +15551234567.
						fpn.setPhoneNumber("+" + STR_CountryNumb + STR_PhoneNumber);
					} else {
						// Korean-language input always gets +82, so 01012345678 becomes
						// +8201012345678 before funcPhoneNumber checks it.
						fpn.setPhoneNumber("+82" + STR_PhoneNumber);
					}
					boolean isPossible = fpn.isPossible_SetAfter();
					
					if(isPossible) {
						UserPhoneNumber = fpn.getPhoneNumber_with_CountryNumber_SetAfter(); // +82처럼 국가번호가 추가된 실제 번호.. 폰번호 + 국가번호
						// Overwrites the spinner-derived value with funcPhoneNumber's parsed
						// country number; the next spinner selection replaces it again.
						STR_CountryNumb = fpn.getCountryNumber_SetAfter(); // PhoneNumberUtil에서 가공된 국가번호.. 국가번호
						
						// checkPhoneInfo sees the raw field text, not the formatted number.
						if(checkPhoneInfo(STR_PhoneNumber)) {
							if(!STR_Language.equals("KO") && !STR_Language.equals("KO_KR")) {
								ConnectData(UserPhoneNumber, STR_CountryNumb);
							} else {
								// Korean users pass country type 82 regardless of what
								// funcPhoneNumber parsed.
								ConnectData(UserPhoneNumber, "82");
							}
						}
					} else {
						// A number funcPhoneNumber rejects shows the same message as an empty one.
						AlertDialog = new CustomAlertDialog(ActivityPhoneAuth.this,
															getString(R.string.txt_custom_alert_title),
															getString(R.string.txt_custom_alert_contents_phoenumber_null),
															getString(R.string.btn_custom_alert_ok),
															listener.mOKClickListener);
						listener.setCustomAlert(AlertDialog);
						
						if(!AlertDialog.isShowing()) {
							AlertDialog.show();
						}
					}
					
					
					
					break;
				}
				case R.id.btnPhoneAuthCommit : {
					STR_PhoneNumber = edtPhoneNumber.getText().toString();
					String STR_Language = Language.getLanguage(ActivityPhoneAuth.this).toUpperCase();
					
					funcPhoneNumber fpn = new funcPhoneNumber(ActivityPhoneAuth.this);
					if(!STR_Language.equals("KO") && !STR_Language.equals("KO_KR")) {
						fpn.setPhoneNumber("+" + STR_CountryNumb + STR_PhoneNumber);
					} else {
						fpn.setPhoneNumber("+82" + STR_PhoneNumber);
					}
					boolean isPossible = fpn.isPossible_SetAfter();
					
					if(isPossible) {
						UserPhoneNumber = fpn.getPhoneNumber_with_CountryNumber_SetAfter();
						STR_CountryNumb = fpn.getCountryNumber_SetAfter();
						String STR_AuthNumber = edtPhoneAuth.getText().toString();
						
						// && stops at the first check that returns false, so only one alert shows
						// per press.
						if(checkPhoneInfo(STR_PhoneNumber) && checkAuthNum(STR_AuthNumber)) {
							// The formatted number with country code is what the server confirms
							// and what asyncResultData2 later stores.
							ConnectConfirmData(UserPhoneNumber, STR_AuthNumber);
						}
					} else {
						AlertDialog = new CustomAlertDialog(ActivityPhoneAuth.this,
															getString(R.string.txt_custom_alert_title),
															getString(R.string.txt_custom_alert_contents_phoenumber_null),
															getString(R.string.btn_custom_alert_ok),
															listener.mOKClickListener);
						listener.setCustomAlert(AlertDialog);
						
						if(!AlertDialog.isShowing()) {
							AlertDialog.show();
						}
					}
					
					break;
				}
				default:{
					break;
				}
			}
		}
	};
	
	AdapterView.OnItemSelectedListener mItemselectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			funcPhoneNumber fpn = new funcPhoneNumber(ActivityPhoneAuth.this);
			
			// Only the country number is kept; the request click joins it with the typed number.
			STR_CountryNumb = String.valueOf(fpn.getCountryNumberOnSpinner((Spinner) parent));
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	onNextDefinitionListener nextListener = new onNextDefinitionListener() {
		@Override
		public void setReconnectNextListener() {
			// Re-sends using STR_PhoneNumber and STR_CountryType as they stand when the retry
			// runs.
			ConnectData(STR_PhoneNumber, STR_CountryType);
		}
	};
	
	onNextDefinitionListener nextListener2 = new onNextDefinitionListener() {
		@Override
		public void setReconnectNextListener() {
			// Replays the confirmation with the number and code saved by the last
			// ConnectConfirmData call.
			ConnectConfirmData(STR_PhoneNumberConfirm, STR_AuthNumberConfirm);
		}
	};
	
	onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
		@Override
		public void setOnAsyncExecuteListener() {
			// Bridges AsyncThread completion to asyncResultData; asyncExecuteListener2 does the
			// same for the confirm reply.
			asyncResultData();
		}
	};
	
	onAsyncExecuteListener asyncExecuteListener2 = new onAsyncExecuteListener() {
		@Override
		public void setOnAsyncExecuteListener() {
			asyncResultData2();
		}
	};
	
	
	
	/***********************************************************************************
	 * Method : Network Method..
	 ***********************************************************************************/
	/**
	 * 문자 인증번호 전송처리
	 * 
	 * @param phoneNumber
	 * @param CountryType
	 */
	private void ConnectData(String phoneNumber, String CountryType) {
		// Spinner, number field and request button stay disabled during the call; asyncResultData
		// re-enables them on every outcome except 200.
		spinCountryCode.setEnabled(false);
		edtPhoneNumber.setEnabled(false);
		btnPhoneAuthRequest.setEnabled(false);
		
		// Saved so nextListener can replay this call after a network error.
		STR_PhoneNumber = phoneNumber;
		STR_CountryType = CountryType;
		
		
		JSONObject 	jsonData = new JSONObject();
		
		try {
			// Only the phone number goes into the request body; CountryType is kept for retries
			// but not sent.
			jsonData.put("PhoneNumber", phoneNumber);
			Log.d("nh", "data : " + jsonData.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// POST is passed explicitly here; the confirm call uses the constructor without a method
		// argument.
		asyncAuthThread = new AsyncThread(this, getString(R.string.Function_sms_send), jsonData, asyncExecuteListener, "POST");
		asyncAuthThread.execute();
	}
	
	/**
	 * 인증번호 확인
	 * 
	 * @param phoneNumber
	 * @param authNumber
	 */
	private void ConnectConfirmData(String phoneNumber, String authNumber) {
		// Saved so nextListener2 can replay the confirmation; unlike ConnectData, no inputs are
		// disabled, so the commit button can be pressed again while a call is pending.
		STR_PhoneNumberConfirm = phoneNumber;
		STR_AuthNumberConfirm = authNumber;
		
		JSONObject 	jsonData = new JSONObject();
		
		try {
			jsonData.put("PhoneNumber", phoneNumber);
			jsonData.put("AuthNumber", authNumber);
			// 인증번호는 로그에 남기지 않음
			Log.d("nh", "data : PhoneNumber " + phoneNumber);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		asyncConfirmThread = new AsyncThread(this, getString(R.string.Function_sms_confirm), jsonData, asyncExecuteListener2);
		asyncConfirmThread.execute();
	}
	
	
	
	/**
	 * Polling loop on message 0. Messages at counts 0 through 9 each queue the next one 1000 ms
	 * later and read the captured text, so after the message at count 9 the count is 10 and the
	 * next message takes the final branch. If text appears at count 3, the count is forced to 10,
	 * then raised to 11, and the message already queued a second later parses it. If nothing
	 * appears, the final branch queues nothing and polling ends after about ten seconds.
	 */
	Handler 				mHandler 				= new Handler() {
		public void handleMessage(Message msg) {
			if(INT_SMSCount < 10) {
				// Queued before the check, so one more tick is always pending; the final branch
				// relies on that message to do the extraction.
				mHandler.sendEmptyMessageDelayed(0, 1000);
				
				/**
				 * 메시지 수신된 값이 있는지 확인..
				 */
				STR_SignNumberCatch = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_SIGN_NUMBER_CATCH_VALUE), "");
				if(!"".equals(STR_SignNumberCatch)) {
					// Forcing 10 instead of parsing here sends the next queued tick into the
					// extraction branch.
					INT_SMSCount = 10;
				}
			} else  {
				STR_SignNumberCatch = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_SIGN_NUMBER_CATCH_VALUE), "");
				Log.d("nh", INT_SMSCount + " STR_SignNumberCatch received : " + !"".equals(STR_SignNumberCatch));
				
				if(!"".equals(STR_SignNumberCatch)) {
					String 					SignNumber = "";
					try {
						// 수신 문자에서 "인증번호" 뒤 괄호 안의 값을 추출
						String [] STR_SignNumberCatch_Split_02 = STR_SignNumberCatch.split("인증번호")[1].split("^[0-9]{4}");
						// Example: if the text after the keyword is "(1234) ...", the anchored
						// split leaves it whole because it begins with "("; start is 1, end is 5,
						// and substring gives 1234.
						int start 	= STR_SignNumberCatch_Split_02[0].indexOf("(") + 1;
						int end 	= STR_SignNumberCatch_Split_02[0].indexOf(")");
						SignNumber = STR_SignNumberCatch_Split_02[0].substring(start, end);
					} catch(Exception e) {}
					
					SharedPreferences.Editor prefEdit = pref.edit();
					// Captured text is removed after one read so the next send starts with nothing
					// pending.
					prefEdit.putBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_SIGN_NUMBER_CATCH), false);
					prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_SIGN_NUMBER_CATCH_VALUE), null);
					prefEdit.commit();
					
					edtPhoneAuth.setText(SignNumber);
					INT_SMSCount = 10;
					// Drops any tick still queued so the loop ends here.
					mHandler.removeMessages(0);
				}
			}
			
			// Runs on every tick, so after either branch sets 10 the count ends at 11.
			INT_SMSCount++;
		}
	};
}
