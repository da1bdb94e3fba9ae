/*
 * Shows a full-screen pager of the photo articles from the passed list, each page an image above
 * its title, opening on the tapped article. onCreate filters the list into mArticles and sets up
 * an image loader with a disk cache under basePath. The adapter then builds each page on demand
 * from mArticles by position, so mArticles must not change while the pager runs.
 */
package com.drarotor.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalix.model.GetArticles;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the images of the photo articles given by LiveActivity, each with its title,
 * starting at the tapped one.
 */
public class PhotoGalleryActivity extends Activity {

	/**
	 * Holds only the photo-format articles, in their original order; pager positions index into
	 * this list.
	 */
	private ArrayList<GetArticles> mArticles = new ArrayList<GetArticles>();
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ArrayList<GetArticles> articles = (ArrayList<GetArticles>) getIntent().getSerializableExtra("Artilces");
		int tapPosition = getIntent().getIntExtra("tapPosition", 0);
		String basePath = getIntent().getStringExtra("basePath");

		int startPage = 0;
		// Example: formats [news, photo, photo] with tapPosition 2 give a list of the second and
		// third articles and startPage 1. A tap on a non-photo article leaves startPage at 0.
		for (int i = 0; i < articles.size(); i++) {
			if (articles.get(i).getFormat().equalsIgnoreCase("photo")) {
				if (i == tapPosition)
					startPage = mArticles.size();
				mArticles.add(articles.get(i));
			}
		}

		mImageLoader = new ImageLoader();
		// Uses three loader threads at normal priority, caches files without limit in the basePath
		// folder, and keeps one in-memory size per image.
		mImageLoader.init(new ImageLoaderConfiguration.Builder(this).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY)
				.diskCache(new UnlimitedDiskCache(new File(basePath))).denyCacheImageMultipleSizesInMemory().build());
		// Images are cached on disk only, not in memory, and decoded at four bytes per pixel.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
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
				LinearLayout page = new LinearLayout(PhotoGalleryActivity.this);
				page.setOrientation(LinearLayout.VERTICAL);
				ImageView image = new ImageView(PhotoGalleryActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Zero height with weight 1 lets the image take all the space left over by the
				// wrap-content title below it.
				page.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
				TextView title = new TextView(PhotoGalleryActivity.this);
				title.setText(mArticles.get(position).getTitle());
				title.setTextColor(Color.WHITE);
				title.setGravity(Gravity.CENTER);
				title.setPadding(20, 20, 20, 20);
				page.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				mImageLoader.displayImage(mArticles.get(position).getThumb(), mArticles.get(position).getURL(), image, mOptions);
				container.addView(page);
				// The page view itself is the key object, which is why isViewFromObject compares
				// by identity.
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(startPage);
		setContentView(pager);
	}
}
