// Stand-in for Universal Image Loader's ImageLoaderConfiguration (see ImageLoader): the loader's
// thread pool and disk cache.
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

public final class ImageLoaderConfiguration {
	final int threadPoolSize;
	final int threadPriority;
	final UnlimitedDiskCache diskCache;

	private ImageLoaderConfiguration(Builder builder) {
		threadPoolSize = builder.mThreadPoolSize;
		threadPriority = builder.mThreadPriority;
		diskCache = builder.mDiskCache;
	}

	public static class Builder {
		private int mThreadPoolSize = 3;
		private int mThreadPriority = Thread.NORM_PRIORITY - 2;
		private UnlimitedDiskCache mDiskCache;

		/**
		 * The context is unused, so without diskCache() images skip the disk cache, whereas the
		 * library builds a default one from the context.
		 */
		public Builder(Context context) {
		}

		public Builder threadPoolSize(int threadPoolSize) {
			mThreadPoolSize = threadPoolSize;
			return this;
		}

		public Builder threadPriority(int threadPriority) {
			mThreadPriority = threadPriority;
			return this;
		}

		public Builder diskCache(UnlimitedDiskCache diskCache) {
			mDiskCache = diskCache;
			return this;
		}

		/** This loader keeps one size of each image anyway. */
		public Builder denyCacheImageMultipleSizesInMemory() {
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
