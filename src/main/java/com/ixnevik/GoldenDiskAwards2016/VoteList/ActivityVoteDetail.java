/*
 * Shows one award candidate's detail screen and lets a phone-verified user spend votes on that
 * candidate. The candidate's name, title, rank and vote share come from the launching intent and
 * are drawn once in onCreate. Each onResume sends a GET to the user-info function, and
 * asyncResultData fills in the user's points and remaining votes and stores the phone-auth flag.
 * Tapping the vote area reads that flag before sending the vote POST, whose reply asyncResultData2
 * handles. Both requests share one alert-dialog field, and each has its own NetworkError whose
 * reconnect callback reruns that same request.
 */
package com.ixnevik.GoldenDiskAwards2016.VoteList;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnevik.GoldenDiskAwards2016.ActivityWebBrowser;
import com.ixnevik.GoldenDiskAwards2016.Application.GlobalApplication;
import com.ixnevik.GoldenDiskAwards2016.BaseActivity;
import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AlertListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivityWeb;
import com.tpmn.adsdk.publisher.BannerAdView;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVoteDetail extends BaseActivity {
	private ImageView imgVoteUseDetailContents = null;

	private TextView txtVoteUseDetailName = null;
	private TextView txtVoteUseDetailTitle = null;
	private TextView txtVoteUseDetailRangk = null;
	private TextView txtVoteUseDetailVoteCount = null;
	private TextView txtVoteUseDetailDayUseCount = null;
	private TextView txtVoteUseDetailVotePercent = null;
	private TextView txtVoteUseRewardsContents = null;

	private LinearLayout layoutVoteUseDetail = null;

	private BannerAdView tpmnAdview=null;

	private Listener listener = null;
	private CustomProgress progress = null;
	private CustomAlertDialog AlertDialog = null;
	private AsyncThread asyncMeThread = null;
	private AsyncThread asyncVoteUseThread = null;
	private NetworkError networkMeError = null;
	private NetworkError networkVoteUseError = null;

	private int INT_Rank = 0;
	private int INT_CandidateID = 0;
	/**
	 * Selects the wording for rank and percent: 0 uses the "today" strings, any other value the
	 * "total" strings.
	 */
	private int INT_PageType = 0;

	private String STR_Message = null;
	private String STR_Address = null;
	private String STR_AwardType = null;
	private String STR_Name = null;
	private String STR_Title = null;
	private String STR_VotePercent = null;
	private String STR_UserInfoSeq = null;
	private String STR_UserPoint = null;
	private String STR_DayVoteCount = null;
	private String STR_Rank = null;
	private String STR_UserRank = null;
	private String STR_TransVotePercent = null;

	private boolean BOOL_Duplite_Dialog = false;

	private SharedPreferences pref = null;

	/**
	 * Handles the banner button and the vote area; the banner opens the in-app browser on the home
	 * page.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btnBanner:
					Intent intent = new Intent(getBaseContext(), ActivityWebBrowser.class);
					intent.putExtra("URL", getString(R.string.Webview_Home));
					intent.putExtra("Title", getString(R.string.activity_title_home));
					startActivity(intent);
					break;
				case R.id.layoutVoteUseDetail:
					// IsPhoneNumber_Auth stays null until a user-info reply succeeds, so a tap
					// before then shows the phone-auth prompt instead of voting.
					if(IsPhoneNumber_Auth != null && IsPhoneNumber_Auth.equals("Y")) {
						ConnectVoteUseData(INT_CandidateID, STR_SeasonType);
					} else {
						AlertDialog = new CustomAlertDialog(ActivityVoteDetail.this, getString(R.string.txt_custom_alert_title),
								getString(R.string.txt_custom_alert_phone_auth), getString(R.string.btn_custom_alert_ok),
								getString(R.string.btn_custom_alert_cancel));
						AlertDialog.setClickEventListener(AlertListener.mPhoneAuthClickListener(ActivityVoteDetail.this, AlertDialog),
								AlertListener.mOKClickListener(ActivityVoteDetail.this, AlertDialog));
						if (!AlertDialog.isShowing())
							AlertDialog.show();
					}


					break;
			}
		}
	};

	/**
	 * Bound to the "continue" button of the vote-success dialog; it closes that dialog, then sends
	 * another vote for the same candidate and season.
	 */
	View.OnClickListener ReVoteUseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// AlertDialog here is the success dialog, because asyncResultData2 assigns it just
			// before wiring this listener.
			AlertDialog.dismiss();
			ConnectVoteUseData(INT_CandidateID, STR_SeasonType);
		}
	};

	/**
	 * Reconnect callback for networkMeError, which reruns the user-info request.
	 */
	onNextDefinitionListener nextListener = new onNextDefinitionListener() {
		@Override
		public void setReconnectNextListener() {
			ConnectData();
		}
	};

	/**
	 * Reconnect callback for networkVoteUseError, which resends the vote with the current
	 * candidate id and season.
	 */
	onNextDefinitionListener nextListener2 = new onNextDefinitionListener() {
		@Override
		public void setReconnectNextListener() {
			ConnectVoteUseData(INT_CandidateID, STR_SeasonType);
		}
	};

	/**
	 * Called by asyncMeThread when its request finishes, which routes the reply to
	 * asyncResultData.
	 */
	onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener() {
		@Override
		public void setOnAsyncExecuteListener() {
			asyncResultData();
		}
	};

	/**
	 * Called by asyncVoteUseThread when the vote request finishes, which routes the reply to
	 * asyncResultData2.
	 */
	onAsyncExecuteListener asyncExecuteListener2 = new onAsyncExecuteListener() {
		@Override
		public void setOnAsyncExecuteListener() {
			asyncResultData2();
		}
	};

	private String STR_SubTitle;
	private TextView txtSeasonTitle;

	/**
	 * Sent to the server as the vote's VoteType field.
	 */
	private String STR_SeasonType;
	/**
	 * Set from the user-info reply's IsPhoneAuth value; only "Y" lets a tap on the vote area send
	 * a vote.
	 */
	private String IsPhoneNumber_Auth = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_detail);

		imgVoteUseDetailContents = (ImageView) findViewById(R.id.imgVoteUseDetailContents);
		txtSeasonTitle = (TextView) findViewById(R.id.txtSeasonTitle);
		txtVoteUseDetailName= (TextView) findViewById(R.id.txtVoteUseDetailName);
		txtVoteUseDetailTitle = (TextView) findViewById(R.id.txtVoteUseDetailTitle);
		txtVoteUseDetailRangk = (TextView) findViewById(R.id.txtVoteUseDetailRangk);
		txtVoteUseDetailVotePercent = (TextView) findViewById(R.id.txtVoteUseDetailVotePercent);
		txtVoteUseDetailVoteCount = (TextView) findViewById(R.id.txtVoteUseDetailVoteCount);
		txtVoteUseDetailDayUseCount = (TextView) findViewById(R.id.txtVoteUseDetailDayUseCount);
		txtVoteUseRewardsContents = (TextView) findViewById(R.id.txtVoteUseRewardsContents);
		View btnBanner = findViewById(R.id.btnBanner);
		layoutVoteUseDetail = (LinearLayout) findViewById(R.id.layoutVoteUseDetail);

		pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Activity.MODE_PRIVATE);
		STR_Address = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_CONNECT_ADDRESS), "");
		STR_UserInfoSeq = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_SEQ_INFO), "");

		// The tracker may be null, and then no screen-view hit is sent.
		Tracker t = ((GlobalApplication) getApplication()).getDefaultTracker();
		if (t != null) {
			t.setScreenName("ActivityVoteDetail");
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}

		listener = new Listener(this);
		progress = new CustomProgress(this);
		networkMeError = new NetworkError(this);
		networkVoteUseError = new NetworkError(this);
		networkMeError.setNextReconnectListener(nextListener);
		networkVoteUseError.setNextReconnectListener(nextListener2);

		// A missing CandidateID or Rank extra reads as 0, and a missing Rank then shows as "0th"
		// in the English format.
		INT_CandidateID = getIntent().getIntExtra("CandidateID", 0);
		STR_AwardType = getIntent().getStringExtra("AwardType");
		STR_Name = getIntent().getStringExtra("Name");
		STR_Title = getIntent().getStringExtra("Title");
		STR_VotePercent = getIntent().getStringExtra("VotePercent");
		INT_Rank = getIntent().getIntExtra("Rank", 0);
		INT_PageType = getIntent().getIntExtra("PageType", 0);
		STR_SeasonType = getIntent().getStringExtra("SeasonType");

		if(STR_SeasonType != null && "s1".equals(STR_SeasonType)) {}

		// If AwardType is missing or matches no key, the index stays 0 and the first subtitle is
		// used. The subtitle array must list its entries in the same order as the key array.
		int awardTypeIndex=0;
		String[] awardTypeKeys = getResources().getStringArray(R.array.array_vote_tab_key);
		for(int i=0; i<awardTypeKeys.length; i++){
			if(awardTypeKeys[i].equals(STR_AwardType)){
				awardTypeIndex=i;
				break;
			}
		}

		STR_SubTitle = getResources().getStringArray(R.array.array_vote_detail_sub_title)[awardTypeIndex];


		// Must run after PageType is read from the intent, because INT_PageType picks between the
		// today and total wording.
		setTextRankAndPercent(INT_Rank, STR_VotePercent);

		txtSeasonTitle.setText(STR_SubTitle);
		txtVoteUseDetailName.setText(STR_Name);
		txtVoteUseDetailTitle.setText(STR_Title);

		// Thumbnail is looked up by candidate id, falling back to the default image
		try {
			// For candidate 15, this looks up a drawable named thum_15; getIdentifier returns 0
			// when no such resource exists.
			int thumbResource = getResources().getIdentifier("@drawable/thum_" + INT_CandidateID, "drawable", getPackageName());
			if (thumbResource == 0) {
				imgVoteUseDetailContents.setBackgroundResource(R.mipmap.default_thumbnail);
			} else {
				imgVoteUseDetailContents.setBackgroundResource(thumbResource);
			}
		}catch (Exception e){
			imgVoteUseDetailContents.setBackgroundResource(R.mipmap.default_thumbnail);
		}

		layoutVoteUseDetail.setOnClickListener(mClickListener);
		btnBanner.setOnClickListener(mClickListener);

		setActivityTitle(getString(R.string.activity_title_vote));
	}

	/**
	 * Replaces the support action bar content with a custom view that holds a centered title, a
	 * back button that finishes this screen and a guide button.
	 */
	public void setActivityTitle(String titleName) {
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);

		TextView txtActionbarTitle = (TextView) actionBar.findViewById(R.id.txtActionbarTitle);
		LinearLayout btnActionbarHome = (LinearLayout) actionBar.findViewById(R.id.btnActionbarHome);
		LinearLayout btnActionbarOption = (LinearLayout) actionBar.findViewById(R.id.btnActionbarOption);

		View btnActionbarHome01 = actionBar.findViewById(R.id.btnActionbarHome01);
		View btnActionbarOption01 = actionBar.findViewById(R.id.btnActionbarOption01);

		txtActionbarTitle.setText(titleName);
		btnActionbarHome.setVisibility(View.VISIBLE);
		btnActionbarOption.setVisibility(View.VISIBLE);
		// DISPLAY_SHOW_CUSTOM alone hides the default title and home views, so only the inflated
		// layout shows.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		int mColorJgafTitle = 0;
		// The getColor overload that takes a theme exists from API 23 (M), so older devices use
		// the one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mColorJgafTitle = getResources().getColor(R.color.title_text, getTheme());
		} else {
			mColorJgafTitle = getResources().getColor(R.color.title_text);
		}
		btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);
		btnActionbarOption01.setBackgroundResource(R.mipmap.top_icon_guide);
		txtActionbarTitle.setTextColor(mColorJgafTitle);

		Drawable jgafActionBarBackground = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_top_sub));
		getSupportActionBar().setBackgroundDrawable(jgafActionBarBackground);

		btnActionbarHome01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityVoteDetail.this.finish();
			}
		});
		btnActionbarOption01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent popup = new Intent(ActivityVoteDetail.this, ActivityWeb.class);
				popup.putExtra("URL", getString(R.string.Webview_Guide));
				popup.putExtra("Title", getString(R.string.activity_title_guide));
				startActivity(popup);
			}
		});

		getSupportActionBar().setCustomView(actionBar, params);
		// The custom view's parent is the support Toolbar only after setCustomView, so this cast
		// must come after it; zero insets let the view span the full width.
		Toolbar parentView = (Toolbar) actionBar.getParent();
		parentView.setContentInsetsAbsolute(0, 0);
	}

	/**
	 * Stores the rank and percent, builds both labels from format strings chosen by page type and
	 * language, and renders them as HTML.
	 */
	public void setTextRankAndPercent(int rank, String votePercent) {
		INT_Rank = rank;
		STR_VotePercent = votePercent;

		if (INT_PageType == 0) {
			// Korean is detected from the app's language setting, while simplified Chinese is
			// detected from the device locale, whose toString is zh_CN.
			if (Language.getLanguage(this).toUpperCase().equals("KO") || Language.getLanguage(this).toUpperCase().equals("KO_KR")) {
				STR_Rank = getString(R.string.txt_vote_today_current_rank, String.valueOf(INT_Rank));
				STR_TransVotePercent = getString(R.string.txt_vote_today_current_votepercent, STR_VotePercent);
			} else if (Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
				STR_Rank = getString(R.string.txt_vote_today_current_rank, String.valueOf(INT_Rank));
				STR_TransVotePercent = getString(R.string.txt_vote_today_current_votepercent, STR_VotePercent);
			} else {
				// Outside Korean and simplified Chinese, an English ordinal suffix is appended by
				// the last digit: 1, 21 and 31 get st, 2 and 22 nd, 3 and 23 rd; 11 to 13 get th.
				switch (INT_Rank % 100 / 10 == 1 ? 0 : INT_Rank % 10) {
					case 1: STR_Rank = getString(R.string.txt_vote_today_current_rank, String.valueOf(INT_Rank)) + "st"; break;
					case 2: STR_Rank = getString(R.string.txt_vote_today_current_rank, String.valueOf(INT_Rank)) + "nd"; break;
					case 3: STR_Rank = getString(R.string.txt_vote_today_current_rank, String.valueOf(INT_Rank)) + "rd"; break;
					default: STR_Rank = getString(R.string.txt_vote_today_current_rank, String.valueOf(INT_Rank)) + "th"; break;
				}
			}
			// In all three language branches the percent label comes from the same format string;
			// only the rank gets a suffix.
			STR_TransVotePercent = getString(R.string.txt_vote_today_current_votepercent, STR_VotePercent);
		} else {
			if (Language.getLanguage(this).toUpperCase().equals("KO") || Language.getLanguage(this).toUpperCase().equals("KO_KR")) {
				STR_Rank = getString(R.string.txt_vote_total_current_rank, String.valueOf(INT_Rank));
				STR_TransVotePercent = getString(R.string.txt_vote_total_current_votepercent, STR_VotePercent);
			} else if (Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
				STR_Rank = getString(R.string.txt_vote_total_current_rank, String.valueOf(INT_Rank));
				STR_TransVotePercent = getString(R.string.txt_vote_total_current_votepercent, STR_VotePercent);
			} else {
				// Same rule as the today branch: 112 gives 112%100=12 and 12/10=1, so "th"; 102
				// gives 0 tens and last digit 2, so "nd".
				switch (INT_Rank % 100 / 10 == 1 ? 0 : INT_Rank % 10) {
					case 1: STR_Rank = getString(R.string.txt_vote_total_current_rank, String.valueOf(INT_Rank)) + "st"; break;
					case 2: STR_Rank = getString(R.string.txt_vote_total_current_rank, String.valueOf(INT_Rank)) + "nd"; break;
					case 3: STR_Rank = getString(R.string.txt_vote_total_current_rank, String.valueOf(INT_Rank)) + "rd"; break;
					default: STR_Rank = getString(R.string.txt_vote_total_current_rank, String.valueOf(INT_Rank)) + "th"; break;
				}
			}
			STR_TransVotePercent = getString(R.string.txt_vote_total_current_votepercent, STR_VotePercent);
		}
		// Html.fromHtml turns any markup in the formatted strings into styled text.
		txtVoteUseDetailRangk.setText(Html.fromHtml(STR_Rank));
		txtVoteUseDetailVotePercent.setText(Html.fromHtml(STR_TransVotePercent));
	}

	@Override
	public void onStart() {
		super.onStart();

		// Analytics start and stop are both skipped under the zh_CN locale, and use the same test
		// so that the two calls pair up.
		if (!Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (!Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on first display and again each time the screen comes back to the front, so points
		// and remaining votes are refreshed each time.
		ConnectData();
	}

	private void ConnectData() {
		JSONObject jsonData = new JSONObject();
		// The user-info request is a GET with an empty JSON body; its reply is read from
		// asyncMeThread in asyncResultData.
		asyncMeThread = new AsyncThread(ActivityVoteDetail.this, getString(R.string.Function_me), jsonData, asyncExecuteListener, "GET");
		asyncMeThread.execute();
	}

	/**
	 * Sends a vote with a body such as {"CandidateID":15,"VoteType":"s1"}. The field
	 * asyncVoteUseThread is replaced on each call, so the handler reads the latest request.
	 */
	private void ConnectVoteUseData(int CandidateID, String SeasonType) {
		JSONObject jsonData = new JSONObject();
		getResources().getStringArray(R.array.array_vote_tab_order);

		Log.d("nh", "CandidateID : " + CandidateID + ", SeasonType : " + SeasonType);

		try {
			jsonData.put("CandidateID", CandidateID);
			jsonData.put("VoteType", SeasonType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The reply arrives through asyncExecuteListener2, which calls asyncResultData2.
		asyncVoteUseThread = new AsyncThread(ActivityVoteDetail.this, getString(R.string.Function_vote), jsonData,
				asyncExecuteListener2, "POST");
		asyncVoteUseThread.execute();
	}

	private void asyncResultData() {
		// The reply is expected as {"ResponseCode": int, "Data": object}. Data is read before the
		// code is checked, so a reply without it fails to the catch block.
		if (asyncMeThread != null) {
			int INT_ResponseCode = 0;
			String Point,CountryType, ExternalType, Role, UserCode, PhoneNumber, RemainVoteCount, MaxiumVoteCount,
					Mail, ExternalID;

			Log.d("nh", "asyncResultData jsonObject : " + asyncMeThread.getThreadData());

			try {
				JSONObject jsonObject = new JSONObject(asyncMeThread.getThreadData());
				INT_ResponseCode = jsonObject.getInt("ResponseCode");
				JSONObject jsonData = jsonObject.getJSONObject("Data");

				// Every field listed below must be present, because a missing one throws
				// JSONException and takes the network-error path.
				if (INT_ResponseCode == HttpURLConnection.HTTP_OK) {
					Point = jsonData.getString("Point");
					CountryType = jsonData.getString("CountryType");
					ExternalType = jsonData.getString("ExternalType");
					Role = jsonData.getString("Role");
					UserCode = jsonData.getString("UserCode");
					// Stored in a field so the vote-area click handler can check it later.
					IsPhoneNumber_Auth = jsonData.getString("IsPhoneAuth");
					RemainVoteCount = jsonData.getString("RemainVoteCount");
					MaxiumVoteCount = jsonData.getString("MaxiumVoteCount");
					PhoneNumber = jsonData.getString("PhoneNumber");
					Mail = jsonData.getString("Mail");
					ExternalID = jsonData.getString("ExternalID");


					txtVoteUseDetailVoteCount.setText(Html.fromHtml(getString(R.string.txt_my_point, Point)));
					txtVoteUseDetailDayUseCount.setText(Html.fromHtml(getString(R.string.txt_my_vote_count, RemainVoteCount)));
				} else if (INT_ResponseCode == -1) {
					networkMeError.setNetworkErrorCode(INT_ResponseCode);
				} else if (INT_ResponseCode == 401) {
					String message = jsonData.getString("message");

					AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(),
							getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
					AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(this, AlertDialog),
							AlertListener.mOKClickListener(this, AlertDialog));
					if (!AlertDialog.isShowing())
						AlertDialog.show();
				} else {
					// Data must contain both code and message here; message is read even when code
					// -500 replaces it with a fixed localized text.
					int code = jsonData.getInt("code");
					String message = jsonData.getString("message");

					if (code == -500) {
						AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2),
								getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
						listener.setCustomAlert(AlertDialog);
						if (!AlertDialog.isShowing())
							AlertDialog.show();
					} else {
						// Html.fromHtml(...).toString() removes tags from the server message and
						// leaves plain text in the dialog.
						AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
						listener.setCustomAlert(AlertDialog);
						if (!AlertDialog.isShowing())
							AlertDialog.show();
					}
				}
			} catch (JSONException e) {
				// Malformed or incomplete JSON is handled as a network failure with code -1, so
				// networkMeError handles it.
				Log.d("nh", "JSONException : " + e.toString());
				networkMeError.setNetworkErrorCode(-1);
			}
		}
	}

	private void asyncResultData2() {
		// Same reply envelope as asyncResultData, but on success Data holds a message and a nested
		// data payload.
		if (asyncVoteUseThread != null) {
			int INT_ResponseCode = 0;
			String message, data, Point, RemainVoteCount;	// 1. Point, 2. RemainVoteCount

			Log.d("nh", "asyncResultData jsonObject : " + asyncVoteUseThread.getThreadData());

			try {
				JSONObject jsonObject = new JSONObject(asyncVoteUseThread.getThreadData());
				INT_ResponseCode = jsonObject.getInt("ResponseCode");
				JSONObject jsonData = jsonObject.getJSONObject("Data");

				if (INT_ResponseCode == HttpURLConnection.HTTP_OK) {
					message = jsonData.getString("message");
					data = jsonData.getString("data");

					// The data field holds JSON of its own, for example
					// {"Point":"120","RemainVoteCount":"4"}, and is parsed again to read the
					// updated counts.
					JSONObject jsonPoins = new JSONObject(data);

					Point = jsonPoins.getString("Point");
					RemainVoteCount = jsonPoins.getString("RemainVoteCount");

					// The success dialog shows the server message as received. Its first button
					// votes again through ReVoteUseClickListener, and its second closes it through
					// listener.mOKClickListener.
					AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), message,
							getString(R.string.btn_vote_use_continue), getString(R.string.btn_custom_alert_cancel),
							ReVoteUseClickListener, listener.mOKClickListener);
					listener.setCustomAlert(AlertDialog);
					if (!AlertDialog.isShowing())
						AlertDialog.show();

					// The labels are updated from the vote reply itself, without waiting for the
					// user-info request on the next onResume.
					txtVoteUseDetailVoteCount.setText(Html.fromHtml(getString(R.string.txt_my_point, Point)));
					txtVoteUseDetailDayUseCount.setText(Html.fromHtml(getString(R.string.txt_my_vote_count, RemainVoteCount)));
				} else if (INT_ResponseCode == -1) {
					networkVoteUseError.setNetworkErrorCode(INT_ResponseCode);
				} else if (INT_ResponseCode == 401) {
					message = jsonData.getString("message");

					AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(),
							getString(R.string.btn_custom_alert_ok), getString(R.string.btn_custom_alert_cancel));
					AlertDialog.setClickEventListener(AlertListener.mLoginClickListener(this, AlertDialog),
							AlertListener.mOKClickListener(this, AlertDialog));
					if (!AlertDialog.isShowing())
						AlertDialog.show();
				} else {
					// Same handling as the user-info error path: code -500 shows the fixed
					// exception text, and any other code shows the server message as plain text.
					int code = jsonData.getInt("code");
					message = jsonData.getString("message");

					if (code == -500) {
						AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2),
								getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
						listener.setCustomAlert(AlertDialog);
						if (!AlertDialog.isShowing())
							AlertDialog.show();
					} else {
						AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), listener.mOKClickListener);
						listener.setCustomAlert(AlertDialog);
						if (!AlertDialog.isShowing())
							AlertDialog.show();
					}
				}
			} catch (JSONException e) {
				// A reply that fails to parse, including the nested data payload, is passed to
				// networkVoteUseError as code -1.
				Log.d("nh", "JSONException : " + e.toString());
				networkVoteUseError.setNetworkErrorCode(-1);
			}
		}
	}
}
