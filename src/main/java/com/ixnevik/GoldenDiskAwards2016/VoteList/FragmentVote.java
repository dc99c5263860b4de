/*
 * Sets up a tabbed pager of vote lists. A ViewPager holds one FragmentVoteList per title in the
 * tab array, and a PagerSlidingTabStrip shows those titles using sizes converted from sp and
 * colors read from resources. The season type and the scrolling listener are static, so every
 * instance shares them, and they are read only when pages are set up. For that reason
 * setSeasonType and setScrollingListener must be called before the tabs are created. getItem makes
 * each page through FragmentVoteList.newInstance and also keeps it in the fragmentVoteList array.
 */
package com.ixnevik.GoldenDiskAwards2016.VoteList;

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
import com.ixnevik.GoldenDiskAwards2016.Interface.onScrollingListener;
import com.ixnevik.GoldenDiskAwards2016.R;

public class FragmentVote extends Fragment
{
    private PagerSlidingTabStrip                tabSlidingStrip                 = null;
    private PagerAdapter                        adapter                         = null;
    private ViewPager                           pagerView                       = null;
    private Drawable                            oldBackground                   = null;
    /**
     * Static, so a listener set once applies to every later FragmentVote and stays referenced
     * after the fragment is gone.
     */
    private static onScrollingListener 			scrollingListener 			= null;

    /**
     * Defaults to kor until setSeasonType changes it; pages already created keep the season they
     * were built with.
     */
    private static String 						STR_SeasonType 					= "kor";
    FragmentVoteList[] fragmentVoteList = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_vote, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        tabSlidingStrip = (PagerSlidingTabStrip)getView().findViewById(R.id.tabSlidingStrip);

        pagerView       = (ViewPager)getView().findViewById(R.id.pagerView);
        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        adapter         = new PagerAdapter(getChildFragmentManager());

        // Sized by the tab count so getItem can store each page at its own position.
        fragmentVoteList = new FragmentVoteList[adapter.getCount()];

        // Hands the shared scrolling listener to FragmentVoteList before the adapter is attached
        // and before any page is created.
        for (FragmentVoteList slot : fragmentVoteList) FragmentVoteList.setOnScrollingListener(scrollingListener);

        pagerView.setAdapter(adapter);

        // Tabs stretch to share the strip's width. The strip must be linked after the pager has
        // its adapter, because it reads the titles from that adapter.
        tabSlidingStrip.setShouldExpand(true);
        tabSlidingStrip.setViewPager(pagerView);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes are given in sp and converted to pixels, then truncated; with a scaled density of
        // 2.0, 13sp becomes 26 pixels and the 3sp indicator becomes 6 pixels.
        int txtSize             = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, dm),
            indicatorHeight     = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3 , dm);

        int colorText           ,
            colorUnselectedText ,
            colorBackground     ,
            colorIndicator      ;

        // The theme-aware getColor exists from API 23 onward; earlier versions use the
        // one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            colorText           = getResources().getColor(R.color.sliding_strip_text            , getActivity().getTheme());
            colorUnselectedText = getResources().getColor(R.color.sliding_strip_unselected_text , getActivity().getTheme());
            colorBackground     = getResources().getColor(R.color.sliding_strip_background      , getActivity().getTheme());
            colorIndicator      = getResources().getColor(R.color.sliding_strip_indicator       , getActivity().getTheme());
        }
        else
        {
            colorText           = getResources().getColor(R.color.sliding_strip_text);
            colorUnselectedText = getResources().getColor(R.color.sliding_strip_unselected_text);
            colorBackground     = getResources().getColor(R.color.sliding_strip_background);
            colorIndicator      = getResources().getColor(R.color.sliding_strip_indicator);
        }

        tabSlidingStrip.setTextSize(txtSize);
        tabSlidingStrip.setIndicatorHeight(indicatorHeight);
        tabSlidingStrip.setIndicatorColor(colorIndicator);
        tabSlidingStrip.setTextColor(colorText);
        tabSlidingStrip.setUnselectedTextColor(colorUnselectedText);
        tabSlidingStrip.setBackgroundColor(colorBackground);

        if(savedInstanceState != null)
        {
            oldBackground = null;
        }
    }

    /**
     * Must be called before onActivityCreated to reach the pages, since the listener is passed on
     * only there.
     */
    public static void setScrollingListener(onScrollingListener scrollingListener)
    {
    	FragmentVote.scrollingListener = scrollingListener;
    }
    
    /**
     * Affects only pages created after the call.
     */
    public static void setSeasonType(String seasonType)
    {
    	STR_SeasonType = seasonType;
    }
    
    /**
     * An inner rather than static class, so it can reach the resources, the page array and the
     * season type of the enclosing fragment.
     */
    public class PagerAdapter extends FragmentPagerAdapter
    {
        private String[] TITLES = null;

        public PagerAdapter(FragmentManager fm)
        {
            super(fm);
			// The tab titles fix the page count, and their order gives the page positions.
			TITLES = getResources().getStringArray(R.array.array_vote_tab);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return TITLES[position];
        }

        @Override
        public int getCount()
        {
            return TITLES.length;
        }

        /**
         * Both destroyItem overloads are empty, so pages are not detached when scrolled away and
         * every page created stays in the fragment manager.
         */
        @Override
		public void destroyItem(View container, int position, Object object)
		{
		}

        @Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
		}

        @Override
        public Fragment getItem(int position)
        {
        	// The pager calls this only for a position that has no page yet. The new page is built
        	// with the current static season type and replaces the array entry at that position.
        	fragmentVoteList[position] = FragmentVoteList.newInstance(position, STR_SeasonType);

            return fragmentVoteList[position];
        }
    }
}
