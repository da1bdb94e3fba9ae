/*
 * Caps the height measure spec before ScrollView measures, and setMaxHeight triggers a new layout.
 */
package com.garvalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that is never taller than its maximum height (0 for none).
 */
public class AdjustSizeScroll extends ScrollView {

	private int mMaxHeight = 0;

	public AdjustSizeScroll(Context context) {
		super(context);
	}

	public AdjustSizeScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMaxHeight > 0) {
			int size = MeasureSpec.getSize(heightMeasureSpec);
			// An UNSPECIFIED spec carries no usable size, so the cap replaces it; otherwise the
			// smaller wins. With max 300: EXACTLY 500 becomes AT_MOST 300, AT_MOST 200 stays
			// AT_MOST 200.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
				size = mMaxHeight;
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
