/*
 * Shows a tabbed history screen: a ViewPager fed by PagerAdapter, whose tab titles come from the
 * array_history_tab string array and whose pages are FragmentHistory instances built per position.
 * PagerSlidingTabStrip is bound to the pager after the adapter is set, then styled with sizes
 * converted from sp and with colors from resources. setActivityTitle installs the same custom
 * action bar used on the password screen, here with the title flag re-enabled and elevation
 * removed.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ixnevik.GoldenDiskAwards2016.BaseActivity;
import com.ixnevik.GoldenDiskAwards2016.R;

public class ActivityHistory extends BaseActivity {

    private PagerSlidingTabStrip tabSlidingStrip = null;

    private PagerAdapter adapter = null;

    private ViewPager pagerView = null;

    private Drawable oldBackground = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        tabSlidingStrip = (PagerSlidingTabStrip) findViewById(R.id.tabSlidingStrip);
        pagerView = (ViewPager) findViewById(R.id.pagerView);

        adapter = new PagerAdapter(getSupportFragmentManager());
        // The adapter must be set before setViewPager, because the strip builds its tabs from the
        // pager's adapter and rejects a pager without one.
        pagerView.setAdapter(adapter);

        // Expanding makes the tabs share the strip's full width equally instead of sizing to their
        // text.
        tabSlidingStrip.setShouldExpand(true);
        tabSlidingStrip.setViewPager(pagerView);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // applyDimension turns sp into pixels with the scaled density, and the cast drops the
        // fraction; at a scaled density of 2.0, 13 sp gives 26 px and 3 sp gives 6 px.
        int txtSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, dm);
        int indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, dm);

        setActivityTitle(getString(R.string.activity_title_history));

        int colorText;
        int colorUnselectedText;
        int colorBackground;
        int colorIndicator;
        // From Android M the theme-aware getColor overload is used; older versions only have the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            colorText = getResources().getColor(R.color.sliding_strip_text, getTheme());
            colorUnselectedText = getResources().getColor(R.color.sliding_strip_unselected_text, getTheme());
            colorBackground = getResources().getColor(R.color.sliding_strip_background, getTheme());
            colorIndicator = getResources().getColor(R.color.sliding_strip_indicator, getTheme());

        } else {
            colorText = getResources().getColor(R.color.sliding_strip_text);
            colorUnselectedText = getResources().getColor(R.color.sliding_strip_unselected_text);
            colorBackground = getResources().getColor(R.color.sliding_strip_background);
            colorIndicator = getResources().getColor(R.color.sliding_strip_indicator);
        }

        tabSlidingStrip.setTextSize(txtSize);
        tabSlidingStrip.setIndicatorHeight(indicatorHeight);
        tabSlidingStrip.setIndicatorColor(colorIndicator);
        tabSlidingStrip.setTextColor(colorText);
        tabSlidingStrip.setUnselectedTextColor(colorUnselectedText);
        tabSlidingStrip.setBackgroundColor(colorBackground);

        if (savedInstanceState != null) {
            oldBackground = null;
        }
    }

    /**
     * Builds the same custom action bar as the password screen and also sets the title flag and
     * zero elevation.
     */
    public void setActivityTitle(String title) {
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View actionBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        TextView txtActionbarTitle = (TextView) actionBar.findViewById(R.id.txtActionbarTitle);
        LinearLayout btnActionbarHome = (LinearLayout) actionBar.findViewById(R.id.btnActionbarHome);
        View btnActionbarHome01 = actionBar.findViewById(R.id.btnActionbarHome01);
        txtActionbarTitle.setText(title);
        btnActionbarHome.setVisibility(View.VISIBLE);
        int colorTitleText;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            colorTitleText = getResources().getColor(R.color.title_text, getTheme());
        } else {
            colorTitleText = getResources().getColor(R.color.title_text);
        }
        btnActionbarHome01.setBackgroundResource(R.mipmap.top_icon_back);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        txtActionbarTitle.setTextColor(colorTitleText);
        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_top_sub));
        // setDisplayOptions replaced every flag with DISPLAY_SHOW_CUSTOM, so the title flag is
        // turned back on here; zero elevation removes the shadow above the tab strip.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(background);

        getSupportActionBar().setCustomView(actionBar, params);
        // The parent exists only after setCustomView has attached the view; zero insets let the
        // custom bar reach the left edge.
        Toolbar parent = (Toolbar)actionBar.getParent();
        parent.setContentInsetsAbsolute(0,0);

        btnActionbarHome01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * An inner class so it can read the activity's resources; the page count equals the number of
     * titles, so adding an entry to array_history_tab adds a page.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        private String[] TITLES = null;

        public PagerAdapter(FragmentManager fm) {
            super(fm);

            TITLES = getResources().getStringArray(R.array.array_history_tab);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager only asks for positions from 0 to getCount() - 1, so the index stays
            // inside TITLES.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position;
            // after that it reuses the fragment it finds by tag.
            return FragmentHistory.newInstance(position);
        }

        /**
         * Both destroyItem overloads are empty, so the base class never detaches a page's
         * fragment, and every page once created stays in the FragmentManager with its view.
         */
        @Override
        public void destroyItem(View pager, int position, Object view) {

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {}
    }

}
