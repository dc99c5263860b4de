/*
 * Builds the home tab: a notice bar and a main title and message, each parsed from a JSON string
 * in the fragment arguments, plus a bottom image chosen by app language and device locale. Tapping
 * the image opens the home page in ActivityWebBrowser. Tapping the notice bar compares its URL
 * with four known web pages; on a match it records a position and the URL in GlobalApplication and
 * switches MainActivity to tab 3.
 */
package com.ixnevik.GoldenDiskAwards2016.Home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.ActivityWebBrowser;
import com.ixnevik.GoldenDiskAwards2016.Application.GlobalApplication;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment {

    // 홈 바텀 이미지
    private ImageView imgHome;
    private TextView txtMainTitle;
    private TextView txtMainMessage;
    private LinearLayout layoutNoticeBar = null;
    private TextView txtNoticeBar = null;
    /**
     * Raw JSON strings from the arguments, and the URL taken from the notice JSON for the click
     * handler; STR_NoticeURL stays null until that parsing succeeds.
     */
    private String STR_NoticeBar = null;
    private String STR_NoticeURL = null;
    private String STR_MainMessage;

    public FragmentHome(){
    }

    /**
     * Keeps the notice and message in the arguments, which the system gives back when it recreates
     * the fragment.
     */
    @SuppressLint("ValidFragment")
    public FragmentHome(String STR_NoticeBar, String STR_MainMessage){
        Bundle args = new Bundle();
        args.putString("NoticeBar", STR_NoticeBar);
        args.putString("MainMessage", STR_MainMessage);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the no-argument constructor was used. Both strings then stay
        // null, the parsing blocks below are skipped, and the views keep their layout text.
        if (getArguments() != null) {
            STR_NoticeBar = getArguments().getString("NoticeBar");
            STR_MainMessage = getArguments().getString("MainMessage");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        layoutNoticeBar = (LinearLayout)getView().findViewById(R.id.layoutNoticeBar);
        // One listener serves both the notice bar and the image, and tells them apart by view id.
        layoutNoticeBar.setOnClickListener(mClickListener);

        txtNoticeBar = (TextView)getView().findViewById(R.id.txtNoticeBar);

        imgHome = (ImageView)getView().findViewById(R.id.imgHome);
        imgHome.setOnClickListener(mClickListener);

        txtMainTitle = (TextView)getView().findViewById(R.id.txtMainTitle);
        txtMainMessage = (TextView)getView().findViewById(R.id.txtMainMessage);

        //HeadLine Msg Parsing.
        if(STR_NoticeBar != null){
            try {
                // JSON 적용 { "HeadLineMsg" : "HeadLineMsg", "HeadLineURL" : "HeadLineURL" }
                JSONObject jObject = new JSONObject(STR_NoticeBar);
                // getString throws JSONException for a missing key, and the message is read first
                // with setText last. A missing HeadLineMsg therefore leaves both the URL and the
                // text unset, and a missing HeadLineURL leaves the text unset.
                String STR_HeadLineMsg = jObject.getString("HeadLineMsg");
                STR_NoticeURL = jObject.getString("HeadLineURL");
                txtNoticeBar.setText(STR_HeadLineMsg != null ? STR_HeadLineMsg : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //MainMessage Msg Parsing.
        if(STR_MainMessage != null){
            try {
                // JSON 적용 { "MainTitle" : "MainTitle", "MainMessage" : "MainMessage" }
                JSONObject jObject = new JSONObject(STR_MainMessage);
                String STR_MainTitle = jObject.getString("MainTitle");
                // This local shadows the field of the same name: the field keeps the raw JSON
                // while the local holds the parsed message. A missing key skips both setText
                // calls.
                String STR_MainMessage = jObject.getString("MainMessage");
                txtMainTitle.setText(STR_MainTitle);
                txtMainMessage.setText(STR_MainMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 홈 하단 이미지 세팅
         */
        if (!Language.getLanguage(getActivity()).toUpperCase().equals("KO")
                && !Language.getLanguage(getActivity()).toUpperCase().equals("KO_KR")) {
            // Reached when the app language, compared in upper case, is neither KO nor KO_KR. The
            // device's default locale then picks the Chinese image for zh_CN and the English image
            // otherwise; e.g. language en with locale en_US shows the English image.
            if (Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
                imgHome.setImageResource(R.mipmap.china_home_img_pr01);
            } else {
                imgHome.setImageResource(R.mipmap.eng_home_img_pr01);
            }
        } else {
            // A Korean app language always gets the Korean image, whatever the device locale.
            imgHome.setImageResource(R.mipmap.home_img_pr01);
        }
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgHome:
                    // Opens the home web page in ActivityWebBrowser, passing the address and title
                    // from string resources.
                    Intent mIntent = new Intent(getActivity(), ActivityWebBrowser.class);
                    mIntent.putExtra("URL", getString(R.string.Webview_Home));
                    mIntent.putExtra("Title", getString(R.string.activity_title_home));
                    startActivity(mIntent);
                    break;

                // The notice URL is tested against the Tvcast, Notice, News and Event page
                // addresses in that order, and the first match wins. Each branch resets
                // MainActivity's scroll and tab style, stores position 0, 1, 2 or 3 and the URL in
                // GlobalApplication, then selects tab 3. The address is placed inside a regular
                // expression, so any regex characters in it act as patterns. A URL matching none
                // of them is only logged.
                case R.id.layoutNoticeBar:
                    // No URL was parsed, so the tap does nothing.
                    if (STR_NoticeURL == null) {
                        break;
                    }
                    //헤드 라인 클릭 시 해당 화면으로 이동.
                    if(STR_NoticeURL.matches(".*" + getString(R.string.Webview_Tvcast) + ".*")){
                        ((MainActivity)getActivity()).scrollDefault();
                        ((MainActivity)getActivity()).tabDefaultStyleMove();
                        //tvcast to 0;
                        ((GlobalApplication)getActivity().getApplication()).setNewPosition(0);
                        ((GlobalApplication)getActivity().getApplication()).setNewUrl(STR_NoticeURL);
                        ((MainActivity)getActivity()).tabHost.setCurrentTab(3);
                    } else if (STR_NoticeURL.matches(".*" + getString(R.string.Webview_Notice) + ".*")){
                        ((MainActivity)getActivity()).scrollDefault();
                        ((MainActivity)getActivity()).tabDefaultStyleMove();
                        //notice to 1;
                        ((GlobalApplication)getActivity().getApplication()).setNewPosition(1);
                        ((GlobalApplication)getActivity().getApplication()).setNewUrl(STR_NoticeURL);
                        ((MainActivity)getActivity()).tabHost.setCurrentTab(3);
                    } else if (STR_NoticeURL.matches(".*" + getString(R.string.Webview_News) + ".*")){
                        ((MainActivity)getActivity()).scrollDefault();
                        ((MainActivity)getActivity()).tabDefaultStyleMove();
                        //news to 2;
                        ((GlobalApplication)getActivity().getApplication()).setNewPosition(2);
                        ((GlobalApplication)getActivity().getApplication()).setNewUrl(STR_NoticeURL);
                        ((MainActivity)getActivity()).tabHost.setCurrentTab(3);
                    } else if (STR_NoticeURL.matches(".*" + getString(R.string.Webview_Event) + ".*")){
                        ((MainActivity)getActivity()).scrollDefault();
                        ((MainActivity)getActivity()).tabDefaultStyleMove();
                        //event to 3;
                        ((GlobalApplication)getActivity().getApplication()).setNewPosition(3);
                        ((GlobalApplication)getActivity().getApplication()).setNewUrl(STR_NoticeURL);
                        ((MainActivity)getActivity()).tabHost.setCurrentTab(3);
                    }
                    Log.d("nh", "STR_NoticeURL : " + STR_NoticeURL);
                    break;
            }
        }
    };
}
