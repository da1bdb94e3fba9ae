/*
 * Gives a TextView one fixed typeface loaded from the app's assets. Each of the three standard
 * view constructors calls the same font setter right after the superclass constructor, so views
 * inflated from XML and views built in code look alike.
 */
package com.garvalix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the font "flamasemicondensed-light.ttf".
 */
public class EvrorexTextViewFlamaSemicondensedLight extends TextView {

	public EvrorexTextViewFlamaSemicondensedLight(Context context) {
		super(context);
		setFont();
	}

	public EvrorexTextViewFlamaSemicondensedLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont();
	}

	public EvrorexTextViewFlamaSemicondensedLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont();
	}

	private void setFont() {
		// Loads a new Typeface from the asset for every instance built; createFromAsset throws
		// when the asset is missing.
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "flamasemicondensed-light.ttf"));
	}
}
