// Stand-in for Universal Image Loader's ImageLoader: the served 1.9.5 has no public constructor and
// no displayImage(uri, cacheKey, imageView, options). Shows the loading drawable, downloads the
// image on a pool thread into the disk cache under the key (or reuses the cached file), decodes it
// and shows it on the main thread, or the fail drawable on error.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private static final int TIMEOUT_MILLIS = 20000;
	/**
	 * Holds 20 bitmaps whatever their size; the library's default memory cache is limited by bytes
	 * instead.
	 */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(20);

	private ImageLoaderConfiguration mConfiguration;
	private ExecutorService mExecutor;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// The key each view should show last; a reused view drops the answers of its older requests.
	private final Map<ImageView, String> mViewKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader() {
	}

	public void init(final ImageLoaderConfiguration configuration) {
		mConfiguration = configuration;
		mExecutor = Executors.newFixedThreadPool(configuration.threadPoolSize, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, TAG);
				thread.setPriority(configuration.threadPriority);
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public void displayImage(final String uri, String cacheKey, final ImageView imageView, final DisplayImageOptions options) {
		final String key = cacheKey != null ? cacheKey : String.valueOf(uri);
		mViewKeys.put(imageView, key);
		if (uri == null || uri.length() == 0) {
			imageView.setImageResource(options.imageResForEmptyUri);
			return;
		}
		Bitmap cached = options.cacheInMemory ? sMemoryCache.get(key) : null;
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(options.imageResOnLoading);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = load(uri, key, options);
				} catch (IOException e) {
					Log.w(TAG, "cannot load " + uri + ": " + e);
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!key.equals(mViewKeys.get(imageView))) {
							return;
						}
						if (result == null) {
							imageView.setImageResource(options.imageResOnFail);
							return;
						}
						if (options.cacheInMemory) {
							sMemoryCache.put(key, result);
						}
						imageView.setImageBitmap(result);
					}
				});
			}
		});
	}

	/** Decodes the cached file of the key, downloading it first; without a usable cache, the download itself. */
	private Bitmap load(String uri, String key, DisplayImageOptions options) throws IOException {
		// Decodes at full size; the library scales the image down to the view's size.
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = options.bitmapConfig;
		File dir = mConfiguration.diskCache != null ? mConfiguration.diskCache.getDirectory() : null;
		if (!options.cacheOnDisk || dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			InputStream in = open(uri);
			try {
				return BitmapFactory.decodeStream(in, null, decodeOptions);
			} finally {
				in.close();
			}
		}
		File file = new File(dir, String.valueOf(key.hashCode()));
		if (!file.exists()) {
			File part = new File(dir, file.getName() + ".part");
			InputStream in = open(uri);
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
				out.close();
			}
			if (!part.renameTo(file)) {
				throw new IOException("cannot store " + file);
			}
		}
		return BitmapFactory.decodeFile(file.getPath(), decodeOptions);
	}

	private InputStream open(String uri) throws IOException {
		URLConnection connection = new URL(uri).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		return connection.getInputStream();
	}
}
