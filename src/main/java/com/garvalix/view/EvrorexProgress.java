/*
 * Configures its window and content in the constructor, so callers only show and dismiss it.
 */
package com.garvalix.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A progress dialog: a spinning progress bar on a transparent background.
 */
public class EvrorexProgress extends Dialog {

	public EvrorexProgress(Context context) {
		super(context);
		// Must come before setContentView; requesting a window feature after content is set throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		setContentView(new ProgressBar(context));
	}
}
