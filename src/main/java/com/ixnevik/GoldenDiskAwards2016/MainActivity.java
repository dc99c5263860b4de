/*
 * Hosts the app's main screen: a five-tab bar whose tab fragments load into a shared frame, a
 * scrollable home layout with a rotating banner of award winners, and a custom action bar rebuilt
 * on every tab switch. onCreate builds the tabs and then launches the intro activity for a result.
 * Only a result code of 1002 lets the screen fill the home area, show the notice dialog and start
 * the winner rotation; any other result closes the activity. The tab-change listener restyles the
 * bar, swaps between the home layout and the tab frame, and starts or stops the rotation posted on
 * handlerTitle. Scrolling the home view or the vote list slides the tab bar out and back in, and
 * the bar's tab listener is detached while the bar is hidden.
 */
package com.ixnevik.GoldenDiskAwards2016;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnevik.GoldenDiskAwards2016.Application.GlobalApplication;
import com.ixnevik.GoldenDiskAwards2016.Charge.FragmentCharge;
import com.ixnevik.GoldenDiskAwards2016.Home.FragmentDisplayTopRank;
import com.ixnevik.GoldenDiskAwards2016.Home.FragmentHome;
import com.ixnevik.GoldenDiskAwards2016.Home.FragmentHomeBottom;
import com.ixnevik.GoldenDiskAwards2016.Interface.onScrollingListener;
import com.ixnevik.GoldenDiskAwards2016.Intro.ActivityIntro;
import com.ixnevik.GoldenDiskAwards2016.Library.AlertListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.SSLConnect;
import com.ixnevik.GoldenDiskAwards2016.News.FragmentNews;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivitySetting;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivityWeb;
import com.ixnevik.GoldenDiskAwards2016.Setting.FragmentSetting;
import com.ixnevik.GoldenDiskAwards2016.VoteList.FragmentVote;
import com.ixnevik.GoldenDiskAwards2016.VoteList.FragmentVoteList;
import com.ixnevik.GoldenDiskAwards2016.VoteList.ListYesterDayToTitle;
import com.tpmn.adsdk.publisher.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private FragmentVoteList[] fragmentVoteList = null;
	private PagerSlidingTabStrip tabSlidingStrip = null;
	private PagerAdapter adapter = null;
	private ViewPager pagerView = null;
	private CustomAlertDialog AlertDialog = null;
	private Listener listener = null;
	private LinearLayout layoutPagerView = null;
	private LinearLayout layoutHome = null;
	private FrameLayout layoutFrameView = null;
	private FrameLayout layoutFrameMainView = null;
	private FrameLayout layoutFrameBottomView = null;
	private LinearLayout layoutDiplay = null;
	private LinearLayout layoutTopRank = null;
	private TextView txtTabTitle1 = null;
	private TextView txtTabTitle2 = null;
	private TextView txtTabTitle3 = null;
	private TextView txtTabTitle4 = null;
	private TextView txtTabTitle5 = null;
	private ScrollView scrollHome = null;
	
	// 인타전광고
	private InterstitialAd mAdInter = null;

	private Drawable oldBackground = null;
	@SuppressWarnings("unused")
	private int currentColor = 0xFFFD6C68;

	private CountDownTimer mCountDown = null;

	/**
	 * Drives the winner banner rotation. Pending rotation steps are found and cancelled through
	 * hasMessages(0) and removeMessages(0), because a Runnable posted to a Handler carries a
	 * message code of 0.
	 */
	private Handler handlerTitle = new Handler();

	/**
	 * Null until the first rotation step; after that, each later step begins a fresh transaction
	 * into this field.
	 */
	private FragmentTransaction transaction = null;

	public ArrayList<ListYesterDayToTitle> Title = null;

	/**
	 * Filled by setWinnerInfo with one entry per winner, in the order the server sends them. The
	 * rotation indexes into it, so it must be non-empty before run is posted.
	 */
	public ArrayList<ArrayTopRankInfo> ArrayTopRank = null;

	public FragmentTabHost tabHost = null;

	private ImageView imgTabImage1 = null;
	private ImageView imgTabImage2 = null;
	private ImageView imgTabImage3 = null;
	private ImageView imgTabImage4 = null;
	private ImageView imgTabImage5 = null;

	private TextView txtTopRankTitle = null;

	private SharedPreferences pref = null;

	private String STR_Name = null;
	private String STR_Title = null;
	private String STR_Rolling_Title = null;
	private String STR_Rolling_SubTitle = null;

	/**
	 * Time in milliseconds of the last back press that showed the exit hint. A second press within
	 * 2000 ms of it leaves the activity.
	 */
	private long backKeyPressedTime = 0;

	/**
	 * Scroll position seen by the previous scroll callback, used to measure how far the home view
	 * moved between callbacks.
	 */
	private int INT_ScrollingY = 0;

	/**
	 * Vote type read from the intro's CurrentSeason JSON. It is passed to FragmentVote and the
	 * vote list pages, and compared with the season type array when opening results.
	 */
	private String STR_SeasonType = null;
	private boolean BOOL_IsSeason2 = false;
	private String STR_SeasonTitle = null;
	private String STR_SeasonMessage = null;

	private AsyncThread asyncCurrentSeasonThread = null;

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		SSLConnect ssl = new SSLConnect();
		ssl.postHttps(getString(R.string.Service_Address), 1000, 1000);

		tabSlidingStrip = (PagerSlidingTabStrip) findViewById(R.id.tabSlidingStrip);
		pagerView = (ViewPager) findViewById(R.id.pagerView);
		adapter = new PagerAdapter(getSupportFragmentManager());
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutPagerView = (LinearLayout) findViewById(R.id.layoutPagerView);
		layoutFrameView = (FrameLayout) findViewById(R.id.layoutFrameView);
		layoutFrameMainView = (FrameLayout) findViewById(R.id.layoutFrameMainView);
		layoutFrameBottomView = (FrameLayout) findViewById(R.id.layoutFrameBottomView);
		layoutTopRank = (LinearLayout) findViewById(R.id.layoutTopRank);
		scrollHome = (ScrollView) findViewById(R.id.scrollHome);
		txtTopRankTitle = (TextView) findViewById(R.id.txtTopRankTitle);

		// The FragmentTabHost is the bottom tab bar, and each tab uses an inflated tab_image view
		// as its indicator instead of a plain label.
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View viewTabImage1 = inflater.inflate(R.layout.tab_image, null);
		View viewTabImage2 = inflater.inflate(R.layout.tab_image, null);
		View viewTabImage3 = inflater.inflate(R.layout.tab_image, null);
		View viewTabImage4 = inflater.inflate(R.layout.tab_image, null);
		View viewTabImage5 = inflater.inflate(R.layout.tab_image, null);

		// Each indicator starts with the home-style icon selector. The tab listener and
		// tabDefaultStyleMove switch all five indicators together between the home and sub
		// selector sets.
		imgTabImage1 = (ImageView) viewTabImage1.findViewById(R.id.imgTabIcon);
		imgTabImage1.setBackgroundResource(R.drawable.selector_tab_home_1);
		imgTabImage2 = (ImageView) viewTabImage2.findViewById(R.id.imgTabIcon);
		imgTabImage2.setBackgroundResource(R.drawable.selector_tab_home_2);
		imgTabImage3 = (ImageView) viewTabImage3.findViewById(R.id.imgTabIcon);
		imgTabImage3.setBackgroundResource(R.drawable.selector_tab_home_3);
		imgTabImage4 = (ImageView) viewTabImage4.findViewById(R.id.imgTabIcon);
		imgTabImage4.setBackgroundResource(R.drawable.selector_tab_home_4);
		imgTabImage5 = (ImageView) viewTabImage5.findViewById(R.id.imgTabIcon);
		imgTabImage5.setBackgroundResource(R.drawable.selector_tab_home_5);

		txtTabTitle1 = (TextView) viewTabImage1.findViewById(R.id.txtTabTitle);
		txtTabTitle2 = (TextView) viewTabImage2.findViewById(R.id.txtTabTitle);
		txtTabTitle3 = (TextView) viewTabImage3.findViewById(R.id.txtTabTitle);
		txtTabTitle4 = (TextView) viewTabImage4.findViewById(R.id.txtTabTitle);
		txtTabTitle5 = (TextView) viewTabImage5.findViewById(R.id.txtTabTitle);

		txtTabTitle1.setText(R.string.tab_buttom_01);
		txtTabTitle2.setText(R.string.tab_buttom_02);
		txtTabTitle3.setText(R.string.tab_buttom_03);
		txtTabTitle4.setText(R.string.tab_buttom_04);
		txtTabTitle5.setText(R.string.tab_buttom_05);

		txtTabTitle1.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color));
		txtTabTitle2.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color));
		txtTabTitle3.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color));
		txtTabTitle4.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color));
		txtTabTitle5.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color));

		// Tab fragments are placed into layoutFrameMainView. The first tab's fragment is
		// FragmentEmpty, while the home content lives in layoutHome and its frames, which
		// onActivityResult fills.
		tabHost.setup(this, getSupportFragmentManager(), R.id.layoutFrameMainView);

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_tag1)).setIndicator(viewTabImage1), FragmentEmpty.class, null);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_tag2)).setIndicator(viewTabImage2), FragmentVote.class, null);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_tag3)).setIndicator(viewTabImage3), FragmentCharge.class, null);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_tag4)).setIndicator(viewTabImage4), FragmentNews.class, null);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_tag5)).setIndicator(viewTabImage5), FragmentSetting.class, null);

		// Tab tags come from string resources, and the listener parses them with Integer.parseInt,
		// so every tag must be an integer string. The listener treats tag 1 as home and tags 2 to
		// 5 as the other screens.
		tabHost.setOnTabChangedListener(mTabChangedListener);
		tabHost.getTabWidget().setStripEnabled(false);

		// The version string is cut to at most three characters before parsing. For example,
		// "4.4.2" becomes "4.4", and 4.4 > 2.3, so dividers are hidden; "9" stays "9". The exact
		// release "2.3.6" skips the check entirely.
		if (!Build.VERSION.RELEASE.equals("2.3.6")) {
			String STR_Build_Version = Build.VERSION.RELEASE.substring(0, Math.min(3, Build.VERSION.RELEASE.length()));

			if (Double.parseDouble(STR_Build_Version) > 2.3)
				tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		}

		// 구글
		Tracker tracker = ((GlobalApplication) getApplication()).getDefaultTracker();

		// The screen view is sent only when the application supplies a tracker.
		if (tracker != null) {
			tracker.setScreenName("MainActivity");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

		ArrayTopRank = new ArrayList<>();

		scrollHome.setSmoothScrollingEnabled(true);

		// The home scroll listener is registered here. The tab listener removes it on every tab
		// except home and adds it back on home.
		scrollHome.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);

		pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);

		listener = new Listener(this);

		// 인트로 액티비티 띄우기
		Intent intent = new Intent(this, ActivityIntro.class);

		// Request code 1001 launches the intro. onActivityResult checks only the result code, and
		// any result other than 1002 finishes this activity, so the main screen is used only after
		// the intro reports success.
		startActivityForResult(intent, 1001);

		if (savedInstanceState != null) {
			oldBackground = null;
		}

		// Elevation 0 removes the action bar shadow so the bar sits flush with the content below.
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setElevation(0);

	}

	@Override
	public void onStart() {
		super.onStart();

		// Analytics activity reporting is skipped when the default locale, uppercased, is exactly
		// ZH_CN (for example zh_CN). onStop applies the same test, so start and stop reports stay
		// paired.
		if (!Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
			Log.d("nh", "tracker start");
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
	public void onBackPressed() {
		// Double-press exit: a press more than 2000 ms after the stored time only records the time
		// and shows the hint. Example: a first press at 10,000 ms is stored; a press at 11,500 ms
		// (≤ 12,000) exits, while a press at 12,500 ms counts as a new first press.
		if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
			backKeyPressedTime = System.currentTimeMillis();
			showGuide();
		} else if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {

			// When auto login is off (an unset value counts as on), the stored point is reset to
			// "0" and the account and token entries are set to null before exiting. commit writes
			// synchronously, so the values are saved before the activity finishes.
			boolean autoLogin = pref.getBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_USER_LOGIN_AUTO), true);

			if (!autoLogin) {
				SharedPreferences.Editor prefEdit = pref.edit();
				prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_POINT), "0");
				prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), null);
				prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), null);
				prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO), null);
				prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), null);
				prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), null);
				prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_EXPIRES_IN), null);
				prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), null);
				prefEdit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), null);
				prefEdit.commit();
			}

			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("resultCode", Integer.toString(resultCode));

		// Only result 1002 from the intro carries the extras read here; requestCode is not
		// checked.
		if (resultCode == 1002) {
			// winner info
			String STR_WinnerInfo = data.getStringExtra("WinnerInfo");
			String STR_HeadLine = data.getStringExtra("HeadLine");
			String STR_MainMessage = data.getStringExtra("MainMessage");
			String STR_SNSLink = data.getStringExtra("SNSLink");
			String STR_CurrentSeason = data.getStringExtra("CurrentSeason");

			// IsSeason2 is matched case-insensitively against Y, so "y" and "Y" both give true. A
			// missing key or bad JSON is logged, and the season fields keep whatever they held
			// before.
			if (STR_CurrentSeason != null) {
				try {
					JSONObject jo = new JSONObject(STR_CurrentSeason);

					String STR_IsSeason2 = jo.getString("IsSeason2");
					STR_SeasonType = jo.getString("VoteType");

					BOOL_IsSeason2 = STR_IsSeason2 != null && "Y".equals(STR_IsSeason2.toUpperCase());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Order matters here: the notice dialog is shown first, then setWinnerInfo fills
			// ArrayTopRank and starts the rotation, then the home title and fragments are set and
			// tab 0 is selected.
			setNotiAlert(data.getStringExtra("NotiInfo"));

			setWinnerInfo(STR_WinnerInfo);

			setActivityTitle(getString(R.string.activity_title_home), 0, 0);
			// commitAllowingStateLoss is used because this runs from onActivityResult, where the
			// activity state may already be saved; a plain commit would then throw.
			getSupportFragmentManager().beginTransaction().replace(R.id.layoutFrameView, new FragmentHome(STR_HeadLine, STR_MainMessage)).commitAllowingStateLoss();
			getSupportFragmentManager().beginTransaction().replace(R.id.layoutFrameBottomView, new FragmentHomeBottom(STR_WinnerInfo, STR_SNSLink)).commitAllowingStateLoss();
			// Selecting index 0 fires the tab listener only if the current tab actually changes.
			// The home styling from onCreate and the title set above already match tab 0.
			tabHost.setCurrentTab(0);

		} else {
			finish();
		}
	}

	/**
	 * Shows the exit hint used by onBackPressed.
	 */
	public void showGuide() {
		Toast.makeText(this, getString(R.string.txt_back_press_message), Toast.LENGTH_SHORT).show();
	}

	// 메인액티비티 al alert 정보
	private void setNotiAlert(String jsonData) {

		// Expects the keys IsNoti, Msg, IsNoti_URL and Noti_URL; if any key is missing, getString
		// throws JSONException and no dialog is shown. Msg goes through Html.fromHtml and back to
		// a plain string, so markup is stripped before display.
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			String STR_IsNoti = jsonObject.getString("IsNoti");
			String STR_Noti_Msg = jsonObject.getString("Msg");
			String STR_IsNoti_URL = jsonObject.getString("IsNoti_URL");
			String STR_Noti_URL = jsonObject.getString("Noti_URL");

			// A dialog appears only when IsNoti is Y, in either case. IsNoti_URL then chooses
			// between the two-button version with a link action and the single OK version.
			if(STR_IsNoti.toUpperCase().equals("Y")){

				if(STR_IsNoti_URL.toUpperCase().equals("Y")){

					AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title),
							Html.fromHtml(STR_Noti_Msg).toString(),
							getString(R.string.btn_custom_alert_ok),
							getString(R.string.btn_custom_alert_cancel));
										
					// The first button runs the link listener for Noti_URL and the second runs the
					// shared OK listener; setCustomAlert lets that shared listener dismiss this
					// dialog.
					AlertDialog.setClickEventListener(AlertListener.mLinkClickListener(this, AlertDialog, STR_Noti_URL), listener.mOKClickListener);
					
					// 버튼을 클릭하면 CustomAlert 해제.
					listener.setCustomAlert(AlertDialog);
					// 커스텀 AlertList Alert << 링크 있는 벌전
					if (!AlertDialog.isShowing()) {
						AlertDialog.show();
					}
				}else{
					AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title),
							Html.fromHtml(STR_Noti_Msg).toString(),
							getString(R.string.btn_custom_alert_ok),
							listener.mOKClickListener);

					// 버튼을 클릭하면 CustomAlert 해제.
					listener.setCustomAlert(AlertDialog);
					// 커스텀 AlertList Alert << 링크 없는 벌전
					if (!AlertDialog.isShowing()) {
						AlertDialog.show();
					}
				}
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 메인액티비티 상단 우승자 title 정보
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setWinnerInfo(String jsonData) {

		try {
			// Expected shape: data.winner is an array whose entries hold AwardType, CandidateID,
			// and two fields that are themselves JSON text, CandidateInfo and UI_String, so each
			// of those is parsed a second time.
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("winner");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = (JSONObject) jsonArray.get(i);
				JSONObject jsonCandidateInfo = new JSONObject(jo.getString("CandidateInfo"));
				JSONObject jsonUIString = new JSONObject(jo.getString("UI_String"));

				String STR_AwardType = jo.getString("AwardType");

				int INT_CandidateID = jo.getInt("CandidateID");
				// These fields are overwritten on every pass, so after the loop they hold the last
				// winner's values.
				STR_Name = jsonCandidateInfo.getString("Name");
				STR_Title = jsonCandidateInfo.getString("Title");
				STR_Rolling_Title = jsonUIString.getString("String_1");
				STR_Rolling_SubTitle = jsonUIString.getString("String_2");

				// Entries are appended, not replaced. If parsing fails partway, the entries
				// already added stay in the list.
				ArrayTopRank.add(new ArrayTopRankInfo(INT_CandidateID, STR_AwardType, STR_Name, STR_Title, STR_Rolling_Title, STR_Rolling_SubTitle));

			}

			// The banner heading shows the last entry's String_1.
			txtTopRankTitle.setText(STR_Rolling_Title);

			// The rotation starts after 1000 ms only when none is pending and at least one winner
			// was read, because run reads ArrayTopRank.get(i) without a size check.
			if (!handlerTitle.hasMessages(0) && ArrayTopRank.size() > 0) {
				handlerTitle.postDelayed(run, 1000);
			}

		} catch (JSONException e) {
			Log.d("nh", "JSONException : " + e.toString());
			e.printStackTrace();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Puts one entry into the bundle before the superclass saves its state, so the saved
		// bundle is never empty.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending rotation step so run does not touch fragments after the activity is
		// destroyed.
		if (handlerTitle != null)
			handlerTitle.removeMessages(0);

		if (mAdInter != null)
			mAdInter = null;

		super.onDestroy();
	}

	/**
	 * Swaps the two views only when visible is currently GONE; otherwise gone is left as it is,
	 * which is why callers also hide layoutHome explicitly.
	 */
	private void setVisibleView(View visible, View gone) {
		if (visible.getVisibility() == View.GONE) {
			gone.setVisibility(View.GONE);
			visible.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the action bar's custom view on every call. type picks the icons, decides which
	 * option button shows (0 home, 1 default, 2 vote, 3 winner with the option area hidden, 4
	 * charge) and drives the option click; btnType picks what the left button opens. Example: the
	 * vote tab passes type 2 and btnType 1, giving a total icon that opens a vote result page and
	 * a guide button that opens the guide page.
	 */
	public void setActivityTitle(final String title, final int type, final int btnType) {

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);

		TextView txtActionbarTitle = (TextView) actionBar.findViewById(R.id.txtActionbarTitle);
		LinearLayout btnActionbarHome = (LinearLayout) actionBar.findViewById(R.id.btnActionbarHome);
		LinearLayout btnActionbarOption = (LinearLayout) actionBar.findViewById(R.id.btnActionbarOption);
		View btnActionbarHome01 = actionBar.findViewById(R.id.btnActionbarHome01);
		View btnActionbarOption01 = actionBar.findViewById(R.id.btnActionbarOption01);

		txtActionbarTitle.setText(title);

		btnActionbarHome.setVisibility(View.VISIBLE);
		btnActionbarOption.setVisibility(View.VISIBLE);

		// Setting only the custom-view flag replaces every other display option, so the default
		// title and home icon are hidden.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));

		int colorTitleText;

		// From API 23 the color is resolved against the theme; older versions use the older
		// overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			colorTitleText = getResources().getColor(R.color.title_text, getTheme());
		} else {
			colorTitleText = getResources().getColor(R.color.title_text);
		}

		if (type == 0) { // Home
			btnActionbarHome01.setBackgroundResource(R.mipmap.top_home_icon_guide);
			btnActionbarOption01.setBackgroundResource(R.mipmap.top_home_icon_setting);
			// Types 0 and 1 hide only the option icon, while its container stays visible.
			btnActionbarOption01.setVisibility(View.GONE);
			txtActionbarTitle.setTextColor(colorTitleText);
			getSupportActionBar().setBackgroundDrawable(background);
		} else if (type == 1) { // Default
			btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_guide);
			btnActionbarOption01.setBackgroundResource(R.mipmap.top_icon_setting);
			btnActionbarOption01.setVisibility(View.GONE);
			txtActionbarTitle.setTextColor(colorTitleText);
			getSupportActionBar().setBackgroundDrawable(background);
		} else if (type == 2) {
			btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_guide);
			btnActionbarOption01.setBackgroundResource(R.mipmap.top_icon_totalup);
			txtActionbarTitle.setTextColor(colorTitleText);
			getSupportActionBar().setBackgroundDrawable(background);
		} else if (type == 3) {
			btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_guide);
			btnActionbarOption01.setBackgroundResource(R.mipmap.top_icon_winner);
			btnActionbarOption.setVisibility(View.GONE);
			txtActionbarTitle.setTextColor(colorTitleText);
			getSupportActionBar().setBackgroundDrawable(background);
		} else if (type == 4) {
			btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_guide_charge);
			btnActionbarOption01.setBackgroundResource(R.mipmap.top_icon_customer_center);
			txtActionbarTitle.setTextColor(colorTitleText);
			getSupportActionBar().setBackgroundDrawable(background);
		}

		btnActionbarHome01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cases 0, 1 and 3 all open the same guide page. Case 2 swaps to the charge guide
				// icon before opening the charge guide.
				switch (btnType) {
					case 0: {
						Intent intent = new Intent(getBaseContext(), ActivityWeb.class);
						intent.putExtra("URL", getString(R.string.Webview_Guide));
						intent.putExtra("Title", getString(R.string.activity_title_guide));
						startActivity(intent);
						break;
					}
					case 1: {
						Intent intent = new Intent(getBaseContext(), ActivityWeb.class);
						intent.putExtra("URL", getString(R.string.Webview_Guide));
						intent.putExtra("Title", getString(R.string.activity_title_guide));
						startActivity(intent);

						break;
					}
					case 2: {
						btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_guide_charge);
						Intent intent = new Intent(getBaseContext(), ActivityWeb.class);
						intent.putExtra("URL", getString(R.string.Webview_charge));
						intent.putExtra("Title", getString(R.string.activity_title_guide_charge));
						startActivity(intent);
						break;
					}
					case 3: {
						Intent intent = new Intent(getBaseContext(), ActivityWeb.class);
						intent.putExtra("URL", getString(R.string.Webview_Guide));
						intent.putExtra("Title", getString(R.string.activity_title_guide));
						startActivity(intent);
						break;
					}
					case 4:
						Toast.makeText(MainActivity.this, "setting", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}

		});

		// btnType 4 hides the whole left button; other values leave it visible as set above.
		if (btnType == 3)
			btnActionbarHome.setVisibility(View.VISIBLE);
		else if (btnType == 4)
			btnActionbarHome.setVisibility(View.GONE);

		btnActionbarOption01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 2 opens the first vote result page unless STR_SeasonType equals the second
				// entry of the season type array. For example, a null season type keeps the first
				// page.
				if (type == 2) {

					String url = getString(R.string.Webview_VoteResult1);
					String title = getString(R.string.activity_title_vote_result_1);

					if(getResources().getStringArray(R.array.array_vote_tab_season_type)[1].equals(STR_SeasonType)){
						url = getString(R.string.Webview_VoteResult2);
						title = getString(R.string.activity_title_vote_result_2);
					}


					Intent intent = new Intent(getBaseContext(), ActivityWebBrowser.class);
					intent.putExtra("URL", url);
					intent.putExtra("Title", title);
					startActivity(intent);

				} else if (type == 3) {
					// WebView browser
					Intent intent = new Intent(getBaseContext(), ActivityWebBrowser.class);
					intent.putExtra("URL", getString(R.string.Webview_Winner));
					intent.putExtra("Title", getString(R.string.activity_title_winner));
					startActivity(intent);
				} else if (type == 4) {
					// WebView browser
					Intent intent = new Intent(getBaseContext(), ActivityWebBrowser.class);
					intent.putExtra("URL", getString(R.string.Webview_Customer_Center));
					intent.putExtra("Title", getString(R.string.activity_title_customer_center));
					startActivity(intent);
				} else {
					// Types 0 and 1 open the settings screen.
					Intent intent = new Intent(MainActivity.this, ActivitySetting.class);
					startActivity(intent);
				}
			}
		});

		getSupportActionBar().setCustomView(actionBar, params);

		// title 공백 없애기
		Toolbar parent = (Toolbar) (actionBar.getParent());
		// The custom view has a Toolbar parent only after setCustomView, so this step must stay
		// after that call. Zero insets let the title span the full width.
		parent.setContentInsetsAbsolute(0, 0);
	}

	/**
	 * Returns the home scroll view to the top.
	 */
	public void scrollDefault() {
		scrollHome.scrollTo(0, 0);
	}

	/**
	 * Applies the non-home styling and shows the tab frame with the news title, without changing
	 * the selected tab. It also stops the winner rotation and re-registers the tab listener, in
	 * case slideToBottom removed it.
	 */
	public void tabDefaultStyleMove() {

		layoutPagerView.setVisibility(View.GONE);

		txtTabTitle1.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color2));
		txtTabTitle2.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color2));
		txtTabTitle3.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color2));
		txtTabTitle4.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color2));
		txtTabTitle5.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color2));

		imgTabImage1.setBackgroundResource(R.drawable.selector_tab_sub_1);
		imgTabImage2.setBackgroundResource(R.drawable.selector_tab_sub_2);
		imgTabImage3.setBackgroundResource(R.drawable.selector_tab_sub_3);
		imgTabImage4.setBackgroundResource(R.drawable.selector_tab_sub_4);
		imgTabImage5.setBackgroundResource(R.drawable.selector_tab_sub_5);

		tabHost.setBackgroundResource(R.drawable.bg_repeat_tab_sub);

		if (scrollHome.getViewTreeObserver() != null)
			scrollHome.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);

		setVisibleView(layoutFrameMainView, layoutHome);
		layoutHome.setVisibility(View.GONE);
		setActivityTitle(getString(R.string.activity_title_news), 1, 3);

		tabHost.setVisibility(View.VISIBLE);

		tabHost.setOnTabChangedListener(mTabChangedListener);

		if (handlerTitle.hasMessages(0))
			handlerTitle.removeMessages(0);
	}

	TabHost.OnTabChangeListener mTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {

			// The vote pager area is hidden on every tab change.
			layoutPagerView.setVisibility(View.GONE);

			// Tag 1 gets the home look and every other tag gets the sub look, so icons, text
			// colors and the bar background always change together.
			if (Integer.parseInt(tabId) != 1) {
				txtTabTitle1.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color2));
				txtTabTitle2.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color2));
				txtTabTitle3.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color2));
				txtTabTitle4.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color2));
				txtTabTitle5.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color2));

				imgTabImage1.setBackgroundResource(R.drawable.selector_tab_sub_1);
				imgTabImage2.setBackgroundResource(R.drawable.selector_tab_sub_2);
				imgTabImage3.setBackgroundResource(R.drawable.selector_tab_sub_3);
				imgTabImage4.setBackgroundResource(R.drawable.selector_tab_sub_4);
				imgTabImage5.setBackgroundResource(R.drawable.selector_tab_sub_5);

				tabHost.setBackgroundResource(R.drawable.bg_repeat_tab_sub);

			} else { // 1
				txtTabTitle1.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color));
				txtTabTitle2.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color));
				txtTabTitle3.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color));
				txtTabTitle4.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color));
				txtTabTitle5.setTextColor(getResources().getColorStateList(R.color.selector_tab_txt_color));

				imgTabImage1.setBackgroundResource(R.drawable.selector_tab_home_1);
				imgTabImage2.setBackgroundResource(R.drawable.selector_tab_home_2);
				imgTabImage3.setBackgroundResource(R.drawable.selector_tab_home_3);
				imgTabImage4.setBackgroundResource(R.drawable.selector_tab_home_4);
				imgTabImage5.setBackgroundResource(R.drawable.selector_tab_home_5);

				tabHost.setBackgroundResource(R.drawable.bg_repeat_tab_home);
			}

			// Only tag 1 keeps the home scroll listener and the winner rotation. Tags 2 to 5
			// remove both and show the tab frame instead of the home layout.
			switch (Integer.parseInt(tabId)) {
				case 1:

					if (scrollHome.getViewTreeObserver() != null)
						scrollHome.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);

					setVisibleView(layoutHome, layoutFrameMainView);

					setActivityTitle(getString(R.string.activity_title_home), 0, 0);

					// Restarts the rotation after 1000 ms when returning home, provided none is
					// pending and winners were loaded.
					if (!handlerTitle.hasMessages(0))
						if (ArrayTopRank.size() > 0)
							handlerTitle.postDelayed(run, 1000);

					break;

				case 2:

					if (scrollHome.getViewTreeObserver() != null)
						scrollHome.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);

					// Static setters hand the season type and the vote scroll callback to
					// FragmentVote before its tab content is shown.
					FragmentVote.setSeasonType(STR_SeasonType);
					FragmentVote.setScrollingListener(ScrollingListener);

					setVisibleView(layoutFrameMainView, layoutHome);
					layoutHome.setVisibility(View.GONE);

					setActivityTitle(getString(R.string.activity_title_vote), 2, 1);

					tabHost.setVisibility(View.VISIBLE);

					if (handlerTitle.hasMessages(0))
						handlerTitle.removeMessages(0);

					break;

				case 3:

					if (scrollHome.getViewTreeObserver() != null)
						scrollHome.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);

					setVisibleView(layoutFrameMainView, layoutHome);
					layoutHome.setVisibility(View.GONE);
					setActivityTitle(getString(R.string.activity_title_charge), 4, 2);

					tabHost.setVisibility(View.VISIBLE);

					if (handlerTitle.hasMessages(0))
						handlerTitle.removeMessages(0);

					break;
				case 4:

					if (scrollHome.getViewTreeObserver() != null)
						scrollHome.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);

					setVisibleView(layoutFrameMainView, layoutHome);
					layoutHome.setVisibility(View.GONE);
					setActivityTitle(getString(R.string.activity_title_news), 3, 3);

					tabHost.setVisibility(View.VISIBLE);

					if (handlerTitle.hasMessages(0))
						handlerTitle.removeMessages(0);

					break;

				case 5:

					if (scrollHome.getViewTreeObserver() != null)
						scrollHome.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);

					setVisibleView(layoutFrameMainView, layoutHome);
					layoutHome.setVisibility(View.GONE);
					setActivityTitle(getString(R.string.activity_title_setting), 1, 4);

					tabHost.setVisibility(View.VISIBLE);

					if (handlerTitle.hasMessages(0))
						handlerTitle.removeMessages(0);

					break;
			}
		}
	};

	/**
	 * Shows one winner per run in layoutFrameDisplay2 and reschedules itself every 3000 ms. i
	 * wraps to 0 after the last index, so with three winners the order is 0, 1, 2, 0, and so on.
	 * ArrayTopRank must be non-empty when this runs.
	 */
	Runnable run = new Runnable() {
		int i = 0;

		@Override
		public void run() {

			// Only the very first step takes this branch; every later step begins a new
			// transaction in the else branch.
			if (transaction == null) {
				transaction = getSupportFragmentManager().beginTransaction();

				transaction.setCustomAnimations(R.anim.up_to_down, R.anim.down_to_up)
						.replace(R.id.layoutFrameDisplay2, new FragmentDisplayTopRank(ArrayTopRank.get(i).INT_CandidateID, ArrayTopRank.get(i).STR_Title, ArrayTopRank.get(i).STR_Name, ArrayTopRank.get(i).STR_Rolling_SubTitle))
						.commitAllowingStateLoss();

			} else {
				transaction.remove(new FragmentDisplayTopRank(ArrayTopRank.get(i).INT_CandidateID, ArrayTopRank.get(i).STR_Title, ArrayTopRank.get(i).STR_Name, ArrayTopRank.get(i).STR_Rolling_SubTitle));
				transaction = null;
				transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.up_to_down, R.anim.down_to_up)
						.replace(R.id.layoutFrameDisplay2, new FragmentDisplayTopRank(ArrayTopRank.get(i).INT_CandidateID, ArrayTopRank.get(i).STR_Title, ArrayTopRank.get(i).STR_Name, ArrayTopRank.get(i).STR_Rolling_SubTitle))
						.commitAllowingStateLoss();
			}

			if (i == ArrayTopRank.size() - 1) {
				i = 0;
			} else {
				i++;
			}

			// Dropping pending posts before reposting keeps at most one step scheduled.
			handlerTitle.removeMessages(0);
			handlerTitle.postDelayed(run, 3000);

		}
	};

	/**
	 * Supplies the vote list pages, one per entry of array_vote_tab, with page titles taken from
	 * the same array.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		private String[] TITLES = null;

		public PagerAdapter(FragmentManager fm) {
			super(fm);
			TITLES = getResources().getStringArray(R.array.array_vote_tab);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		/**
		 * Both destroyItem overloads do nothing, so pages are not removed when they leave the
		 * pager's range.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		/**
		 * Creates the page with the current season type and stores it in fragmentVoteList, which
		 * must have at least getCount() slots.
		 */
		@Override
		public Fragment getItem(int position) {
			fragmentVoteList[position] = FragmentVoteList.newInstance(position, STR_SeasonType);
			return fragmentVoteList[position];
		}
	}

	/**
	 * Slides the view down by its own height over 100 ms and marks it GONE at once. The tab
	 * listener is detached while the bar is hidden, and slideToTop restores it.
	 */
	public void slideToBottom(View view) {
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, view.getHeight());

		anim.setDuration(100);
		anim.setFillBefore(true);
		view.startAnimation(anim);
		view.setVisibility(View.GONE);

		tabHost.setOnTabChangedListener(null);
	}

	/**
	 * Mirror of slideToBottom: the view starts one height below and moves into place, then the tab
	 * listener is re-registered.
	 */
	public void slideToTop(View view) {
		TranslateAnimation anim = new TranslateAnimation(0, 0, view.getHeight(), 0);

		anim.setDuration(100);
		anim.setFillAfter(true);
		view.startAnimation(anim);
		view.setVisibility(View.VISIBLE);

		tabHost.setOnTabChangedListener(mTabChangedListener);
	}

	/**
	 * At the very top, the tab bar is always shown. Elsewhere, a move of more than 10 px from the
	 * last callback decides: going from 100 to 115 hides the bar, from 100 to 85 shows it, and
	 * from 100 to 105 does nothing but still records 105.
	 */
	ViewTreeObserver.OnScrollChangedListener mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			int mScrollY = scrollHome.getScrollY();

			if (mScrollY == 0) {
				if (tabHost.getVisibility() == View.GONE)
					slideToTop(tabHost);
			} else {

				if (INT_ScrollingY + 10 < mScrollY) {
					if (tabHost.getVisibility() == View.VISIBLE)
						slideToBottom(tabHost);
				} else if (INT_ScrollingY - 10 > mScrollY) {
					if (tabHost.getVisibility() == View.GONE)
						slideToTop(tabHost);
				}
				// The last position is not updated at 0, so the first comparison after leaving the
				// top still uses the earlier value.
				INT_ScrollingY = mScrollY;
			}
		}
	};

	// Vote 스크롤 리스너
	public onScrollingListener ScrollingListener = new onScrollingListener() {

		// Uses the same 10 px rule as the home scroll, but applies it to the per-call delta dy
		// reported by the vote list; dx is ignored.
		@Override
		public void setOnScrollingListener(int dx, int dy) {

			if (dy > 10) {
				if (tabHost.getVisibility() == View.VISIBLE)
					slideToBottom(tabHost);
			} else if (dy < -10) {
				if (tabHost.getVisibility() == View.GONE) {
					slideToTop(tabHost);
				}
			}

		}
	};

}
