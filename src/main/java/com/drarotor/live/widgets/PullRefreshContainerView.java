/*
 * Stacks a zero-height header above a GridView and turns a downward drag at the grid's top into a
 * growing header, with state changes sent to a listener. onInterceptTouchEvent decides when a drag
 * belongs to this container rather than the grid. onTouchEvent then sizes the header and moves the
 * state from PULL_TO_REFRESH to RELEASE_TO_REFRESH to REFRESHING. While REFRESHING no new pull
 * starts, and the owner must call completeRefresh to collapse the header and reset the state.
 */
package com.drarotor.live.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * A refresh header over a GridView; pulling the grid down from its top shows the header and
 * reports the states PULL_TO_REFRESH, RELEASE_TO_REFRESH and, on release past the threshold,
 * REFRESHING. completeRefresh hides the header again.
 */
public class PullRefreshContainerView extends LinearLayout {

	public static final int PULL_TO_REFRESH = 1;
	public static final int RELEASE_TO_REFRESH = 2;
	public static final int REFRESHING = 3;

	public interface OnChangeStateListener {
		void onChangeState(PullRefreshContainerView container, int state);
	}

	private FrameLayout mHeaderContainer;
	private GridView mList;
	private OnChangeStateListener mListener;
	/**
	 * 0 is the idle state; completeRefresh sets the state back to 0 without notifying the
	 * listener.
	 */
	private int mState = 0;
	private int mThreshold, mTouchSlop;
	private float mStartY;
	private boolean mPulling = false;

	public PullRefreshContainerView(Context context) {
		this(context, null);
	}

	public PullRefreshContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The threshold is 60 dp. At density 2 the header must reach 120 px, which takes a 240 px
		// drag because the header height is half the drag distance.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderContainer = new FrameLayout(context);
		addView(mHeaderContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mList = new GridView(context);
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setRefreshHeader(View header) {
		mHeaderContainer.removeAllViews();
		mHeaderContainer.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public GridView getList() {
		return mList;
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		mListener = listener;
	}

	// Hides the header after a refresh
	public void completeRefresh() {
		mPulling = false;
		mState = 0;
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
			mPulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mState != REFRESHING && ev.getY() - mStartY > mTouchSlop && isListAtTop()) {
			mPulling = true;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mState == REFRESHING)
				return true;
			// The height grows at half the finger distance from mStartY and never goes below 0, so
			// dragging back up shrinks the header to nothing without changing the state.
			int height = (int) Math.max(0, (ev.getY() - mStartY) / 2);
			setHeaderHeight(height);
			if (height > 0)
				changeState(height >= mThreshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			if (mState == RELEASE_TO_REFRESH) {
				// While refreshing, the header stays open at exactly the threshold height.
				setHeaderHeight(mThreshold);
				changeState(REFRESHING);
			} else if (mState != REFRESHING) {
				completeRefresh();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isListAtTop() {
		// An empty grid counts as being at its top.
		return mList.getChildCount() == 0 || (mList.getFirstVisiblePosition() == 0 && mList.getChildAt(0).getTop() >= mList.getPaddingTop());
	}

	private void changeState(int state) {
		// Repeated moves within the same band notify the listener only once.
		if (state == mState)
			return;
		mState = state;
		if (mListener != null)
			mListener.onChangeState(this, state);
	}

	private void setHeaderHeight(int height) {
		LayoutParams params = (LayoutParams) mHeaderContainer.getLayoutParams();
		params.height = height;
		mHeaderContainer.setLayoutParams(params);
	}
}
