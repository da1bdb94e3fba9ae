/*
 * Builds, in code, a horizontal header for the newest issue: a cover on the left and, on the
 * right, a column of texts, purchase buttons, a download row and a progress bar. Lock,
 * subscription, publisher and download facts are kept in fields by separate setters, and each
 * setter ends in refresh, which derives all visibilities from the whole set. Publisher mode
 * overrides the lock, so Read and Download appear and every purchase button hides. Taps go through
 * one shared handler to the listener given to setOnClickListener.
 */
package com.garvalix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The latest issue header on tablets: cover, magazine and issue texts, subscribe, price and
 * preview while locked, read and download (with progress) or remove once open.
 */
public class IssueLatestView extends LinearLayout {

	/**
	 * The description tap hands over the stored edition description, and the price tap hands over
	 * the price button's label.
	 */
	public interface latestIssueView {
		void onSubscriptionClick(View v);

		void onRemoveTapped();

		void onReadLayoutTapped(View v);

		void onPriceLayoutTapped(String singleIssuePrice);

		void onPreLayoutTapped(View v);

		void onIssueDescriptionTapped(String issueDescription);

		void onImageClick(View v);

		void onDownloadLayoutTapped();
	}

	private ImageView mImageView;
	private TextView mMagName, mEditionName, mPublisherName, mLangCountry, mDescription, mOffer, mStatus;
	private Button mSubscribe, mPrice, mPreview, mRead, mDownload, mRemove;
	private ProgressBar mProgress;
	private latestIssueView mListener;

	private String mEditionDescription = "";
	/**
	 * Starts locked and not in publisher mode, so a fresh view shows Price and Preview until
	 * isPreView(false, ...) or isPublisher(true, ...) is called.
	 */
	private boolean mLocked = true, mSubscribed = false, mPublisher = false, mSubAvailable = false;
	/**
	 * mDownloadState uses the codes documented on setTextOfDownloadView. Starting at 2 (idle)
	 * keeps Cancel hidden.
	 */
	private int mPercent = 0, mDownloadState = 2;
	private String mDownloadText = "";

	public IssueLatestView(Context context, int width, int height, Typeface titleTypeface,
			Typeface descTypeface, Typeface buttonTypeface) {
		super(context);
		setBackgroundColor(Color.WHITE);
		setPadding(10, 10, 10, 10);
		setLayoutParams(new LayoutParams(width, height));

		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setOnClickListener(mClick);
		// The cover is three quarters as wide as the card is tall: a height of 400 gives 300 px.
		// setMyLayoutParams keeps the same ratio.
		addView(mImageView, new LayoutParams((int) (height * 0.75), LayoutParams.MATCH_PARENT));

		LinearLayout column = new LinearLayout(context);
		column.setOrientation(VERTICAL);
		column.setPadding(20, 0, 0, 0);
		// Width 0 with weight 1 gives the column all the width left after the cover.
		addView(column, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		mMagName = IssueView.addText(column, titleTypeface, 22, Color.BLACK);
		mEditionName = IssueView.addText(column, titleTypeface, 18, Color.BLACK);
		mPublisherName = IssueView.addText(column, descTypeface, 14, Color.DKGRAY);
		mLangCountry = IssueView.addText(column, descTypeface, 14, Color.DKGRAY);
		mDescription = IssueView.addText(column, descTypeface, 14, Color.DKGRAY);
		mDescription.setMaxLines(4);
		mDescription.setOnClickListener(mClick);
		mOffer = IssueView.addText(column, descTypeface, 14, Color.RED);

		LinearLayout buttons = new LinearLayout(context);
		column.addView(buttons);
		mSubscribe = IssueView.addButton(buttons, "Subscribe", buttonTypeface, mClick);
		mPrice = IssueView.addButton(buttons, "", buttonTypeface, mClick);
		mPreview = IssueView.addButton(buttons, "Preview", buttonTypeface, mClick);
		mRead = IssueView.addButton(buttons, "Read", buttonTypeface, mClick);

		LinearLayout download = new LinearLayout(context);
		column.addView(download);
		mDownload = IssueView.addButton(download, "Download", buttonTypeface, mClick);
		mRemove = IssueView.addButton(download, "Remove", buttonTypeface, mClick);
		mStatus = IssueView.addText(download, descTypeface, 14, Color.DKGRAY);

		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		column.addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Applies the defaults: locked, so Price and Preview show and Read, Download, Remove, the
		// bar and the status hide.
		refresh();
	}

	/**
	 * Set by its field initializer before the constructor body runs, so the children built there
	 * receive a non-null handler.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps made before a listener is set are ignored.
			if (mListener == null) {
				return;
			}
			if (v == mImageView) {
				mListener.onImageClick(v);
			} else if (v == mDescription) {
				// Passes the edition description stored by createView, not the magazine
				// description shown in mDescription.
				mListener.onIssueDescriptionTapped(mEditionDescription);
			} else if (v == mSubscribe) {
				mListener.onSubscriptionClick(v);
			} else if (v == mPrice) {
				// Reads the label at tap time, which is the priceText last given to createView.
				mListener.onPriceLayoutTapped(mPrice.getText().toString());
			} else if (v == mPreview) {
				mListener.onPreLayoutTapped(v);
			} else if (v == mRead) {
				mListener.onReadLayoutTapped(v);
			} else if (v == mDownload) {
				mListener.onDownloadLayoutTapped();
			} else if (v == mRemove) {
				mListener.onRemoveTapped();
			}
		}
	};

	/**
	 * Shows the views that fit the purchase and download state.
	 */
	private void refresh() {
		boolean downloading = mDownloadState != 2;
		String status = mDownloadState == 1 ? mDownloadText + " " + mPercent + "%"
				: (!mDownloadText.equals("") ? mDownloadText
						: (mPercent > 0 && mPercent < 100 ? mPercent + "%" : ""));
		// Subscribe needs "1" from createView, no subscription and no publisher mode.
		mSubscribe.setVisibility(mSubAvailable && !mSubscribed && !mPublisher ? VISIBLE : GONE);
		mPrice.setVisibility(mLocked && !mPublisher ? VISIBLE : GONE);
		mPreview.setVisibility(mLocked && !mPublisher ? VISIBLE : GONE);
		// A locked issue still opens for a publisher. That case hides Price and Preview above and
		// shows Read and Download below.
		boolean open = !mLocked || mPublisher;
		mRead.setVisibility(open ? VISIBLE : GONE);
		mDownload.setVisibility(open && (mPercent < 100 || downloading) ? VISIBLE : GONE);
		mDownload.setText(downloading ? "Cancel" : "Download");
		// Download and Remove exclude each other, so exactly one shows on an open issue. At 100%
		// while idle, Remove shows. At 100% while downloading, Download shows, labelled Cancel.
		mRemove.setVisibility(open && mPercent >= 100 && !downloading ? VISIBLE : GONE);
		mProgress.setVisibility(open && (downloading || (mPercent > 0 && mPercent < 100)) ? VISIBLE : GONE);
		// Status example: state 1 with text "Downloading" at 40 gives "Downloading 40%". State 2
		// with empty text at 40 gives "40%".
		mProgress.setProgress(mPercent);
		mStatus.setText(status);
		mStatus.setVisibility(open && !status.equals("") ? VISIBLE : GONE);
	}

	/**
	 * Fills the texts and the subscription flag, then refreshes through updateDownloadPercentage.
	 * Lock, subscription and publisher state come from their own setters and may arrive before or
	 * after this call.
	 */
	public void createView(String magName, String editionName, String publisherName,
			String langCountry, String magDescription, String offer, String priceText,
			int orientation, String isSubAvailable, String downloadPercentage,
			String editionDescription, float screenInches, boolean isMobile, String screenType) {
		mMagName.setText(magName);
		mEditionName.setText(editionName);
		mPublisherName.setText(publisherName);
		mLangCountry.setText(langCountry);
		mDescription.setText(magDescription);
		mOffer.setText(offer);
		mPrice.setText(priceText);
		mEditionDescription = editionDescription;
		// Only the exact string "1" makes a subscription available.
		mSubAvailable = "1".equals(isSubAvailable);
		updateDownloadPercentage(downloadPercentage);
	}

	/**
	 * isPreview: locked (price and preview); otherwise open (read and download).
	 */
	public void isPreView(boolean isPreview, boolean isFreeOrOpen) {
		// Only the first flag drives the lock. True shows Price and Preview unless publisher mode
		// is on.
		mLocked = isPreview;
		refresh();
	}

	public void isSubscribed(boolean isSubscribed) {
		mSubscribed = isSubscribed;
		refresh();
	}

	public void isPublisher(boolean isPublisher, boolean flag) {
		// Publisher mode takes precedence over both the lock and the subscription state in
		// refresh.
		mPublisher = isPublisher;
		refresh();
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public void updateDownloadPercentage(String percent) {
		try {
			mPercent = Integer.parseInt(percent);
		} catch (NumberFormatException e) {
			// Null, "" or any non-integer resets the value to 0, with no range check. A value of
			// 100 or more counts as a finished download.
			mPercent = 0;
		}
		refresh();
	}

	public void updateDownloadingPercentage(String percent) {
		// Runs the same parse and refresh as updateDownloadPercentage.
		updateDownloadPercentage(percent);
	}

	/**
	 * state 0 waiting, 1 downloading (the text is followed by the percentage), 2 idle or done.
	 */
	public void setTextOfDownloadView(String text, int state) {
		// A null text counts as empty.
		mDownloadText = text == null ? "" : text;
		mDownloadState = state;
		refresh();
	}

	/**
	 * Resizes the card and keeps the cover at 0.75 of the new height. The constructor already set
	 * the layout params this method edits.
	 */
	public void setMyLayoutParams(int width, int height, int orientation) {
		getLayoutParams().width = width;
		getLayoutParams().height = height;
		mImageView.getLayoutParams().width = (int) (height * 0.75);
		// Changing the params in place does not trigger layout by itself, so this call applies
		// them.
		requestLayout();
	}

	public void setOnClickListener(latestIssueView listener) {
		mListener = listener;
	}
}
