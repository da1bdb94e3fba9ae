/*
 * Shows subscription plans as a row of buttons that scrolls sideways, built from a list of
 * SubscriptionPrice. Each button stacks the plan's duration and price, plus the issue count and
 * savings when present. A tap hands that plan's USD price, price text, duration and price
 * identifier to the listener given to setSubOnClickListener, and is ignored when no listener is
 * set.
 */
package com.garvalix.view;

import java.util.ArrayList;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.garvalix.model.SubscriptionPrice;

/**
 * The subscription plans in a row: one button per plan showing its duration, price, number of
 * issues and savings. A tap reports the plan's USD price, price text, duration and identifier.
 */
public class MHorizontalScroll extends HorizontalScrollView {

	public interface subscriptionPriceBtn {
		void onSubscriptionPriceListiner(String usdPrice, String subPrice, String subDuration,
				String priceIdentifier);
	}

	private subscriptionPriceBtn mListener;

	public MHorizontalScroll(Context context) {
		super(context);
	}

	public void addView(ArrayList<SubscriptionPrice> plans) {
		// A HorizontalScrollView accepts a single child, so the old row is removed before the new
		// one is added. An empty list leaves an empty row.
		removeAllViews();
		LinearLayout row = new LinearLayout(getContext());
		for (int i = 0; i < plans.size(); i++) {
			// Declared final so that the click listener can capture this plan.
			final SubscriptionPrice plan = plans.get(i);
			Button button = new Button(getContext());
			String text = plan.getSubscriptionDuration() + "\n" + plan.getSubscriptionPrice();
			// Optional lines are added only when non-null and non-empty. For example, "1 Year",
			// "$20", "12 issues" and an empty savings value give three lines.
			if (plan.getSubscriptionNoOfIssue() != null && !plan.getSubscriptionNoOfIssue().equals("")) {
				text = text + "\n" + plan.getSubscriptionNoOfIssue();
			}
			if (plan.getSavePercentage() != null && !plan.getSavePercentage().equals("")) {
				text = text + "\n" + plan.getSavePercentage();
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onSubscriptionPriceListiner(plan.getUsdSubPrice(),
								plan.getSubscriptionPrice(), plan.getSubscriptionDuration(),
								plan.getPriceRident());
					}
				}
			});
			row.addView(button);
		}
		// Calls the superclass addView(View), not this list overload.
		addView(row);
	}

	public void setSubOnClickListener(subscriptionPriceBtn listener) {
		mListener = listener;
	}
}
