// Stand-in for astuetz PagerSlidingTabStrip (the served 1.0.1 lacks setUnselectedTextColor): one text tab per page, indicator under the selected one.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();

	private ViewPager pager = null;
	private int selectedPosition = 0;

	private boolean shouldExpand = false;
	private int textSize = 0;
	private int indicatorHeight = 8;
	private int textColor = 0xFF666666;
	private int unselectedTextColor = 0xFF666666;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		indicatorPaint.setColor(0xFF666666);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds one tab per page title. A tab click selects its page; the pager's page changes move
	 * the selection, and the app's own page listeners keep working.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;

		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectedPosition = position;
				updateTabs();
			}
		});

		tabsContainer.removeAllViews();
		// With no adapter this throws NullPointerException; the library throws
		// IllegalStateException instead.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}

		selectedPosition = pager.getCurrentItem();
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			if (textSize > 0)
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == selectedPosition ? textColor : unselectedTextColor);
		}
		invalidate();
	}

	/**
	 * The indicator only jumps on onPageSelected. The library's strip also slides it during
	 * onPageScrolled and scrolls itself to keep the selected tab in view, which this stub does not
	 * do.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		View tab = tabsContainer.getChildAt(selectedPosition);
		if (tab != null)
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabs();
	}

	/** Size in pixels. */
	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		updateTabs();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		this.indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	/** Text color of the selected tab. */
	public void setTextColor(int color) {
		// In the library this color applies to every tab. Here unselected tabs take
		// unselectedTextColor instead.
		this.textColor = color;
		updateTabs();
	}

	public void setUnselectedTextColor(int color) {
		this.unselectedTextColor = color;
		updateTabs();
	}
}
