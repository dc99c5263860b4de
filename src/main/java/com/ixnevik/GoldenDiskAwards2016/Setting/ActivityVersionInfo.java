/*
 * Shows the installed app version next to the version the server reports, and offers a store
 * upgrade when they differ. onCreate builds a custom action bar and starts the config GET request.
 * It also sets up a NetworkError whose reconnect callback re-runs ConnectData. The AsyncThread
 * completion callback leads into asyncResultData. A successful response fills Version, Message and
 * Package, which the update button's handler later reads to choose between an up-to-date notice
 * and an upgrade dialog.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.widget.Button;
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

public class ActivityVersionInfo extends BaseActivity {

	private TextView txtVersionLocal = null;
	private TextView txtVersionServer = null;
	private Button btnVersionUpdate = null;

	private CustomAlertDialog AlertDialog = null;
	private AsyncThread asyncVersionThread = null;
	private NetworkError networkVersion = null;

	/**
	 * Server-side version, upgrade text and store package name; they stay null until a response
	 * with code 200 has been parsed.
	 */
	private String Version = null;
	private String Message = null;
	private String Package = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_info);

		txtVersionLocal = (TextView) findViewById(R.id.txtVersionLocal);
		txtVersionServer = (TextView) findViewById(R.id.txtVersionServer);
		btnVersionUpdate = (Button) findViewById(R.id.btnVersionUpdate);

		setActivityTitle(getString(R.string.activity_title_version_info));

		ConnectData();

		networkVersion = new NetworkError(ActivityVersionInfo.this);
		networkVersion.setNextReconnectListener(nextListener);

		btnVersionUpdate.setOnClickListener(mClickListener);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnVersionUpdate:
					// Nothing to compare until a config reply has been read.
					if(Message == null) {
						break;
					}
					// Uses exact string equality, not ordering: "1.2.0" against "1.2.1" differs
					// and shows the upgrade dialog, and so would a server version lower than the
					// installed one.
					if(getAppVersion().equals(Version)) {
						AlertDialog = new CustomAlertDialog(ActivityVersionInfo.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_current_version), getString(R.string.btn_custom_alert_ok));
						AlertDialog.setClickEventListener(AlertListener.mOKClickListener(ActivityVersionInfo.this, AlertDialog));
						if (!AlertDialog.isShowing()) {
							AlertDialog.show();
						}
					} else {
						// Two-button dialog: the first button gets the market listener with
						// Package, and the second gets the same OK listener the single-button
						// dialogs use.
						AlertDialog = new CustomAlertDialog(ActivityVersionInfo.this, getString(R.string.txt_custom_alert_title), Html.fromHtml(Message).toString(), getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
						AlertDialog.setClickEventListener(AlertListener.mMarketClickListener(ActivityVersionInfo.this, AlertDialog, Package), AlertListener.mOKClickListener(ActivityVersionInfo.this, AlertDialog));
						if (!AlertDialog.isShowing()) {
							AlertDialog.show();
						}
					}
					break;
			}
		}
	};

	public void setActivityTitle(String title) {
		// Centred, full-width layout params for the custom title view.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);

		TextView txtActionbarTitle = (TextView) actionBar.findViewById(R.id.txtActionbarTitle);
		LinearLayout btnActionbarHome = (LinearLayout) actionBar.findViewById(R.id.btnActionbarHome);
		View btnActionbarHome01 = actionBar.findViewById(R.id.btnActionbarHome01);

		txtActionbarTitle.setText(title);

		btnActionbarHome.setVisibility(View.VISIBLE);

		int colorTitleText;
		// The theme-aware getColor overload exists only from API 23, so older devices use the
		// single-argument form.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			colorTitleText = getResources().getColor(R.color.title_text,this.getTheme());
		} else {
			colorTitleText = getResources().getColor(R.color.title_text);
		}

		btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);

		// Only the custom view is shown, which hides the default title and home elements.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		txtActionbarTitle.setTextColor(colorTitleText);

		BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
		getSupportActionBar().setBackgroundDrawable(background);

		getSupportActionBar().setCustomView(actionBar, params);

		// The custom view has a Toolbar parent only after setCustomView, so this lookup must
		// follow it. Zeroing the content insets lets the title bar span the full width without the
		// default start gap.
		Toolbar parent = (Toolbar) actionBar.getParent();
		parent.setContentInsetsAbsolute(0,0);

		// The back icon closes the screen.
		btnActionbarHome01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Returns the installed versionName, or null when the package lookup fails, because the
	 * exception is ignored.
	 */
	public String getAppVersion() {
		PackageInfo packageInfo = null;

		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return packageInfo != null ? packageInfo.versionName : null;
	}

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
		// Empty request body; the config function is selected by its name alone.
		JSONObject jsonData = new JSONObject();
		asyncVersionThread = new AsyncThread(ActivityVersionInfo.this, getString(R.string.Function_config), jsonData, asyncExecuteListener, "GET");
		asyncVersionThread.execute();
	}

	private void asyncResultData() {
		if(asyncVersionThread != null) {
			Log.d("nh", "asyncResultData jsonObject : " + asyncVersionThread.getThreadData());

			try {
				JSONObject jsonObject = new JSONObject(asyncVersionThread.getThreadData());

				int INT_ResponseCode = jsonObject.getInt("ResponseCode");
				// Data is required before the code is checked, so a response lacking it, even one
				// with code -1, goes to the JSONException branch instead.
				JSONObject jsonData = jsonObject.getJSONObject("Data");

				if(INT_ResponseCode == 200) {
					// Each value is nested one level down, e.g. Data.Version.Version_Android. A
					// missing key throws and is reported as a -1 failure below.
					Version = jsonData.getJSONObject("Version").getString("Version_Android");
					Message = jsonData.getJSONObject("UpgradeMessage").getString("UpgradeMessage_Android");
					Package = jsonData.getJSONObject("PackageName").getString("PackageName_Android");

					// Both string resources are format strings, filled with the local and the
					// server version.
					txtVersionLocal.setText(getString(R.string.txt_versoin_local, getAppVersion()));
					txtVersionServer.setText(getString(R.string.txt_versoin_server, Version));

				} else if(INT_ResponseCode == -1) {
					networkVersion.setNetworkErrorCode(INT_ResponseCode);
				} else {
					int code = jsonData.getInt("code");
					String message = jsonData.getString("message");

					// -500 uses the local generic error text; other codes show the server message
					// with HTML reduced to plain text.
					if(code == -500) {
						AlertDialog = new CustomAlertDialog(ActivityVersionInfo.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok));
						AlertDialog.setClickEventListener(AlertListener.mOKClickListener(ActivityVersionInfo.this, AlertDialog));
						if(!AlertDialog.isShowing()) {
							AlertDialog.show();
						}

					} else {
						AlertDialog = new CustomAlertDialog(ActivityVersionInfo.this, getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok));
						AlertDialog.setClickEventListener(AlertListener.mOKClickListener(ActivityVersionInfo.this, AlertDialog));
						if(!AlertDialog.isShowing()) {
							AlertDialog.show();
						}
					}
				}
			} catch(JSONException e) {
				Log.d("nh", "JSONException : " + e.toString());
				// Parse failures are reported through the same -1 path as a network failure.
				networkVersion.setNetworkErrorCode(-1);
			}
		}
	}
}
