/*
 * Shows a row of text tabs that scrolls sideways, built from a string array by setTabs, with one
 * tab highlighted at a time. A tap re-highlights the tapped tab first and then reports its index,
 * so the view and the listener agree on the selection. setTabs stores the typefaces that
 * highlightTab applies and creates the children it styles, so it must run before highlightTab has
 * any effect.
 */
package com.garvalix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs. Its child 0 is a HorizontalScrollView whose child 0 is the LinearLayout of the
 * tab views (MainActivity walks this hierarchy). The selected tab is white in the selected font.
 */
public class SingleLayeredIssueTabView extends LinearLayout {

	public interface OnTabClickListener {
		void onTabClicked(int position);
	}

	private LinearLayout mTabLayout;
	private Typeface mSelectedTypeface, mNormalTypeface;
	private OnTabClickListener mListener;

	public SingleLayeredIssueTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		scroll.addView(mTabLayout);
		addView(scroll);
	}

	public void setTabs(String[] tabs, boolean isLive, Typeface selectedTypeface, Typeface normalTypeface) {
		mSelectedTypeface = selectedTypeface;
		mNormalTypeface = normalTypeface;
		// Clears the previous tabs so that positions always start again at 0.
		mTabLayout.removeAllViews();
		for (int i = 0; i < tabs.length; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(tabs[i]);
			tab.setTextSize(16);
			tab.setGravity(Gravity.CENTER);
			// Converts 15 dp to pixels: a density of 3.0 gives 45 px.
			int padding = (int) (15 * getResources().getDisplayMetrics().density);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					highlightTab(position);
					if (mListener != null) {
						mListener.onTabClicked(position);
					}
				}
			});
			mTabLayout.addView(tab);
		}
		// A new tab set always starts with index 0 selected, and the listener is not notified. An
		// empty array leaves nothing to highlight.
		highlightTab(0);
	}

	/**
	 * A position outside 0 to count-1 leaves every tab unselected. The cast relies on every child
	 * being a TextView added by setTabs.
	 */
	public void highlightTab(int position) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setTypeface(i == position ? mSelectedTypeface : mNormalTypeface);
			tab.setTextColor(i == position ? Color.WHITE : Color.GRAY);
		}
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		mListener = listener;
	}
}
