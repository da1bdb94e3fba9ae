package com.drarotor.live.widgets;

/**
 * Tap on a TwoLayeredTabView: childTab is -1 when a main tab without children is tapped.
 */
public interface OnTabClickListener {

	/**
	 * mainTab and childTab are indexes into the arrays passed to setTabs.
	 */
	void onTabClicked(int mainTab, int childTab);
}
