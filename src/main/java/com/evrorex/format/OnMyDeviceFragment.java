/*
 * Shows a grid of the issues present on the device. It takes the edition ids the database lists
 * and matches them against the issue and special-issue lists passed in. Each cell shows download
 * state from downloadingArrayList and a percentage; callers push progress, start, completion and
 * cancel events through the public methods, which patch the cached issueList and redraw. Taps are
 * forwarded to the host activity, which must be a MainActivity because every handler casts context
 * to it. Subclasses change what is listed by overriding loadIssues and emptyTextId.
 */
package com.evrorex.format;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.garvalix.db.DbHelper;
import com.garvalix.model.Issues;
import com.garvalix.view.IssueView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

/**
 * The issues on the device (OnMyDeviceTable, newest read first) as issue cells with their
 * download state. A tap reads the issue, remove deletes its files, the download button cancels or
 * resumes its download. PurchaseView shows another list the same way through loadIssues().
 */
public class OnMyDeviceFragment extends Fragment {

	protected Context context;
	protected DbHelper db;
	/**
	 * Lookup source for findIssue; the issues shown are matched from here first.
	 */
	protected ArrayList<Issues> mIssues = new ArrayList<Issues>();
	/**
	 * Second lookup source, searched only when mIssues has no match.
	 */
	protected ArrayList<Issues> mSpecialIssues = new ArrayList<Issues>();
	/**
	 * Edition ids that are queued or downloading; each event replaces the whole reference with the
	 * caller's list.
	 */
	private ArrayList<String> downloadingArrayList = new ArrayList<String>();
	/**
	 * The list the adapter shows; it is replaced by notifyGrid and patched in place by
	 * setPercentage.
	 */
	private ArrayList<Issues> issueList = new ArrayList<Issues>();
	private GridView mGridView;
	private TextView mEmptyView;
	private IssueGridAdapter mAdapter;
	private Typeface issueTitleTypeFace, issueDescriptionTypeFace, buttonTypeFace;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private String screenType;
	private boolean isMobile;
	private float screenInches;

	/**
	 * This constructor leaves db null and both issue lists empty; onCreate then opens its own
	 * database, and loadIssues finds nothing to match.
	 */
	public OnMyDeviceFragment() {
	}

	/**
	 * Keeps only db, downloadingArrayList and the two issue lists; the lists are held by
	 * reference, so later changes the caller makes to them appear on the next reload.
	 */
	public OnMyDeviceFragment(Context c, DbHelper db, String screenType, ArrayList<String> downloadingArrayList, ArrayList<Issues> issues, ArrayList<Issues> specialIssues) {
		this.db = db;
		this.downloadingArrayList = downloadingArrayList;
		this.mIssues = issues;
		this.mSpecialIssues = specialIssues;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		if (db == null) {
			db = new DbHelper(context);
			db.open();
		}
		screenType = getString(R.string.screen_type);
		// A screen_type resource of "1" marks a phone: one column and phone-style cells.
		isMobile = screenType.equals("1");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Diagonal in inches, from pixels divided by dpi on each axis, then rounded. Example:
		// 1080x1920 px at 480 dpi gives 2.25 by 4.0 inches, a diagonal of about 4.59, stored as
		// 5.0.
		screenInches = Math.round((float) Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2)));

		issueTitleTypeFace = Typeface.createFromAsset(context.getAssets(), "FlamaSemicondensed-Basic.otf");
		issueDescriptionTypeFace = Typeface.createFromAsset(context.getAssets(), "flamasemicondensed-light.ttf");
		buttonTypeFace = Typeface.createFromAsset(context.getAssets(), "FlamaSemicondensed-Book.otf");

		// Each instance creates and initialises its own loader with a disk cache in that folder;
		// memory caching is off in the options, so covers come from disk or the network.
		mImageLoader = new ImageLoader();
		mImageLoader.init(new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY)
				.diskCache(new UnlimitedDiskCache(new File("/sdcard/EvrorexImages/")))
				.denyCacheImageMultipleSizesInMemory().build());
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.thumb_image)
				.showImageForEmptyUri(R.drawable.thumb_image)
				.showImageOnFail(R.drawable.thumb_image).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(context);
		mGridView = new GridView(context);
		mEmptyView = new TextView(context);
		mEmptyView.setText(emptyTextId());
		mEmptyView.setTextSize(18);
		// Padding is 2% of screen width. For example, 1080 px gives 21 px, and half of that, 10
		// px, is used for the grid's sides and its vertical spacing.
		int padding = (int) (getResources().getDisplayMetrics().widthPixels * .02);
		mEmptyView.setPadding(padding, padding, padding, padding);
		mGridView.setPadding(padding / 2, padding, padding / 2, padding);
		mGridView.setVerticalSpacing(padding / 2);
		// The empty-state text is added after the grid, so the FrameLayout draws it on top of the
		// grid.
		layout.addView(mGridView);
		layout.addView(mEmptyView);

		mAdapter = new IssueGridAdapter();
		mGridView.setAdapter(mAdapter);
		// The column count is set before the first load, because cell width is derived from it.
		configChange(getResources().getConfiguration());
		notifyGrid();
		return layout;
	}

	/**
	 * The issues the grid shows: those of the magazine's issues and special issues that are on
	 * the device, most recently read first, with their stored download percentage.
	 */
	protected ArrayList<Issues> loadIssues() {
		ArrayList<Issues> list = new ArrayList<Issues>();
		// The order comes from getOnMyDevEditionIds. Ids with no matching issue in either list are
		// skipped. The stored percentage is written into the shared Issues object itself, so the
		// same object in mIssues carries it too.
		for (String editionId : db.getOnMyDevEditionIds()) {
			Issues issue = findIssue(editionId);
			if (issue != null) {
				issue.setDownnloadPercentage(db.getIssuePercentage(editionId));
				list.add(issue);
			}
		}
		return list;
	}

	/**
	 * Linear search through regular issues and then special issues; if an id appears in both, the
	 * regular issue is returned, and null is returned when neither list has it.
	 */
	protected Issues findIssue(String editionId) {
		for (Issues issue : mIssues) {
			if (issue.getEditionId().equals(editionId))
				return issue;
		}
		for (Issues issue : mSpecialIssues) {
			if (issue.getEditionId().equals(editionId))
				return issue;
		}
		return null;
	}

	protected int emptyTextId() {
		return R.string.no_issues_on_device;
	}

	/**
	 * Reloads the list and redraws the grid.
	 */
	public void notifyGrid() {
		// Before onCreateView the adapter and views do not exist, so the call does nothing;
		// onCreateView loads the list itself.
		if (mAdapter == null)
			return;
		issueList = loadIssues();
		mEmptyView.setVisibility(issueList.size() == 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	public void configChange(Configuration newConfig) {
		if (mGridView == null)
			return;
		// Phones get one column; other screens get three in landscape and two in portrait.
		if (isMobile)
			mGridView.setNumColumns(1);
		else
			mGridView.setNumColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
		// Setting the adapter again makes the grid rebuild every cell. Cells are sized from the
		// column count only when they are created, so without this they would keep their old
		// width.
		mGridView.setAdapter(mAdapter);
	}

	public void updateProgress(String editionId, int downloadingPercentage) {
		// The number is turned into a string because percentages are stored as strings.
		setPercentage(editionId, downloadingPercentage + "");
	}

	/**
	 * A new download reloads the whole list, since it may add an issue to the device; progress and
	 * completion only patch the percentage.
	 */
	public void addDownload(String editionId, ArrayList<String> downloadingEditionIds) {
		this.downloadingArrayList = downloadingEditionIds;
		notifyGrid();
	}

	public void completeDownload(String editionId, ArrayList<String> downloadingEditionIds) {
		this.downloadingArrayList = downloadingEditionIds;
		// "100" marks the issue as finished; once its id is absent from the new downloading list,
		// the cell shows no download text.
		setPercentage(editionId, "100");
	}

	/**
	 * A percentage of "0" keeps the stored one, so a cancelled download shows its earlier progress.
	 */
	public void deleteDownload(String editionId, ArrayList<String> downloadingEditionIds, String downloadPercentage) {
		this.downloadingArrayList = downloadingEditionIds;
		// A null or "0" percentage only redraws with the new downloading list, leaving the
		// percentage already held on the issue.
		if (downloadPercentage != null && !downloadPercentage.equals("0"))
			setPercentage(editionId, downloadPercentage);
		else if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	protected void setPercentage(String editionId, String percentage) {
		// Only the in-memory issueList changes; the next notifyGrid replaces these values with the
		// percentages stored in the database.
		for (Issues issue : issueList) {
			if (issue.getEditionId().equals(editionId))
				issue.setDownnloadPercentage(percentage);
		}
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * A null or non-numeric percentage counts as 0.
	 */
	private int percentageOf(Issues issue) {
		try {
			return Integer.parseInt(issue.getDownloadPercentage());
		} catch (Exception e) {
			return 0;
		}
	}

	private class IssueGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return issueList.size();
		}

		@Override
		public Object getItem(int position) {
			return issueList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Issues issue = issueList.get(position);
			IssueView v;
			if (convertView == null) {
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				// Column width is the screen width minus 4%, divided by the column count. Example:
				// 1080 px and 3 columns gives (1080 - 43) / 3 = 345 px, and a height of 345 / 1.55
				// = 222 px.
				int colWidth = (screenWidth - (int) (screenWidth * .04)) / mGridView.getNumColumns();
				v = new IssueView(context, colWidth, (int) (colWidth / 1.55), issueDescriptionTypeFace, issueTitleTypeFace, buttonTypeFace,
						isMobile, screenType, screenInches, false, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
			} else {
				// A reused cell keeps the size it was created with, which is why configChange
				// resets the adapter.
				v = (IssueView) convertView;
			}

			int percentage = percentageOf(issue);
			v.setTexts(issue.getEditionName(), issue.getEditionDescription(), "");
			// Cells in this grid never show a price.
			v.isIssuePurchased(false, false);
			// Three states: queued at 0% shows waiting (mode 0); queued with progress shows text
			// such as "37% downloading" (mode 1); not queued shows no text (mode 2).
			if (downloadingArrayList.contains(issue.getEditionId())) {
				if (percentage == 0)
					v.setTextOfDownloadView(getString(R.string.waitingtodownload), 0);
				else
					v.setTextOfDownloadView(percentage + "% " + getString(R.string.downloading), 1);
			} else {
				v.setTextOfDownloadView("", 2);
			}
			v.updateDownloadPercentage(percentage);
			mImageLoader.displayImage(issue.getHighRes(), "device_" + issue.getEditionId(), v.getImageView(), options);

			// A new listener is set on every bind, so a reused cell acts on the issue it currently
			// shows.
			v.setOnClickListener(new IssueView.onClickListener() {
				@Override
				public void onRemoveButtonTapped() {
					((MainActivity) context).deleteFiles(issue.getEditionId(), true);
				}

				@Override
				public void onReadNowLayoutTapped(View v) {
					((MainActivity) context).gotoReaderScreen(issue.getEditionId(), v);
				}

				@Override
				public void onPriceViewLayoutTapped() {
				}

				@Override
				public void onPreviewLayoutTapped(View v) {
					((MainActivity) context).gotoReaderScreen(issue.getEditionId(), v);
				}

				@Override
				public void onImageViewTapped(View v) {
					((MainActivity) context).gotoReaderScreen(issue.getEditionId(), v);
				}

				@Override
				public void onDownloadLayoutTapped() {
					// Tapping a queued issue cancels it, tapping an unfinished one starts it, and
					// tapping a complete one does nothing.
					if (downloadingArrayList.contains(issue.getEditionId()))
						((MainActivity) context).deleteDownload(issue.getEditionId());
					else if (percentageOf(issue) < 100)
						((MainActivity) context).startDownload(issue, false, false);
				}

				@Override
				public void onDescriptionTapped() {
					((MainActivity) context).displayDescription(getString(R.string.issuedescription), issue.getEditionDescription(), "", "",
							getResources().getDisplayMetrics().heightPixels);
				}
			});
			return v;
		}
	}
}
