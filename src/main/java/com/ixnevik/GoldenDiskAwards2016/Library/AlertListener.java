/*
 * Builds click listeners for custom alert buttons: each factory captures the context, dialog and
 * any link or package, and the returned listener first dismisses that dialog and then opens a
 * screen, opens a store page, or does nothing more. The web, login and phone-auth variants launch
 * an activity from the captured context, while the market and login-and-finish variants also cast
 * that context to Activity and finish it, so those two need an Activity context.
 */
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
 * Each listener acts on the context, dialog and link or package given to the factory call that
 * made it.
 */
public class AlertListener {

	/**
	 * The web screen receives three extras: the fixed type name "Notice", the given URL, and the
	 * alert title string resource as its title.
	 */
	public static OnClickListener mLinkClickListener(final Context context, final Dialog alert, final String Url) {
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				Intent intent = new Intent(context, ActivityWeb.class);
				intent.putExtra("TypeName", "Notice");
				intent.putExtra("URL", Url);
				intent.putExtra("Title", context.getString(R.string.txt_custom_alert_title));
				context.startActivity(intent);
			}
		};
		
		return mClickListener;
	}
	
	public static OnClickListener mMarketClickListener(final Context context, final Dialog alert, final String Package) {
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the store page for the given package, then finishes the current activity.
				intent.setData(Uri.parse("market://details?id=" + Package));
				// If no installed app handles the market scheme, startActivity throws
				// ActivityNotFoundException and finish is not reached.
				context.startActivity(intent);
				((Activity)context).finish();
			}
		};
		
		return mClickListener;
	}
	
	/**
	 * Unlike mLoginClickListener, this finishes the current activity after starting login, so
	 * going back from login does not return to it.
	 */
	public static OnClickListener mLoginAndFinishClickListener(final Context context, final Dialog alert) {
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				Intent intent = new Intent(context, ActivityLogin.class);
				context.startActivity(intent);
				((Activity)context).finish();
			}
		};
		
		return mClickListener;
	}
	
	public static OnClickListener mLoginClickListener(final Context context, final Dialog alert) {
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				Intent intent = new Intent(context, ActivityLogin.class);
				context.startActivity(intent);
			}
		};
		
		return mClickListener;
	}
	
	public static OnClickListener mPhoneAuthClickListener(final Context context, final Dialog alert) {
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				Intent intent = new Intent(context, ActivityPhoneAuth.class);
				context.startActivity(intent);
			}
		};
		
		return mClickListener;
	}
	
	/**
	 * The context is not used; this click only closes the dialog.
	 */
	public static OnClickListener mOKClickListener(final Context context, final Dialog alert) {
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		};
		
		return mClickListener;
	}

}
