/*
 * showBanner replaces the single child with a fresh horizontal row holding one ImageView per
 * banner, sized from the screen width, and starts each image load through the view's own
 * ImageLoader, set up in the constructor with a disk cache in a "banners" folder under the app's
 * cache directory. Calling it again discards the previous images and their click listeners.
 */
package com.garvalix.view;

import java.io.File;
import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvalix.model.Banners;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The banner strip: the banners' images in a row, each as wide as the screen. A tap on a banner
 * reports its position to the Context, which implements OnItemBannerClickListener.
 */
public class BannerViewNew extends HorizontalScrollView {

	public interface OnItemBannerClickListener {
		void onSingleTapListener(int pos);
	}

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public BannerViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Each instance makes and configures its own loader, so two banner views keep separate
		// loaders over the same disk-cache folder.
		mImageLoader = new ImageLoader();
		mImageLoader.init(new ImageLoaderConfiguration.Builder(context)
				.diskCache(new UnlimitedDiskCache(new File(context.getCacheDir(), "banners"))).build());
		mOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
	}

	public void showBanner(ArrayList<Banners> banners) {
		// HorizontalScrollView allows only one direct child, so the old row must go before
		// addView; without this a second call throws IllegalStateException.
		removeAllViews();
		setVisibility(View.VISIBLE);
		int width = getResources().getDisplayMetrics().widthPixels;
		LinearLayout row = new LinearLayout(getContext());
		for (int i = 0; i < banners.size(); i++) {
			final int position = i;
			ImageView image = new ImageView(getContext());
			image.setBackgroundColor(Color.LTGRAY);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getContext() instanceof OnItemBannerClickListener) {
						((OnItemBannerClickListener) getContext()).onSingleTapListener(position);
					}
				}
			});
			// Height is a quarter of the width in whole pixels, e.g. 1080 px wide gives 1080×270;
			// an empty list still adds an empty row.
			row.addView(image, new LinearLayout.LayoutParams(width, width / 4));
			mImageLoader.displayImage(banners.get(i).getImage(), "banner_" + banners.get(i).getBan_id(),
					image, mOptions);
		}
		addView(row);
	}
}
