/*
 * Lets a grid sit inside a ScrollView. When expanded, the grid measures itself at the full height
 * of its content, so the outer ScrollView does the scrolling. Once attached, it listens to the
 * nearest ScrollView ancestor and asks the hosting MainActivity for more content when that scroll
 * reaches the bottom.
 */
package com.garvalix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ScrollView;

import com.evrorex.format.MainActivity;

/**
 * A GridView that, when expanded, measures all its rows so that the page's ScrollView scrolls
 * it. Scrolling that ScrollView to its end asks MainActivity for the next page of issues.
 */
public class ExpandedGridView extends GridView {

	/**
	 * Starts false, so the grid measures like a plain GridView until setExpanded(true) is called.
	 */
	private boolean mExpanded = false;

	public ExpandedGridView(Context context) {
		super(context);
	}

	public ExpandedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mExpanded) {
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top
			// two bits hold the mode. AT_MOST with that size lets every row be measured.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Stores the full height so that the parent lays the grid out at that size. The layout
			// params must already exist.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewParent p = getParent();
		// Walks up the parents until it reaches a ScrollView or the top. A null result means no
		// scroll listener is installed.
		while (p != null && !(p instanceof ScrollView)) {
			p = p.getParent();
		}
		if (p != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext() instanceof MainActivity) {
			((ScrollView) p).setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
					// Fires only while scrolling down, once the ScrollView cannot scroll any
					// further downward and the grid has an adapter.
					if (y > oldY && !v.canScrollVertically(1) && getAdapter() != null) {
						((MainActivity) getContext()).checkForLoadMore();
					}
				}
			});
		}
	}
}
