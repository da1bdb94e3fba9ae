// Stand-in for Universal Image Loader's UnlimitedDiskCache (the served 1.9.5 lacks the ImageLoader
// members the app calls, so the loader is replaced as a whole): the folder that cached images go in.
package com.nostra13.universalimageloader.cache.disc.impl;

import java.io.File;

public class UnlimitedDiskCache {
	private File mCacheDir;

	public UnlimitedDiskCache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	public File getDirectory() {
		return mCacheDir;
	}
}
