package com.garvalix.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorex.format.R;

/**
 * The settings menu as a vertical list: item id 1 is Account, id 2 is Help. A tap reports the
 * item view; the selected item (Account unless given) has a light background.
 */
public class SingleLayeredVerticalTabView extends LinearLayout {

	public interface ISettingClick {
		void onItemClick(View v);
	}

	public SingleLayeredVerticalTabView(Context context, ISettingClick listener) {
		// Account (id 1) is selected by default.
		this(context, listener, 1);
	}

	public SingleLayeredVerticalTabView(Context context, final ISettingClick listener, int selectedViewId) {
		super(context);
		setOrientation(VERTICAL);
		int[] titles = { R.string.settings_account, R.string.contact_us };
		for (int i = 0; i < titles.length; i++) {
			TextView item = new TextView(context);
			// Ids start at 1 so they match selectedViewId: 1 Account, 2 Help.
			item.setId(i + 1);
			item.setText(titles[i]);
			item.setTextSize(18);
			item.setPadding(30, 30, 30, 30);
			// The highlight is set only here; a tap does not move it.
			item.setBackgroundColor(item.getId() == selectedViewId ? Color.parseColor("#F6F6F6")
					: Color.TRANSPARENT);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is called without a null check, so it must not be null.
					listener.onItemClick(v);
				}
			});
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
