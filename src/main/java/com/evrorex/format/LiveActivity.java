/*
 * Shows one feed's articles in a pull-to-refresh grid under two-level category tabs, and opens a
 * tapped article in a reader or gallery screen. onCreate turns the FeedId extra into the category
 * and article URLs, then getCatagories fetches the categories in the background, saves them to the
 * database, builds the tabs on the UI thread and loads the first category through getArticles. Tab
 * taps and pulls also go through getArticles, which swaps in a new articlesArrayList that the
 * adapter reads on every call. Column count and cell sizes come from the screen width, the
 * orientation and the screen_type resource, and configChange recomputes them on rotation.
 */
package com.evrorex.format;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.drarotor.live.GetJSONString;
import com.drarotor.live.PhotoGalleryActivity;
import com.drarotor.live.ReaderActivity;
import com.drarotor.live.parser.ArticlesParser;
import com.drarotor.live.parser.CategoriesParser;
import com.drarotor.live.widgets.OnTabClickListener;
import com.drarotor.live.widgets.PullRefreshContainerView;
import com.drarotor.live.widgets.TwoLayeredTabView;
import com.garvalix.db.DbHelper;
import com.garvalix.model.GetArticles;
import com.garvalix.model.GetCategoriesFeed;
import com.garvalix.model.GetSubCategories;
import com.garvalix.utils.FlurryKey;
import com.garvalix.utils.FlurryLogEvent;
import com.garvalix.view.CustomFillToast;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

public class LiveActivity extends Activity {

	private DbHelper db;

	private GridView articlesGrid;
	private TextView mRefreshHeader;
	private DisplayImageOptions mOptions;
	private LinearLayout mBtnLiveBack;
	private TextView btnMagazine;
	private TwoLayeredTabView categoriesTab;
	private AbsListView.LayoutParams mGridRowParams;
	private PullRefreshContainerView mContainerView;
	private ArticleGridAdapter mArticleAdapter;
	private CustomFillToast internetToast;
	private DisplayMetrics displayMetrics;
	private ImageLoader mImageLoader;

	/**
	 * onCreate appends the feed id and a slash; each article request then adds the category id and
	 * ".json".
	 */
	private String baseURL = "http://newsfeeds.example/magazine/";
	/**
	 * onCreate turns this into the feed's category.json address.
	 */
	private String categoryURL = "http://newsfeeds.example/magazine/";
	private String screenType;

	/**
	 * Replaced on the UI thread by each load, not only cleared, so the adapter always reads this
	 * field and never holds its own copy.
	 */
	private ArrayList<GetArticles> articlesArrayList = new ArrayList<GetArticles>();
	private ArrayList<GetCategoriesFeed> categoryArrayList = new ArrayList<GetCategoriesFeed>();
	/**
	 * Ids of categories whose server fetch returned at least one article during this activity's
	 * life; a tab load for an id listed here reads the database instead of the network. A
	 * pull-to-refresh can add an id again, which contains ignores.
	 */
	private ArrayList<String> fecthedArray = new ArrayList<String>();

	private int screenWidth;
	private int screenHeight;
	/**
	 * 2 or 3 when isMobile, otherwise 3 or 4, for portrait and landscape respectively.
	 */
	private int noOfColumns;
	private int rowWidth;
	private int rowHeight;
	private int screenOrientation;

	private String feedId = "";

	/**
	 * True only when the screen_type resource is "1".
	 */
	private boolean isMobile = false;

	private String baseFilePath = "";
	/**
	 * Starts as "1", becomes the first category's id once categories load and then the last tapped
	 * tab's id; pull-to-refresh reloads whatever it holds.
	 */
	private String categoryID = "1";
	/**
	 * Set when a pull reaches REFRESHING and cleared by the next article task's onPreExecute, so
	 * it affects one load only.
	 */
	private boolean mLoadingProgressBar = false;
	private String FLURRY_API_KEY = FlurryKey.getFlurryKey();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.india_today_live);

		screenType = getResources().getString(R.string.screen_type);

		db = new DbHelper(this);
		// The helper stays open for the activity's life and is used from both background tasks and
		// the UI thread.
		db.open();
		feedId = getIntent().getStringExtra("FeedId");
		baseURL += feedId + "/";
		categoryURL += feedId + "/category.json";

		// Any other screen_type value is treated as a tablet.
		if (screenType.equals("1"))
			isMobile = true;

		mImageLoader = new ImageLoader();
		// Three loader threads at normal priority, a disk cache with no size limit, and only one
		// decoded size per image held in memory.
		mImageLoader.init(new ImageLoaderConfiguration.Builder(LiveActivity.this).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY)
				.diskCache(new UnlimitedDiskCache(new File(baseFilePath))).denyCacheImageMultipleSizesInMemory().build());

		// One placeholder covers loading, a missing URI and a failed load; images are cached on
		// disk but not in memory.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.livedefaultnew)
				.showImageForEmptyUri(R.drawable.livedefaultnew).showImageOnFail(R.drawable.livedefaultnew).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888).build();

		displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		// Two 1% margins come off the width, e.g. 1080 px gives 1080 - 10 - 10 = 1060.
		screenWidth = screenWidth - (int) (screenWidth * 0.01) - (int) (screenWidth * 0.01);
		screenHeight = displayMetrics.heightPixels;
		screenOrientation = getResources().getConfiguration().orientation;

		// Column count depends on device type and orientation only, not on width in pixels.
		if (!isMobile) {
			if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
				noOfColumns = 3;
			else
				noOfColumns = 4;
		} else {
			if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
				noOfColumns = 2;
			else
				noOfColumns = 3;
		}

		mArticleAdapter = new ArticleGridAdapter();

		rowWidth = screenWidth / noOfColumns;
		// Cells are one sixth taller than wide: for 1060 px and 2 columns, rowWidth is 530 and
		// rowHeight 530 + 88 = 618.
		rowHeight = rowWidth + (rowWidth / 6);

		mRefreshHeader = new TextView(this);
		mRefreshHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mRefreshHeader.setGravity(Gravity.CENTER);
		mRefreshHeader.setText("Pull to refresh...");

		mContainerView = (PullRefreshContainerView) findViewById(R.id.pullView);

		// The header's text is changed by the state listener as the pull progresses.
		mContainerView.setRefreshHeader(mRefreshHeader);

		// The listener reads categoryID and the grid only when a pull happens, so it can be
		// attached before the grid is wired below.
		pullRefreshFunctionality();

		btnMagazine = (TextView) findViewById(R.id.btnMagazine);
		mBtnLiveBack = (LinearLayout) findViewById(R.id.mBtnLiveBack);
		categoriesTab = (TwoLayeredTabView) findViewById(R.id.categories_tabView);
		articlesGrid = mContainerView.getList();
		articlesGrid.setAdapter(mArticleAdapter);
		// With 1060 px these give 10 px between columns and 15 px between rows.
		articlesGrid.setHorizontalSpacing((int) (screenWidth * 0.01));
		articlesGrid.setVerticalSpacing((int) (screenWidth * 0.015));
		articlesGrid.setNumColumns(noOfColumns);

		// Each cell's outer layout is 20 px narrower than its column, e.g. 510 by 618 in the
		// example above.
		mGridRowParams = new AbsListView.LayoutParams(rowWidth - 20, rowHeight);

		internetToast = new CustomFillToast(this, getResources().getColor(R.color.toast_internet), R.drawable.caution, CustomFillToast.DURATION_4000);

		// The list is always empty on a fresh instance, so categories are requested on every
		// creation.
		if (categoryArrayList.size() == 0)
			getCatagories();

		onClick();
	}

	@SuppressLint("NewApi")
	public void configChange(Configuration newConfig) {
		screenOrientation = getResources().getConfiguration().orientation;

		displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		if (!isMobile) {
			if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
				noOfColumns = 3;
			else {
				noOfColumns = 4;
			}
		} else {
			if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
				noOfColumns = 2;
			else
				noOfColumns = 3;
		}

		rowWidth = screenWidth / noOfColumns;
		rowHeight = rowWidth + (rowWidth / 6);

		mGridRowParams = new AbsListView.LayoutParams(rowWidth - 20, rowHeight);
		articlesGrid.setNumColumns(noOfColumns);
		// Setting the adapter again makes the grid re-inflate its cells, which picks up the new
		// mGridRowParams; cells reused from before would keep the sizes given when they were first
		// inflated.
		articlesGrid.setAdapter(mArticleAdapter);
	}

	// get the latest articles from server of the selected category
	private void getArticles(String articleURL, String pullRefresh) {
		// Parameters are the URL, "0" or "1", and the category id read when execute is called, so
		// a later tab change does not alter this task's category.
		new AsyncTask<String, Void, ArrayList<GetArticles>>() {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				try {

					progressDialog = ProgressDialog.show(LiveActivity.this, "", getString(R.string.please_wait), false);
					progressDialog.setIndeterminate(true);

					// Only a pull-to-refresh sets the flag, and the dialog is already showing from
					// show above.
					if (mLoadingProgressBar) {
						mLoadingProgressBar = false;
						progressDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected ArrayList<GetArticles> doInBackground(String... params) {

				// params[1] is "0" for a tab or first load and "1" for pull-to-refresh; only "0"
				// can use the cache. params[2] is the category asked for, and the list is built
				// apart from the one the grid shows.
				ArrayList<GetArticles> articles = new ArrayList<GetArticles>();
				if (fecthedArray.contains(params[2]) && params[1].equalsIgnoreCase("0")) {
					articles = db.getArticles(params[2]);
				} else {
					GetJSONString jString = new GetJSONString();
					String jResponse = jString.makeServiceCall(params[0]);
					ArticlesParser aParser = new ArticlesParser();
					aParser.parser(jResponse, articles);

					// An empty list, whether the response failed or held no articles, falls back
					// to whatever rows were last saved for that category.
					if (articles.size() > 0) {
						fecthedArray.add(params[2]);
						// Replaces that category's saved rows with this fetch.
						insertArticlesDB(params[2], articles);
					} else
						articles = db.getArticles(params[2]);
				}

				return articles;
			}

			@Override
			protected void onPostExecute(ArrayList<GetArticles> result) {
				// Runs on the UI thread, so the grid sees the list built in the background only
				// here.
				articlesArrayList = result;
				mArticleAdapter.notifyDataSetChanged();
				// A new list starts at the top rather than at the previous scroll position.
				articlesGrid.smoothScrollToPosition(0);
				try {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute(articleURL, pullRefresh, categoryID);
	}

	// Fetch the category list from the server
	private void getCatagories() {
		new AsyncTask<String, Void, Void>() {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				try {
					progressDialog = ProgressDialog.show(LiveActivity.this, "", "Please wait ...", false);
					progressDialog.setIndeterminate(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
				// This runs on the UI thread, so the toast is raised through publishProgress from
				// doInBackground.
				internetToast.show(getResources().getString(R.string.please_check_your_internet));
			}

			@Override
			protected Void doInBackground(String... params) {

				GetJSONString jString = new GetJSONString();
				String jResponse = jString.makeServiceCall(params[0]);

				CategoriesParser mCategoryParser = new CategoriesParser();
				// The parser adds directly into the shared category list, which is empty on the
				// first call from onCreate.
				mCategoryParser.parser(jResponse, categoryArrayList);

				if (categoryArrayList.size() > 0)
					insertCategoryDB();
				else {
					// Warns about the connection, then uses the categories saved by an earlier
					// successful fetch.
					publishProgress();
					categoryArrayList = db.getCategories();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// With neither server nor database categories, no tabs are built and no articles
				// are requested.
				if (categoryArrayList.size() > 0) {
					String[] mainTabs = new String[categoryArrayList.size()];
					SparseArray<String[]> childTabs = new SparseArray<String[]>();
					String[] childTabsName;
					// Main tab i and childTabs key i both match index i of categoryArrayList,
					// which onTabClicked relies on to map a tap back to a category.
					for (int i = 0; i < categoryArrayList.size(); i++) {
						mainTabs[i] = categoryArrayList.get(i).getCategoryName();
						if (categoryArrayList.get(i).getSubCategoryArray().size() > 0) {
							childTabsName = new String[categoryArrayList.get(i).getSubCategoryArray().size()];
							for (int z = 0; z < categoryArrayList.get(i).getSubCategoryArray().size(); z++) {
								childTabsName[z] = categoryArrayList.get(i).getSubCategoryArray().get(z).getName();
							}
						} else {
							childTabsName = new String[0];
						}
						childTabs.put(i, childTabsName);
					}

					categoriesTab.setTabs(mainTabs, childTabs);
					// The tap listener is attached only after the tabs exist.
					onClicks();

					// The first category is loaded as if its tab had been tapped.
					categoryID = categoryArrayList.get(0).getCategoryId();
					getArticles(baseURL + categoryID + ".json", "0");
				}
			}

		}.execute(categoryURL);
	}

	// Insert categories table
	private void insertCategoryDB() {

		// All categories are deleted before inserting, so the table holds only the latest
		// successful fetch.
		db.deleteCategory();

		for (int z = 0; z < categoryArrayList.size(); z++) {
			db.insertCategory(categoryArrayList.get(z));
		}
	}

	// Insert articles table
	private void insertArticlesDB(final String category_ID, ArrayList<GetArticles> articles) {
		// Only this category's articles are removed, so other categories' saved rows stay.
		db.deleteArticles(category_ID);
		for (int i = 0; i < articles.size(); i++)
			db.insertArticles(category_ID, articles.get(i));

	}

	private void onClicks() {
		categoriesTab.setOnTabClickListener(new OnTabClickListener() {
			@Override
			public void onTabClicked(int mainTab, int ChildTab) {
				// ChildTab is -1 when a main tab without sub-categories is tapped; for a main tab
				// with sub-categories the tab view reports its first child, 0.
				if (ChildTab == -1 && categoryArrayList.get(mainTab).getSubCategoryArray().size() == 0) {
					articlesArrayList.clear();
					categoryID = categoryArrayList.get(mainTab).getCategoryId();
					getArticles(baseURL + categoryID + ".json", "0");
				} else {
					articlesArrayList.clear();
					// Reached for a child tab tap or a main tab with sub-categories; ChildTab
					// indexes that main tab's sub-category list.
					categoryID = categoryArrayList.get(mainTab).getSubCategoryArray().get(ChildTab).getId();
					getArticles(baseURL + categoryID + ".json", "0");
				}
				// A session is opened and closed around each category event.
				FlurryAgent.onStartSession(LiveActivity.this, FLURRY_API_KEY);
				new FlurryLogEvent(LiveActivity.this).flurryCategoryTapped(categoryID, categoryArrayList.get(mainTab).getCategoryName());
				FlurryAgent.onEndSession(LiveActivity.this);
			}
		});
	}

	// Goto detailed article page
	private void gotoDetailedArticlePage(int position) {
		Intent readerIntent;
		// Format is compared ignoring case; news and video both open ReaderActivity with a Format
		// extra, photo opens the gallery without feedId or Format, and any other format does
		// nothing.
		if (articlesArrayList.get(position).getFormat().equalsIgnoreCase("news")) {
			readerIntent = new Intent(this, ReaderActivity.class);
			// The whole list and the tapped index go along so the next screen can start at that
			// article.
			readerIntent.putExtra("Artilces", articlesArrayList);
			readerIntent.putExtra("tapPosition", position);
			readerIntent.putExtra("Format", "news");
			readerIntent.putExtra("feedId", feedId);
			readerIntent.putExtra("basePath", baseFilePath);
			readerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(readerIntent);
		}

		else if (articlesArrayList.get(position).getFormat().equalsIgnoreCase("photo")) {
			readerIntent = new Intent(this, PhotoGalleryActivity.class);
			readerIntent.putExtra("Artilces", articlesArrayList);
			readerIntent.putExtra("tapPosition", position);
			readerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			readerIntent.putExtra("basePath", baseFilePath);
			startActivity(readerIntent);
		}

		else if (articlesArrayList.get(position).getFormat().equalsIgnoreCase("video")) {
			readerIntent = new Intent(this, ReaderActivity.class);

			readerIntent.putExtra("Artilces", articlesArrayList);

			readerIntent.putExtra("tapPosition", position);
			readerIntent.putExtra("feedId", feedId);
			readerIntent.putExtra("basePath", baseFilePath);
			readerIntent.putExtra("Format", "video");
			readerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(readerIntent);
		}
	}

	// Pull refresh functionality
	private void pullRefreshFunctionality() {
		mContainerView.setOnChangeStateListener(new PullRefreshContainerView.OnChangeStateListener() {
			@Override
			public void onChangeState(PullRefreshContainerView container, int state) {
				switch (state) {
				case PullRefreshContainerView.PULL_TO_REFRESH:
					mRefreshHeader.setText("Pull to refresh...");
					break;
				case PullRefreshContainerView.RELEASE_TO_REFRESH:
					mRefreshHeader.setText("Release to refresh...");
					break;
				// The header is closed straight away, the dialog flag is set, and the current
				// category is refetched with "1" so the database copy is skipped.
				case PullRefreshContainerView.REFRESHING:
					mRefreshHeader.setText("Loading...");
					mLoadingProgressBar = true;
					mContainerView.completeRefresh();
					getArticles(baseURL + categoryID + ".json", "1");
					break;
				}
			}

		});
	}

	/**
	 * Both buttons simply close this screen.
	 */
	private void onClick() {
		btnMagazine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LiveActivity.this.finish();
			}
		});

		mBtnLiveBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LiveActivity.this.finish();
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The grid is resized before the superclass handles the change.
		configChange(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Custom grid view adapter
	 */
	class ArticleGridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ArticleGridAdapter() {
			mInflater = LayoutInflater.from(LiveActivity.this);
		}

		@Override
		public int getCount() {
			// Yields the list size, 0 when empty.
			return articlesArrayList.size() > 0 ? articlesArrayList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Items are never looked up through the adapter; each cell's click listener uses its
			// position in articlesArrayList.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Sizes are set only when a cell is inflated; recycled cells reuse the holder stored
			// in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.article_thumb, null);
				holder.thumbLayout = (LinearLayout) convertView.findViewById(R.id.article_thumb_layout);
				holder.thumbLayout.setLayoutParams(mGridRowParams);
				holder.thumbInnerLayout = (LinearLayout) convertView.findViewById(R.id.article_thumb_innerLayout);
				// With rowWidth 530 and rowHeight 618 this pads 53 px left and right and 30 px top
				// and bottom.
				holder.thumbInnerLayout.setPadding((int) (rowWidth * 0.1), (int) (rowHeight * 0.05), (int) (rowWidth * 0.1), (int) (rowHeight * 0.05));
				holder.thumbImageView = (ImageView) convertView.findViewById(R.id.article_thumb_imageview);
				holder.thumbImageView.getLayoutParams().width = (int) (rowWidth - (rowWidth * 0.2));
				// The image takes 60% and the description 30% of 80% of the row height, e.g. 296
				// and 148 px for 618, with an image width of 424 px.
				holder.thumbImageView.getLayoutParams().height = (int) ((rowHeight - (rowHeight * 0.2)) * 0.6);

				holder.thumbArticleDescription = (TextView) convertView.findViewById(R.id.article_description);
				holder.thumbArticleTitle = (TextView) convertView.findViewById(R.id.article_title);
				holder.thumbArticleTitle.setWidth((int) (rowWidth - (rowWidth * 0.2)));
				holder.thumbArticleTitle.setGravity(Gravity.TOP);
				holder.thumbArticleTitle.setPadding(3, 5, 3, 5);
				holder.thumbArticleDescription.setWidth((int) (rowWidth - (rowWidth * 0.2)));
				holder.thumbArticleDescription.setHeight((int) ((rowHeight - (rowHeight * 0.2)) * 0.3));
				holder.thumbArticleDescription.setGravity(Gravity.TOP);
				// Screen types "1" and "2" show two description lines, others three.
				if (screenType.equals("1") || screenType.equals("2")) {
					holder.thumbArticleDescription.setLines(2);
				} else {
					holder.thumbArticleDescription.setLines(3);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A failure while binding one cell is printed and leaves that cell with its old
			// content.
			try {
				mImageLoader.displayImage(articlesArrayList.get(position).getThumb(), articlesArrayList.get(position).getURL(), holder.thumbImageView, mOptions);
				holder.thumbArticleTitle.setText(articlesArrayList.get(position).getTitle());
				holder.thumbArticleDescription.setText(articlesArrayList.get(position).getDesc());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The listener is set on every bind so a recycled cell opens the article now at its
			// position.
			holder.thumbLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoDetailedArticlePage(position);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			LinearLayout thumbLayout;
			LinearLayout thumbInnerLayout;
			ImageView thumbImageView;
			TextView thumbArticleTitle;
			TextView thumbArticleDescription;
			TextView thumbArticleDate;
		}
	}
}
