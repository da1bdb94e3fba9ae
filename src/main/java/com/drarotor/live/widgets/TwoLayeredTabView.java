/*
 * Builds two horizontally scrolling rows of text tabs: main tabs on top and, beneath them, the
 * child tabs of the selected main tab, hidden when it has none. setTabs must be called first; it
 * stores the children for each main index, rebuilds the main row and selects the first tab without
 * telling the listener. A tap on a main tab rebuilds the child row through selectMain. It then
 * reports either that main tab with child -1, or that main tab with its first child selected. A
 * tap on a child reports the remembered main index and that child.
 */
package com.drarotor.live.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of main tabs over a row with the selected main tab's child tabs.
 */
public class TwoLayeredTabView extends LinearLayout {

	private LinearLayout mMainRow, mChildRow;
	private HorizontalScrollView mChildScroll;
	/**
	 * Looked up by main index; a missing entry is treated as having no children.
	 */
	private SparseArray<String[]> mChildTabs = new SparseArray<String[]>();
	private OnTabClickListener mListener;
	/**
	 * The main index the current child tabs belong to; child clicks report this value.
	 */
	private int mSelectedMain = 0;

	public TwoLayeredTabView(Context context) {
		this(context, null);
	}

	public TwoLayeredTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mMainRow = new LinearLayout(context);
		HorizontalScrollView mainScroll = new HorizontalScrollView(context);
		mainScroll.setHorizontalScrollBarEnabled(false);
		mainScroll.setBackgroundColor(Color.parseColor("#1A1A1A"));
		mainScroll.addView(mMainRow);
		addView(mainScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mChildRow = new LinearLayout(context);
		mChildScroll = new HorizontalScrollView(context);
		mChildScroll.setHorizontalScrollBarEnabled(false);
		mChildScroll.setBackgroundColor(Color.parseColor("#E6E6E6"));
		mChildScroll.addView(mChildRow);
		mChildScroll.setVisibility(View.GONE);
		addView(mChildScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	// childTabs holds an array (possibly empty) for every main index; the first main tab is selected
	public void setTabs(String[] mainTabs, SparseArray<String[]> childTabs) {
		mChildTabs = childTabs;
		mMainRow.removeAllViews();
		for (int i = 0; i < mainTabs.length; i++) {
			final int main = i;
			mMainRow.addView(makeTab(mainTabs[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectMain(main);
					// The child row was just rebuilt for this tab, so its child count shows
					// whether the tab has children.
					if (mChildRow.getChildCount() == 0) {
						report(main, -1);
					} else {
						selectChild(0);
						report(main, 0);
					}
				}
			}));
		}
		if (mainTabs.length > 0)
			selectMain(0);
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		mListener = listener;
	}

	private void selectMain(int main) {
		mSelectedMain = main;
		for (int i = 0; i < mMainRow.getChildCount(); i++)
			highlight((TextView) mMainRow.getChildAt(i), i == main, Color.WHITE);
		mChildRow.removeAllViews();
		// Child tabs start unhighlighted. Only a main-tab tap or a child tap selects one.
		String[] children = mChildTabs.get(main, new String[0]);
		for (int z = 0; z < children.length; z++) {
			final int child = z;
			mChildRow.addView(makeTab(children[z], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectChild(child);
					report(mSelectedMain, child);
				}
			}));
			highlight((TextView) mChildRow.getChildAt(z), false, Color.DKGRAY);
		}
		mChildScroll.setVisibility(children.length > 0 ? View.VISIBLE : View.GONE);
	}

	private void selectChild(int child) {
		for (int i = 0; i < mChildRow.getChildCount(); i++)
			highlight((TextView) mChildRow.getChildAt(i), i == child, Color.DKGRAY);
	}

	private void report(int main, int child) {
		if (mListener != null)
			mListener.onTabClicked(main, child);
	}

	private TextView makeTab(String name, View.OnClickListener listener) {
		TextView tab = new TextView(getContext());
		tab.setText(name);
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(30, 18, 30, 18);
		tab.setOnClickListener(listener);
		return tab;
	}

	private void highlight(TextView tab, boolean selected, int textColor) {
		// Selected tabs get the colored background and white text. Others are transparent with the
		// given text color: white on the main row, dark gray on the child row.
		tab.setBackgroundColor(selected ? Color.parseColor("#D81921") : Color.TRANSPARENT);
		tab.setTextColor(selected ? Color.WHITE : textColor);
	}
}
