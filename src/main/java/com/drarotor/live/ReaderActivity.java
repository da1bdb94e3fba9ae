/*
 * Shows a pager of the articles whose format matches the passed Format, each page a
 * DetailArticleWebView for the article URL, opening on the tapped article. The adapter builds
 * pages lazily and keeps them in mPages by position while they are attached. checkForValue runs
 * only for the page on screen: either when that page is built as the current item, or when it is
 * selected. Neighbouring pages built off screen therefore wait until they are shown.
 */
package com.drarotor.live;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.drarotor.live.parser.DetailArticleValues;
import com.garvalix.model.GetArticles;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages through the news or video articles given by LiveActivity, starting at the tapped one.
 */
public class ReaderActivity extends Activity {

	private ViewPager mPager;
	private ArrayList<GetArticles> mArticles = new ArrayList<GetArticles>();
	/**
	 * The same map instance goes to every page the adapter builds.
	 */
	private HashMap<String, DetailArticleValues> mArticleHashMap = new HashMap<String, DetailArticleValues>();
	/**
	 * Holds the live pages by pager position. destroyItem removes entries, so a lookup returns
	 * null for a page that is not built.
	 */
	private SparseArray<DetailArticleWebView> mPages = new SparseArray<DetailArticleWebView>();
	private String mFormat, mFeedId;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ArrayList<GetArticles> articles = (ArrayList<GetArticles>) getIntent().getSerializableExtra("Artilces");
		int tapPosition = getIntent().getIntExtra("tapPosition", 0);
		mFormat = getIntent().getStringExtra("Format");
		mFeedId = getIntent().getStringExtra("feedId");

		// Only the articles of the tapped format; the tapped one keeps its place among them
		int startPage = 0;
		// Example: formats [video, news, video] with Format video and tapPosition 2 give two pages
		// and startPage 1.
		for (int i = 0; i < articles.size(); i++) {
			if (articles.get(i).getFormat().equalsIgnoreCase(mFormat)) {
				if (i == tapPosition)
					startPage = mArticles.size();
				mArticles.add(articles.get(i));
			}
		}

		mPager = new ViewPager(this);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mArticles.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				DetailArticleWebView page = new DetailArticleWebView(ReaderActivity.this, mArticleHashMap, mArticles.get(position).getURL(), mFormat, mFeedId);
				container.addView(page);
				mPages.put(position, page);
				// Off-screen neighbours are built here too; only the current page is told to check
				// its value.
				if (position == mPager.getCurrentItem())
					page.checkForValue();
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
				mPages.remove(position);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// If the selected page is not built yet, instantiateItem makes this call once it
				// is built, since by then that page is the current item.
				if (mPages.get(position) != null)
					mPages.get(position).checkForValue();
			}
		});
		mPager.setCurrentItem(startPage);
		setContentView(mPager);
	}

	// Called by DetailArticleWebView when the article could not be loaded
	public void displayToast() {
		Toast.makeText(this, "This article is not available", Toast.LENGTH_SHORT).show();
	}
}
