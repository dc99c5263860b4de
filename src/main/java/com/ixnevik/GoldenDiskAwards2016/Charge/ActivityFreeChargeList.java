/*
 * Dialog-styled list of free-charge offer providers that sets up two offer SDKs on creation. A
 * four-character user code from shared preferences, or a fixed fallback, goes to IVJAPI as its
 * game id and to OffersManager as the custom user id. Point notifiers registered in onCreate are
 * removed in onDestroy, together with an app-exit call matching the launch call. Tapping the "·
 * Limei" label starts IVJAPI, whose status callback opens QdiActivity on status 1, and tapping "·
 * Youmi" opens the offer wall.
 */
package com.ixnevik.GoldenDiskAwards2016.Charge;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.listener.IVJAppidStatus;
import com.ixnevik.GoldenDiskAwards2016.Charge.AdapterChargeList.ChargeListColumn;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;

import java.util.ArrayList;

import tj.zl.op.AdManager;
import tj.zl.op.listener.Interface_ActivityListener;
import tj.zl.op.os.EarnPointsOrderList;
import tj.zl.op.os.OffersBrowserConfig;
import tj.zl.op.os.OffersManager;
import tj.zl.op.os.PointsChangeNotify;
import tj.zl.op.os.PointsEarnNotify;
import tj.zl.op.os.PointsManager;

public class ActivityFreeChargeList extends Activity {

	private static final int FRAGMENT_PAY_CAHRGE_REQUEST_CODE = 9088;
	
	private TJPlacement offerwallPlacement;
	private ListView listCustomAlert = null;
	
	private Listener listener = null;
	private NetworkError network = null;
	private CustomProgress progress = null;
	private CustomAlertDialog AlertDialog = null;
	
	private int INT_Result = 0;
	private String STR_Message = null;
	/**
	 * Read with "0" as the default when no value is stored.
	 */
	private String STR_UserInfoSeq = null;
	private String STR_OrderNumber = null;
	private String STR_SKU = null;
	private String STR_Token = null;
	private String STR_SKU_Name = null;
	private String STR_SKU_Price = null;
	private String STR_SKU_Product_ID = null;
	
	private String[] ArraySKUName = null;
	private String[] ArraySKUPrice = null;
	private String[] ArraySKUProductId = null;
	
	private ArrayList<ChargeListColumn> ArrayCharge = null;
	private AdapterChargeList adapter = null;
	
	private TJPlacement p = null;
	
	private IVJAPI ivjapi = null;
	
	private SharedPreferences pref = null;
	
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_alert_list_view);
		
		int padding_in_dp = 20;
		// 20dp in pixels, for example 60px at density 3.0; the window margin takes it as a
		// fraction of the screen width.
		int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)padding_in_dp, getResources().getDisplayMetrics());

		getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
		getWindow().getAttributes().horizontalMargin = padding_in_px / (float) getResources().getDisplayMetrics().widthPixels;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		listCustomAlert = (ListView) findViewById(R.id.listCustomAlert);
		pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
		
		STR_UserInfoSeq = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_SEQ_INFO), "0");
		String STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
		// Any stored code whose length is not 4, such as "" or "ABCDE", is replaced by the fixed
		// code; "A1B2" is kept as it is.
		if (STR_UserCode.length() != 4) {
			STR_UserCode = "BC9C";
		}
		
		// Created once here; onResume only updates its game id.
		ivjapi = new IVJAPI();
		ivjapi.setAppid(getString(R.string.limei_key));
		ivjapi.setGameid(STR_UserCode);
		
		// Permissions are requested only on API 23 and later, where runtime requests exist, with
		// request code 0.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			String[] permissions = {Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
			requestPermissions(permissions,0);
		}

		
		// Initialised with the id and secret key from resources before any OffersManager or
		// PointsManager call below.
		AdManager.getInstance(this).init(
				getString(R.string.youmi_id),
				getString(R.string.youmi_secret_key), false, true);
		// Paired with the onAppExit call in onDestroy.
		OffersManager.getInstance(this).onAppLaunch();

		//유미 계정 유저아이디 
		OffersManager.getInstance(this).setCustomUserId(STR_UserCode);

		OffersBrowserConfig.getInstance(this).setPointsLayoutVisibility(false);
		// The same listener fields are passed to the unregister calls in onDestroy, so both must
		// keep using these instances.
		PointsManager.getInstance(this).registerNotify(pointsChangeNotify);
		PointsManager.getInstance(this).registerPointsEarnNotify(pointsEarnNotify);
		OffersManager.getInstance(this).registerToWx("YOUR_WECHAT_APP_ID");
		PointsManager.getInstance(this).queryPoints();
		
		
		listener = new Listener(this);
		network = new NetworkError(this);
		progress = new CustomProgress(this);
		
		ArrayCharge = new ArrayList<ChargeListColumn>();
		// Unlike the paid list, this adapter gets the activity itself as its context.
		adapter = new AdapterChargeList(ActivityFreeChargeList.this, R.layout.spinner_dropdown_item, ArrayCharge);
		
		// Must follow adapter creation, since setContent fills ArrayCharge and notifies the
		// adapter.
		setContent();
		
		
		listCustomAlert.setAdapter(adapter);
		listCustomAlert.setOnItemClickListener(mItemClickListener);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Preferences are read again on each resume, so a user code saved after onCreate reaches
		// IVJAPI; the same four-character fallback applies.
		String STR_UserCode = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
		if (STR_UserCode.length() != 4) {
			STR_UserCode = "BC9C";
		}
		
		ivjapi.setGameid(STR_UserCode);
	}
	

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy, undoing the registrations made in onCreate.
		PointsManager.getInstance(this).unRegisterNotify(pointsChangeNotify);
		PointsManager.getInstance(this).unRegisterPointsEarnNotify(pointsEarnNotify);
		OffersManager.getInstance(this).onAppExit();
		
		super.onDestroy();
	}
	
	private void setContent() {
		
		String[] ArrayItem = getResources().getStringArray(R.array.arrays_free_charge_type);
		for (int i=0; i<ArrayItem.length; i++) {
			ArrayCharge.add(new ChargeListColumn(ArrayItem[i]));
		}
		
		// Runs before the adapter is attached to the list, so the list sees the filled data once
		// setAdapter is called.
		adapter.notifyDataSetChanged();
	}

	PointsChangeNotify pointsChangeNotify = new PointsChangeNotify() {
		
		@Override
		public void onPointBalanceChange(float pointsBalance) {
		}
	
	};

	PointsEarnNotify pointsEarnNotify = new PointsEarnNotify() {
		
		@Override
		public void onPointEarn(Context context,
				EarnPointsOrderList earnPointsOrderList) {
		}
	};

	IVJAppidStatus ivjAppidStatus = new IVJAppidStatus() {
		
		public void appidStatus(int status) {
			// Only status 1 opens QdiActivity; every other status is ignored.
			switch (status) {
			
			case 1:
				startActivity(new Intent(ActivityFreeChargeList.this, QdiActivity.class));
				break;
					
			default:
				break;
			}
			
		}
	};

	TJConnectListener mTJConnectListener = new TJConnectListener() {
		
		@Override
		public void onConnectFailure() {
			Log.d("nh", "onConnectFailure");
			// Both outcomes end the progress indicator, so it closes whether or not the connection
			// succeeds.
			progress.setEndProgress();
		}
		
		@Override
		public void onConnectSuccess() {
			Log.d("nh", "onConnectSuccess");
			progress.setEndProgress();
		}
	};

	//클릭이벤트 구현
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Labels are compared as exact text, "· " prefix included, against entries of
			// arrays_free_charge_type; any other label does nothing.
			if (adapter.getItem(position).STR_Payment_Name.equals("· Limei")) {
				// The callback passed here receives the status handled in ivjAppidStatus.
				ivjapi.init(ActivityFreeChargeList.this, ivjAppidStatus);
				
			}   else if (adapter.getItem(position).STR_Payment_Name.equals("· Youmi")) {
				OffersManager.getInstance(ActivityFreeChargeList.this).showOffersWall(new Interface_ActivityListener() {
					
					@Override
					public void onActivityDestroy(Context context) {
						
					}
				});
				}
			
		}
	};

}
