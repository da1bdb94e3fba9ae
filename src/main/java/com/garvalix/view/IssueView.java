/*
 * Builds, in code, one horizontal issue cell: a cover on the left and, on the right, a title, a
 * description, purchase buttons, a download row and a progress bar. isIssuePurchased and the
 * download setters store state in fields and end in refresh, which derives every child's
 * visibility from them. A single click handler maps taps to the listener's callbacks. The static
 * addText and addButton helpers also build the children of the issue header views in this package.
 */
package com.garvalix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * An issue cell: cover, title, description, price (or Free), preview or read, and a download
 * button with its progress bar and text; a downloaded issue shows remove instead of download.
 * A locked issue shows price and preview; an open one (owned or free) read and download.
 */
public class IssueView extends LinearLayout {

	public interface onClickListener {
		void onRemoveButtonTapped();

		void onReadNowLayoutTapped(View v);

		void onPriceViewLayoutTapped();

		void onPreviewLayoutTapped(View v);

		void onImageViewTapped(View v);

		void onDownloadLayoutTapped();

		void onDescriptionTapped();
	}

	private ImageView mImageView;
	private TextView mTitle, mDescription, mStatus;
	private Button mPrice, mPreview, mRead, mDownload, mRemove;
	private ProgressBar mProgress;
	private onClickListener mListener;

	/**
	 * Starts locked, so a new cell shows Price and Preview until isIssuePurchased says otherwise.
	 */
	private boolean mLocked = true, mFree = false;
	/**
	 * mDownloadState uses the codes documented on setTextOfDownloadView. Starting at 2 (idle)
	 * keeps Cancel hidden.
	 */
	private int mPercent = 0, mDownloadState = 2;
	private String mDownloadText = "";

	public IssueView(Context context, int width, int height, Typeface descTypeface,
			Typeface titleTypeface, Typeface buttonTypeface, boolean isMobile, String screenType,
			float screenInches, boolean isPublisher, boolean isLollipop) {
		super(context);
		setBackgroundColor(Color.WHITE);
		// Uses AbsListView layout params, the type an AbsListView such as a GridView expects of
		// its child views.
		setLayoutParams(new AbsListView.LayoutParams(width, height));

		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setOnClickListener(mClick);
		// The cover is three quarters as wide as the cell is tall: a height of 200 gives 150 px.
		addView(mImageView, new LayoutParams((int) (height * 0.75), LayoutParams.MATCH_PARENT));

		LinearLayout column = new LinearLayout(context);
		column.setOrientation(VERTICAL);
		column.setPadding(10, 0, 10, 0);
		addView(column, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		mTitle = new TextView(context);
		mTitle.setTypeface(titleTypeface);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTextSize(16);
		mTitle.setOnClickListener(mClick);
		column.addView(mTitle);

		mDescription = new TextView(context);
		mDescription.setTypeface(descTypeface);
		mDescription.setTextColor(Color.DKGRAY);
		mDescription.setMaxLines(3);
		mDescription.setOnClickListener(mClick);
		column.addView(mDescription);

		LinearLayout buttons = new LinearLayout(context);
		column.addView(buttons);
		mPrice = addButton(buttons, "", buttonTypeface, mClick);
		mPreview = addButton(buttons, "Preview", buttonTypeface, mClick);
		mRead = addButton(buttons, "Read", buttonTypeface, mClick);

		LinearLayout download = new LinearLayout(context);
		column.addView(download);
		mDownload = addButton(download, "Download", buttonTypeface, mClick);
		mRemove = addButton(download, "Remove", buttonTypeface, mClick);
		mStatus = new TextView(context);
		mStatus.setTextColor(Color.DKGRAY);
		download.addView(mStatus);

		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		column.addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Applies the defaults: locked, with every download control hidden.
		refresh();
	}

	/** A text added to the parent; the issue views build their cells with it. */
	static TextView addText(LinearLayout parent, Typeface typeface, int size, int color) {
		TextView text = new TextView(parent.getContext());
		text.setTypeface(typeface);
		text.setTextSize(size);
		text.setTextColor(color);
		parent.addView(text);
		return text;
	}

	/** A button added to the parent, reporting to the click listener. */
	static Button addButton(LinearLayout parent, String text, Typeface typeface, View.OnClickListener click) {
		Button button = new Button(parent.getContext());
		button.setText(text);
		button.setTypeface(typeface);
		button.setOnClickListener(click);
		parent.addView(button);
		return button;
	}

	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListener == null) {
				return;
			}
			if (v == mImageView) {
				mListener.onImageViewTapped(v);
			} else if (v == mTitle || v == mDescription) {
				mListener.onDescriptionTapped();
			} else if (v == mPrice && mLocked) {
				mListener.onPriceViewLayoutTapped();
			} else if (v == mPreview) {
				mListener.onPreviewLayoutTapped(v);
			} else if (v == mRead) {
				mListener.onReadNowLayoutTapped(v);
			} else if (v == mDownload) {
				mListener.onDownloadLayoutTapped();
			} else if (v == mRemove) {
				mListener.onRemoveButtonTapped();
			}
		}
	};

	/**
	 * Shows the views that fit the purchase and download state.
	 */
	private void refresh() {
		boolean downloading = mDownloadState != 2;
		// Unlike the header views, the percentage is never added to the text. "Downloading" at 40
		// shows only "Downloading"; with empty text it shows "40%".
		String status = !mDownloadText.equals("") ? mDownloadText
				: (mPercent > 0 && mPercent < 100 ? mPercent + "%" : "");
		// Price shows when the issue is locked or free, and hides only for an owned issue.
		mPrice.setVisibility(mLocked || mFree ? VISIBLE : GONE);
		mPreview.setVisibility(mLocked ? VISIBLE : GONE);
		mRead.setVisibility(mLocked ? GONE : VISIBLE);
		mDownload.setVisibility(!mLocked && (mPercent < 100 || downloading) ? VISIBLE : GONE);
		mDownload.setText(downloading ? "Cancel" : "Download");
		// Download and Remove exclude each other on an unlocked cell. Remove shows only at 100% or
		// more while idle.
		mRemove.setVisibility(!mLocked && mPercent >= 100 && !downloading ? VISIBLE : GONE);
		mProgress.setVisibility(!mLocked && (downloading || (mPercent > 0 && mPercent < 100)) ? VISIBLE : GONE);
		mProgress.setProgress(mPercent);
		mStatus.setText(status);
		mStatus.setVisibility(!mLocked && !status.equals("") ? VISIBLE : GONE);
	}

	/**
	 * Changes only the texts. No visibility depends on them, so no refresh is needed.
	 */
	public void setTexts(String editionName, String editionDescription, String priceText) {
		mTitle.setText(editionName);
		mDescription.setText(editionDescription);
		mPrice.setText(priceText);
	}

	/**
	 * (true, any) locked: price and preview; (false, true) free; (false, false) owned.
	 */
	public void isIssuePurchased(boolean isLocked, boolean isFree) {
		mLocked = isLocked;
		// Free counts only when the issue is unlocked, so (true, true) is plainly locked.
		mFree = !isLocked && isFree;
		refresh();
	}

	/**
	 * state 0 waiting, 1 downloading, 2 idle or done.
	 */
	public void setTextOfDownloadView(String text, int state) {
		mDownloadText = text == null ? "" : text;
		mDownloadState = state;
		refresh();
	}

	/**
	 * Taken as is, with no range check. A value of 100 or more counts as downloaded, so Remove can
	 * replace Download.
	 */
	public void updateDownloadPercentage(int percent) {
		mPercent = percent;
		refresh();
	}

	public void progressBarPercentage(int percent) {
		// Runs the same store and refresh as updateDownloadPercentage.
		updateDownloadPercentage(percent);
	}

	public ImageView getImageView() {
		return mImageView;
	}

	/**
	 * Resizes the cell and keeps the cover at 0.75 of the new height. requestLayout makes the
	 * edited params take effect.
	 */
	public void setMyLayoutParams(int width, int height, int orientation) {
		getLayoutParams().width = width;
		getLayoutParams().height = height;
		mImageView.getLayoutParams().width = (int) (height * 0.75);
		requestLayout();
	}

	public void setOnClickListener(onClickListener listener) {
		mListener = listener;
	}
}
