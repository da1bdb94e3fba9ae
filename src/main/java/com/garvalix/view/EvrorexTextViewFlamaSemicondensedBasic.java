/*
 * Each of the three constructors calls setFont after super, so the font applies however the view
 * is created, from code or from XML.
 */
package com.garvalix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the font "FlamaSemicondensed-Basic.otf".
 */
public class EvrorexTextViewFlamaSemicondensedBasic extends TextView {

	public EvrorexTextViewFlamaSemicondensedBasic(Context context) {
		super(context);
		setFont();
	}

	public EvrorexTextViewFlamaSemicondensedBasic(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont();
	}

	public EvrorexTextViewFlamaSemicondensedBasic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont();
	}

	private void setFont() {
		// Loads a new Typeface from the asset for every view instance; nothing caches it between
		// views.
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "FlamaSemicondensed-Basic.otf"));
	}
}
