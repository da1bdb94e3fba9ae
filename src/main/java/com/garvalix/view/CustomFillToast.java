/*
 * Each show call builds a new layout from the colour, icon and duration fixed at construction and
 * hands it to a new Toast.
 */
package com.garvalix.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast filled with a colour, with an optional icon (0 for none) before the message.
 */
public class CustomFillToast {

	public static final int DURATION_4000 = 4000;

	private Context mContext;
	private int mBgColor;
	private int mIconResId;
	private int mDuration;

	public CustomFillToast(Context context, int bgColor, int iconResId, int durationMs) {
		mContext = context;
		mBgColor = bgColor;
		mIconResId = iconResId;
		mDuration = durationMs;
	}

	public void show(String msg) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setBackgroundColor(mBgColor);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Padding is in raw pixels, not dp, so it looks smaller on denser screens.
		layout.setPadding(20, 20, 20, 20);
		// 0 means no icon; valid resource ids are never 0.
		if (mIconResId != 0) {
			ImageView icon = new ImageView(mContext);
			icon.setImageResource(mIconResId);
			icon.setPadding(0, 0, 20, 0);
			layout.addView(icon);
		}
		TextView text = new TextView(mContext);
		text.setTextColor(Color.WHITE);
		text.setText(msg);
		layout.addView(text);

		Toast toast = new Toast(mContext);
		toast.setView(layout);
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		// Toast supports only its two lengths, so the milliseconds are bucketed: DURATION_4000
		// gives LENGTH_LONG, 2000 or less gives LENGTH_SHORT.
		toast.setDuration(mDuration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
}
