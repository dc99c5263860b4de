/*
 * Shows the charge screen as swipeable tabs: a ViewPager with a PagerSlidingTabStrip bound to it
 * and styled from color resources. The tab titles and the page count come from a string array.
 * PagerAdapter creates the page at position 0 with FragmentChargeFree and the page at position 1
 * with FragmentChargePay, each given its position. The pages live in this fragment's child
 * fragment manager.
 */
package com.ixnevik.GoldenDiskAwards2016.Charge;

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
import com.ixnevik.GoldenDiskAwards2016.R;

public class FragmentCharge extends Fragment {

    private FragmentChargeFree 	fragmentChargeFree		= null; 			//서포팅차지 fragment
    private FragmentChargePay	fragmentChargePay		= null; 			//구도네차지 fragment
    private PagerSlidingTabStrip tabSlidingStrip 		= null;				//custom pagertabstrip
    private PagerAdapter adapter		= null;								//pager adapter
    private ViewPager pagerView			= null;								//pager view
    private Drawable oldBackground		= null;								//tabview Resetting background

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_charge, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Views are looked up here because getView() is only non-null after onCreateView has
		// returned the inflated layout.
		tabSlidingStrip = (PagerSlidingTabStrip)getView().findViewById(R.id.tabSlidingStrip);
		pagerView = (ViewPager)getView().findViewById(R.id.pagerView);
        // Using the child fragment manager ties the tab pages to this fragment's lifecycle instead
        // of the activity's.
        adapter = new PagerAdapter(getChildFragmentManager());

        pagerView.setAdapter(adapter);
        
        // Expanded tabs share the strip's width equally instead of sizing to their titles.
        tabSlidingStrip.setShouldExpand(true);
        // Must run after setAdapter above; the strip reads titles and the count from the pager's
        // adapter and rejects a pager that has none.
        tabSlidingStrip.setViewPager(pagerView);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

		int INT_Indicator_height;				// Strip height - Dimensions
		int INT_Indicator_TextSize;				// Strip TextSize - Dimensions
		int INT_Indicator_Text;					// Strip Text - color
		int INT_Indicator_UnselectText;			// Strip unSelect Text - color
		int INT_Indicator_Background;			// Strip background  - color
		int INT_Indicator_Color;				// Strip - color

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

			// 13 sp and 3 sp become pixels through the display's scaled density and are truncated
			// by the int cast; at a scaled density of 2.0 they give 26 px and 6 px.
			INT_Indicator_TextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, metrics);
			INT_Indicator_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, metrics);
			INT_Indicator_Color		= getResources().getColor(R.color.sliding_strip_indicator , getActivity().getTheme());
			INT_Indicator_Text		= getResources().getColor(R.color.sliding_strip_text , getActivity().getTheme());
			INT_Indicator_UnselectText	= getResources().getColor(R.color.sliding_strip_unselected_text , getActivity().getTheme());
			INT_Indicator_Background	= getResources().getColor(R.color.sliding_strip_background , getActivity().getTheme());

		}else{

			// The sizes match the branch above; only the color lookup differs, because the
			// theme-aware getColor requires API 23.
			INT_Indicator_TextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, metrics);
			INT_Indicator_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, metrics);
			INT_Indicator_Color		= getResources().getColor(R.color.sliding_strip_indicator );
			INT_Indicator_Text		= getResources().getColor(R.color.sliding_strip_text );
			INT_Indicator_UnselectText	= getResources().getColor(R.color.sliding_strip_unselected_text );
			INT_Indicator_Background	= getResources().getColor(R.color.sliding_strip_background );
		}

		tabSlidingStrip.setTextSize(INT_Indicator_TextSize);
		tabSlidingStrip.setIndicatorHeight(INT_Indicator_height);
		tabSlidingStrip.setIndicatorColor(INT_Indicator_Color);
		tabSlidingStrip.setTextColor(INT_Indicator_Text);
		tabSlidingStrip.setUnselectedTextColor(INT_Indicator_UnselectText);
		tabSlidingStrip.setBackgroundColor(INT_Indicator_Background);

        fragmentChargeFree = new FragmentChargeFree();
        fragmentChargePay = new FragmentChargePay();

		if(savedInstanceState != null)oldBackground = null;
	
	}
	
	public class PagerAdapter extends FragmentPagerAdapter {

        /**
         * One title per tab, in tab order; its length is the page count.
         */
        private String[] TITLES;
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        	// Reads the outer fragment's resources, so the adapter can only be built while the
        	// fragment is attached, as it is in onActivityCreated.
        	TITLES = getResources().getStringArray(R.array.array_charge_tab);
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
        
 
        @Override
        public int getCount() {
            return TITLES.length;
        }
        
        // Pages are kept; nothing is destroyed
        @Override
        public void destroyItem(View container, int position, Object object) {
        	
        }

		/**
		 * ViewPager calls this ViewGroup overload, so pages that scroll off-screen stay attached
		 * instead of being removed.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
		}

		@Override
		public Fragment getItem(int position) {

			if (position == 0) // if the position is 0 we are returning the First tab
			{
				return FragmentChargeFree.newInstance(position);
			}
			else if (position == 1)
			{
				return FragmentChargePay.newInstance(position);
			}
			else
			{
				return null;
			}
		}

	}
}
