/*
 * Builds, in code, a vertical card for the newest issue: a cover, text lines, a row of purchase
 * buttons, a download row and a progress bar. The state setters store purchase and download facts
 * in fields and end in refresh, which recomputes every child's visibility from those fields, so
 * the order of those calls does not matter. Taps on any child go through one shared click handler,
 * which maps the tapped view to one callback of the listener given to setOnClickListener.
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
 * The latest issue header on phones: cover over the magazine and issue texts, subscribe, price
 * and preview while locked, read and download (with progress) once open. An issue that is not
 * purchased is open when its price text is empty (free).
 */
public class IssueLatestMobileView extends LinearLayout {

	/**
	 * Callbacks for the card's taps. The magazine name maps to onMagDescriptionTapped, and the
	 * price tap hands over the stored price text.
	 */
	public interface latestIssueViewClickListener {
		void onSubscriptionClick(View v);

		void onReadLayoutTapped(View v);

		void onPriceLayoutTapped(String singleIssuePrice);

		void onMagDescriptionTapped();

		void onPreLayoutTapped(View v);

		void onIssueDescriptionTapped();

		void onImageClick(View v);

		void onDownloadLayoutTapped();
	}

	private ImageView mImageView;
	private TextView mMagName, mEditionName, mDescription, mOffer, mStatus;
	private Button mSubscribe, mPrice, mPreview, mRead, mDownload;
	private ProgressBar mProgress;
	private latestIssueViewClickListener mListener;

	/**
	 * An empty price means free, and a free issue counts as open in refresh. The field never holds
	 * null.
	 */
	private String mPriceText = "";
	private boolean mPurchased = false, mSubscribed = false, mSubAvailable = false;
	/**
	 * mDownloadState uses the codes documented on setTextOfDownloadView. It starts at 2 (idle), so
	 * the button reads Download rather than Cancel before any download starts.
	 */
	private int mPercent = 0, mDownloadState = 2;
	private String mDownloadText = "";

	public IssueLatestMobileView(Context context, int width, int height, boolean flag,
			Typeface buttonTypeface, Typeface descTypeface, boolean flag2, boolean flag3) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		setPadding(10, 10, 10, 10);
		setLayoutParams(new LayoutParams(width, height));

		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setOnClickListener(mClick);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		mMagName = IssueView.addText(this, buttonTypeface, 20, Color.BLACK);
		mMagName.setOnClickListener(mClick);
		mEditionName = IssueView.addText(this, buttonTypeface, 16, Color.BLACK);
		mDescription = IssueView.addText(this, descTypeface, 14, Color.DKGRAY);
		mDescription.setMaxLines(2);
		mDescription.setOnClickListener(mClick);
		mOffer = IssueView.addText(this, descTypeface, 14, Color.RED);

		LinearLayout buttons = new LinearLayout(context);
		addView(buttons);
		mSubscribe = IssueView.addButton(buttons, "Subscribe", buttonTypeface, mClick);
		mPrice = IssueView.addButton(buttons, "", buttonTypeface, mClick);
		mPreview = IssueView.addButton(buttons, "Preview", buttonTypeface, mClick);
		mRead = IssueView.addButton(buttons, "Read", buttonTypeface, mClick);

		LinearLayout download = new LinearLayout(context);
		addView(download);
		mDownload = IssueView.addButton(download, "Download", buttonTypeface, mClick);
		mStatus = IssueView.addText(download, descTypeface, 14, Color.DKGRAY);

		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Applies the defaults. The price is empty, so the card starts open, showing Read and
		// Download and hiding Price, Preview, Subscribe, the progress bar and the status.
		refresh();
	}

	/**
	 * Field initializers run right after super(), before the constructor body, so mClick is
	 * already set when the constructor passes it to the children, even though it is declared
	 * below.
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
			} else if (v == mMagName) {
				mListener.onMagDescriptionTapped();
			} else if (v == mDescription) {
				mListener.onIssueDescriptionTapped();
			} else if (v == mSubscribe) {
				mListener.onSubscriptionClick(v);
			} else if (v == mPrice) {
				// Sends the stored text, which setText also put on the button. It is "" rather
				// than null when no price was given.
				mListener.onPriceLayoutTapped(mPriceText);
			} else if (v == mPreview) {
				mListener.onPreLayoutTapped(v);
			} else if (v == mRead) {
				mListener.onReadLayoutTapped(v);
			} else if (v == mDownload) {
				mListener.onDownloadLayoutTapped();
			}
		}
	};

	/**
	 * Shows the views that fit the purchase and download state.
	 */
	private void refresh() {
		// An issue that is purchased or free (empty price) is open: Read and Download replace
		// Price and Preview.
		boolean open = mPurchased || mPriceText.equals("");
		boolean downloading = mDownloadState != 2;
		// Example: state 1 with text "Downloading" at 40 gives "Downloading 40%". State 0 with
		// "Waiting" gives "Waiting". State 2 with empty text at 40 gives "40%". At 0 or 100 it
		// gives "", which hides the status.
		String status = mDownloadState == 1 ? mDownloadText + " " + mPercent + "%"
				: (!mDownloadText.equals("") ? mDownloadText
						: (mPercent > 0 && mPercent < 100 ? mPercent + "%" : ""));
		mSubscribe.setVisibility(mSubAvailable && !mSubscribed ? VISIBLE : GONE);
		mPrice.setVisibility(open ? GONE : VISIBLE);
		mPreview.setVisibility(open ? GONE : VISIBLE);
		mRead.setVisibility(open ? VISIBLE : GONE);
		// While a download runs, this button stays visible and is labelled Cancel, even at 100%.
		// When idle at 100 it hides; this card has no Remove button.
		mDownload.setVisibility(open && (mPercent < 100 || downloading) ? VISIBLE : GONE);
		mDownload.setText(downloading ? "Cancel" : "Download");
		// The bar shows in any non-idle state. While idle, it shows only for a partial download of
		// 1 to 99 percent.
		mProgress.setVisibility(open && (downloading || (mPercent > 0 && mPercent < 100)) ? VISIBLE : GONE);
		mProgress.setProgress(mPercent);
		mStatus.setText(status);
		mStatus.setVisibility(open && !status.equals("") ? VISIBLE : GONE);
	}

	public void setText(String magName, String priceText, String editionName, String offer,
			String magGold, String downloadPercentage, String editionDescription) {
		mMagName.setText(magName);
		mEditionName.setText(editionName);
		mDescription.setText(editionDescription);
		mOffer.setText(offer);
		// A null price becomes "", which refresh treats as free.
		mPriceText = priceText == null ? "" : priceText;
		mPrice.setText(mPriceText);
		// Ends in refresh through updateDownloadPercentage, so the new price takes effect at once.
		updateDownloadPercentage(downloadPercentage);
	}

	public void isIssuePurchased(boolean isPurchased, boolean isSubscribed, String isSubAvailable) {
		mPurchased = isPurchased;
		mSubscribed = isSubscribed;
		// Only the exact string "1" enables the Subscribe button. Null or any other value disables
		// it.
		mSubAvailable = "1".equals(isSubAvailable);
		refresh();
	}

	public void updateDownloadPercentage(String percent) {
		try {
			mPercent = Integer.parseInt(percent);
		} catch (NumberFormatException e) {
			// Null, "", "45.5" or any other non-integer resets the value to 0. There is no range
			// check, so 150 or -5 is kept as it is.
			mPercent = 0;
		}
		refresh();
	}

	/**
	 * Runs the same parse and refresh as updateDownloadPercentage.
	 */
	public void updateDownloadingPercentage(String percent) {
		updateDownloadPercentage(percent);
	}

	/**
	 * state 0 waiting, 1 downloading (the text is followed by the percentage), 2 idle or done.
	 */
	public void setTextOfDownloadView(String text, int state) {
		// A null text counts as empty and falls back to the percent-only status.
		mDownloadText = text == null ? "" : text;
		mDownloadState = state;
		refresh();
	}

	public ImageView getIssueImageView() {
		return mImageView;
	}

	public void setOnClickListener(latestIssueViewClickListener listener) {
		mListener = listener;
	}
}
