// Stand-in for Universal Image Loader's DisplayImageOptions (see ImageLoader): placeholder drawables,
// caching and decoding options of one display call.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

public final class DisplayImageOptions {
	final int imageResOnLoading;
	final int imageResForEmptyUri;
	final int imageResOnFail;
	final boolean cacheInMemory;
	final boolean cacheOnDisk;
	final Bitmap.Config bitmapConfig;

	private DisplayImageOptions(Builder builder) {
		imageResOnLoading = builder.mImageResOnLoading;
		imageResForEmptyUri = builder.mImageResForEmptyUri;
		imageResOnFail = builder.mImageResOnFail;
		cacheInMemory = builder.mCacheInMemory;
		cacheOnDisk = builder.mCacheOnDisk;
		bitmapConfig = builder.mBitmapConfig;
	}

	public static class Builder {
		/**
		 * Left at 0, this stub's ImageLoader clears the view while loading, whereas the library
		 * keeps the old image unless resetViewBeforeLoading is set.
		 */
		private int mImageResOnLoading = 0;
		private int mImageResForEmptyUri = 0;
		private int mImageResOnFail = 0;
		private boolean mCacheInMemory = false;
		private boolean mCacheOnDisk = false;
		private Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;

		public Builder showImageOnLoading(int imageRes) {
			mImageResOnLoading = imageRes;
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			mImageResForEmptyUri = imageRes;
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			mImageResOnFail = imageRes;
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			mCacheInMemory = cacheInMemory;
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			mCacheOnDisk = cacheOnDisk;
			return this;
		}

		/** Accepted for the callers; images are shown as decoded, without EXIF rotation. */
		public Builder considerExifParams(boolean considerExifParams) {
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			mBitmapConfig = bitmapConfig;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
