/*
 * Hosts the news screen as a ViewPager of web tabs with a sliding tab strip styled from resources.
 * The tab titles array sets the tab count, and the start URL and start tab come from the
 * application object. The URL reaches the child tabs through FragmentChiledView's String
 * constructor, and the adapter then creates each page from its position alone.
 */
package com.ixnevik.GoldenDiskAwards2016.News;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.ixnevik.GoldenDiskAwards2016.Application.GlobalApplication;
import com.ixnevik.GoldenDiskAwards2016.R;

public class FragmentNews extends Fragment {
    /**
     * One entry per tab title; the entries are constructed so that the String constructor records
     * the shared URL, while the pager shows the fragments made by newInstance.
     */
    FragmentChiledView[] fragmentChiledViews = null;
    private PagerSlidingTabStrip tabSlidingStrip = null;
    private PagerAdapter adapter = null;
    private ViewPager pagerView = null;
    private Drawable oldBackground = null;

    /**
     * When null, the child tabs open their base pages.
     */
    private String STR_URL = null;

    public FragmentNews() { }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 자식 페이지를 관리하는 는 Fragment 배열생성
        fragmentChiledViews = new FragmentChiledView[getResources().getStringArray(R.array.array_news_tab).length];
        STR_URL = ((GlobalApplication)this.getActivity().getApplication()).getNewUrl();
        for(int i = 0; i < getResources().getStringArray(R.array.array_news_tab).length; i++) {
            fragmentChiledViews[i] = new FragmentChiledView(STR_URL);
        }

        tabSlidingStrip = (PagerSlidingTabStrip)getView().findViewById(R.id.tabSlidingStrip);
        // Layout에서 사용될 ViewPager와 adapter를 설정
        pagerView = (ViewPager)getView().findViewById(R.id.pagerView);
        // Uses the child fragment manager, so the pages are nested in this fragment and follow its
        // lifecycle.
        adapter = new PagerAdapter(getChildFragmentManager());
        pagerView.setAdapter(adapter);
        // ViewPager clamps an index past the last tab to the last one.
        pagerView.setCurrentItem(((GlobalApplication)this.getActivity().getApplication()).getNewPosition());
        // PagerSlidingTabStrip에 pagerView를 설정해준다.

        //Tab 균등분할 설정
        tabSlidingStrip.setShouldExpand(true);
        tabSlidingStrip.setViewPager(pagerView);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 13sp to pixels; at a scaled density of 2.0 this gives 26 px, and the 3sp
        // indicator gives 6 px.
        int txtSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, dm);
        int indicatorHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, dm);
        int colorText = 0;
        int colorUnselectedText = 0;
        int colorBackground = 0;
        int colorIndicator = 0;

        // From API 23 the colors are resolved against the activity theme; older versions use the
        // single-argument lookup.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorText = getResources().getColor(R.color.sliding_strip_text, getActivity().getTheme());
            colorUnselectedText = getResources().getColor(R.color.sliding_strip_unselected_text, getActivity().getTheme());
            colorBackground = getResources().getColor(R.color.sliding_strip_background, getActivity().getTheme());
            colorIndicator = getResources().getColor(R.color.sliding_strip_indicator, getActivity().getTheme());
        } else {
            colorText = getResources().getColor(R.color.sliding_strip_text);
            colorUnselectedText = getResources().getColor(R.color.sliding_strip_unselected_text);
            colorBackground = getResources().getColor(R.color.sliding_strip_background);
            colorIndicator = getResources().getColor(R.color.sliding_strip_indicator);
        }

        tabSlidingStrip.setTextSize(txtSize);
        tabSlidingStrip.setIndicatorHeight(indicatorHeight);

        tabSlidingStrip.setIndicatorColor(colorIndicator);
        tabSlidingStrip.setTextColor(colorText);           //텍스트
        tabSlidingStrip.setUnselectedTextColor(colorUnselectedText);
        tabSlidingStrip.setBackgroundColor(colorBackground);   //탭 배경
        if (savedInstanceState != null) {
            oldBackground = null;
        }
    }
    /**
     * Titles come from the same array that sizes the child array, so every position getItem
     * receives is a valid index.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        private String[] TITLES = null;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            TITLES = getResources().getStringArray(R.array.array_news_tab);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            FragmentChiledView frag = fragmentChiledViews[position];

            // newInstance is static, so the array entry only supplies the call; a fresh fragment
            // carrying the position is returned, and FragmentPagerAdapter calls this only when no
            // fragment for that position is already in the manager.
            return frag.newInstance(position);
        }

    }
}
