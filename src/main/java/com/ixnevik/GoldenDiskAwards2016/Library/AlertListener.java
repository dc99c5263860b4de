package com.ixnevik.GoldenDiskAwards2016.Library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivityLogin;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivityPhoneAuth;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivityWeb;

/**
 * Every factory overwrites shared static fields, and each listener reads them at click time, not
 * at creation. A listener made earlier therefore acts on whichever context, dialog and package the
 * most recent factory call stored.
 */
public class AlertListener {

	private static Context CON_This = null;
	private static String STR_Url = null;
	private static String STR_Package = null;
	private static Dialog alertDialog = null;
	
	public static OnClickListener mLinkClickListener(Context context, Dialog alert, String Url) {
		CON_This = context;
		STR_Url = Url;
		alertDialog = alert;
		
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the next screen is started, so it does not stay
				// over the new activity.
				alertDialog.dismiss();
				Intent intent = new Intent(CON_This, ActivityWeb.class);
				intent.putExtra("TypeName", "Notice");
				intent.putExtra("URL", STR_Url);
				intent.putExtra("Title", CON_This.getString(R.string.txt_custom_alert_title));
				CON_This.startActivity(intent);
			}
		};
		
		return mClickListener;
	}
	
	public static OnClickListener mMarketClickListener(Context context, Dialog alert, String Package) {
		CON_This = context;
		STR_Package = Package;
		alertDialog = alert;
		
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the store page for the package stored by the latest mMarketClickListener
				// call, then finishes the current activity.
				intent.setData(Uri.parse("market://details?id=" + STR_Package));
				CON_This.startActivity(intent);
				((Activity)CON_This).finish();
			}
		};
		
		return mClickListener;
	}
	
	/**
	 * The context must be an Activity, because the click casts it in order to finish it after
	 * opening the login screen.
	 */
	public static OnClickListener mLoginAndFinishClickListener(Context context, Dialog alert) {
		CON_This = context;
		alertDialog = alert;
		
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent = new Intent(CON_This, ActivityLogin.class);
				CON_This.startActivity(intent);
				((Activity)CON_This).finish();
			}
		};
		
		return mClickListener;
	}
	
	public static OnClickListener mLoginClickListener(Context context, Dialog alert) {
		CON_This = context;
		alertDialog = alert;
		
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent = new Intent(CON_This, ActivityLogin.class);
				CON_This.startActivity(intent);
			}
		};
		
		return mClickListener;
	}
	
	public static OnClickListener mPhoneAuthClickListener(Context context, Dialog alert) {
		CON_This = context;
		alertDialog = alert;
		
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent = new Intent(CON_This, ActivityPhoneAuth.class);
				CON_This.startActivity(intent);
			}
		};
		
		return mClickListener;
	}
	
	/**
	 * The context is stored, but this click only closes the dialog.
	 */
	public static OnClickListener mOKClickListener(Context context, Dialog alert) {
		CON_This = context;
		alertDialog = alert;
		
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		};
		
		return mClickListener;
	}

}
