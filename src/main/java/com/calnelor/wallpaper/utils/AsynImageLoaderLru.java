/*
 * Returns a bitmap for a URL by checking, in order, an in-memory cache, a decoded file at a local
 * path, and finally a network download. A download runs in BitmapDownloaderTask, whose completion
 * saves the image to the local path, adds it to the memory cache, notifies the listener and
 * removes the URL from waitCacheQueue; while an entry exists, a repeated request for that URL
 * starts no second download. The ImageView variant tags the view with the URL, reads the file on
 * THREAD_POOL_EXECUTOR, and sets a bitmap only if the tag still holds that URL. Each load call
 * restarts a 10-second timer that drops the whole memory cache when it fires.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.view.EliteImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 异步加载图在的类 功能： 1.图片内存缓存加载，没有在sdCard或者网络加载 2.没有sdcard时自动网络加载，加载中的地址加入等待队列
 * 3.网络加载后自动加入图片内存缓存 4.产生异常(out of memory时)自动清除所有内存缓存
 **/

public class AsynImageLoaderLru {
	private static final String TAG = "AsynImageLoader";

	/**
	 * Pending downloads keyed by URL; an entry is added when a download starts and removed in
	 * onPostExecute, whether it succeeded or failed.
	 */
	private HashMap<String, ImageInfo> waitCacheQueue = new HashMap<String, ImageInfo>();
	private DrawableMemCache<String> mBitmapCache;
	/**
	 * When false, the default, files are decoded with 480 and 250 bounds and downloaded images are
	 * scaled to 480 by 250 before caching; when true, files are decoded with -1 bounds and
	 * downloads are cached unscaled.
	 */
	private boolean isNotBitmapCompress;
	/**
	 * Passed to each save task started after a successful download.
	 */
	private boolean isSaveDataCache = false;

	long timestamp = 0;
	final static ExecutorService THREAD_POOL_EXECUTOR;
	/**
	 * Bound to the thread that constructs the loader; the pool variant uses it to get back to that
	 * thread before starting a download or touching the view.
	 */
	Handler handler = new Handler();
	private final Handler purgeHandler = new Handler();
	private static long lastClickTime;

	/**
	 * Fires only when no load call has happened for 10 seconds, because resetPurgeTimer
	 * reschedules it on every call.
	 */
	private final Runnable purger = new Runnable() {
		@Override
		public void run() {
			YokaLog.d(TAG, "AsynImageLoader overtime clear Cache!!!");
			clearCache();
		}
	};

	static {
		// One core thread, at most two, idle extra threads kept 10 ms; queued tasks wait in a
		// priority queue.
		int CORE_POOL_SIZE = 1;
		int MAXIMUM_POOL_SIZE = 2;
		int KEEP_ALIVE = 10;
		THREAD_POOL_EXECUTOR = new XThreadPoolExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.MILLISECONDS,
				new PriorityBlockingQueue<Runnable>());
	}

	public AsynImageLoaderLru(long cacheSize) {
		// 初始化内存
		mBitmapCache = new DrawableMemCache<String>(cacheSize);
	}

	/**
	 * 图片加载 方法 1. 读取缓存或SD卡,存在图片直接返回并加入缓存
	 * 2.SD卡不存在且 needLoading 时开启网络请求,回调后自动加入缓存，并保存图片至SD卡
	 * 
	 * @param jpgSdPath
	 *            SD卡地址 , url 网络地址 , downloadListener 下载结果回调
	 *            ,needLoading 图片不在SD卡中时是否开启网络加载请求
	 */
	public Bitmap imageDownload(Context context, final String jpgSdPath,
			final String url, ImageDownloadListener downloadListener,
			boolean needLoading, int viewWidth, int viewHeight) {
		// Returns null whenever the image is neither cached nor on disk, including while a
		// download runs; the caller then learns the outcome only through downloadListener and must
		// call again to get the bitmap.
		Bitmap bitmap = null;
		resetPurgeTimer();
		bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			// A file hit is cached below, so the next call for the same URL is served from memory.
			bitmap = findSdCardBitmap(jpgSdPath);

			// SD卡不存在需要进行加载
			if (bitmap == null) {
				if (needLoading) {
					// 判断等待队列是否存在
					ImageInfo imageInfo = waitCacheQueue.get(url);
					// A second request for a URL already downloading is ignored, and its listener
					// is never called; only the first request's listener hears the result.
					if (imageInfo == null) {
						imageInfo = new ImageInfo(jpgSdPath, url, downloadListener);
						waitCacheQueue.put(url, imageInfo);
						// For example 200 by 200 gives 1 and a square crop, 400 by 200 gives 2.0
						// and a rectangle crop, and a zero dimension gives 0 and no crop.
						float w_h_scale = (viewWidth == 0 || viewHeight == 0) ? 0
								: (float) viewWidth / (float) viewHeight;
						BitmapDownloaderTask bitmapDownloaderTask = new BitmapDownloaderTask(
								context, null, jpgSdPath, url, downloadListener,
								viewWidth, w_h_scale);
						bitmapDownloaderTask.execute();
					}

				}
			} else {
				addBitmapToCache(url, bitmap);
			}
		}
		return bitmap;

	}

	/**
	 * Sets the bitmap on imageView instead of returning it: from memory on the calling thread,
	 * otherwise from the file through the pool, otherwise after a download. The tag written first
	 * lets later steps skip a view that has since been given another URL.
	 */
	public void imageDownload(Context context, final String jpgSdPath,
			final String url, ImageDownloadListener downloadListener,
			boolean needLoading, int viewWidth, int viewHeight,
			final ImageView imageView) {
		imageView.setTag(R.id.key_imageview_tag, url);
		Bitmap bitmapmemcache = null;

		resetPurgeTimer();
		bitmapmemcache = getBitmapFromCache(url);
		if (bitmapmemcache == null) {

			Callable<Void> callable = new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					// Lowers the pool thread's priority so file decoding yields to foreground
					// work.
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					Bitmap bitmap = findSdCardBitmap(jpgSdPath);
					if (bitmap == null) {
						// Posting to handler moves the waitCacheQueue check and AsyncTask.execute
						// onto the handler's thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// SD卡不存在需要进行加载
								if (needLoading) {
									// 判断等待队列是否存在
									ImageInfo imageInfo = waitCacheQueue.get(url);
									if (imageInfo == null) {
										imageInfo = new ImageInfo(jpgSdPath, url, downloadListener);
										waitCacheQueue.put(url, imageInfo);
										float w_h_scale = (viewWidth == 0 || viewHeight == 0) ? 0
												: (float) viewWidth / (float) viewHeight;
										BitmapDownloaderTask bitmapDownloaderTask = new BitmapDownloaderTask(
												context, imageView, jpgSdPath, url, downloadListener,
												viewWidth, w_h_scale);
										bitmapDownloaderTask.execute();
									}

								}
							}
						});
					} else {
						// The tag is checked on the pool thread; if the view now holds another
						// URL, the decoded bitmap is neither cached nor shown.
						String tagurl = (String) imageView
								.getTag(R.id.key_imageview_tag);
						if (tagurl != null && url != null && url.equals(tagurl)
								&& bitmap != null && imageView != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									addBitmapToCache(url, bitmap);
									setImageBitmap(imageView, bitmap);
								}
							}, 0);
						}
					}
					return null;
				}

			};

			THREAD_POOL_EXECUTOR.submit(callable);

		} else {
			// A memory hit is set immediately, without going through the pool.
			setImageBitmap(imageView, bitmapmemcache);
		}
	}

	/**
	 * An EliteImageView in rotate mode receives the bitmap through setRotateBitmap; every other
	 * view gets a plain setImageBitmap.
	 */
	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (imageView instanceof EliteImageView) {
			EliteImageView eliteImageView = (EliteImageView) imageView;
			if (eliteImageView.isRotateView()) {
				eliteImageView.setRotateBitmap(bitmap);
			} else {
				eliteImageView.setImageBitmap(bitmap);
			}
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;

		// Returns true, and records the time, only when more than 6100 ms have passed or the
		// difference is not positive. Example: last at 1000, now 5000 gives 4000 and false; now
		// 8000 gives 7000, true, and lastClickTime becomes 8000.
		boolean bool = 0 < timeD && timeD < 6100 ? false : true;
		if (bool)
			lastClickTime = time;
		return bool;
	}

	/**
	 * 设置标示 是否 压缩BITMAP，默认压缩
	 * 
	 * @param isNotCompress
	 *            true 时不压缩
	 */
	public void setBitmapNotCompress(boolean isNotCompress) {
		isNotBitmapCompress = isNotCompress;
	}

	public void setSaveDataCache(boolean isCache) {
		isSaveDataCache = isCache;
	}

	private Bitmap findSdCardBitmap(String jpgSdPath) {
		// Returns null when the file is absent or decoding throws OutOfMemoryError; in that case
		// the memory cache is cleared first, and callers treat the null like a missing file, so
		// imageDownload may then start a download.
		Bitmap bitmap = null;
		File file = new File(jpgSdPath);
		YokaLog.d(TAG, "Exist:" + file.exists() + " findSdCardBitmap ---> "
				+ jpgSdPath);
		if (file.exists()) {
			if (isNotBitmapCompress) {
				try {
					/* 读取SD卡 */
					bitmap = BitmapUtil.getBitmapAutoFitByPathForNormal(file,
							-1, -1);
				} catch (OutOfMemoryError e) {
					System.out.println("!!!!OutOfMemoryError");
					// 内存不足时清除缓存
					clearCache();
					System.out.println("#####clear cache");
				}
			} else {
				try {
					/* 读取SD卡 */
					bitmap = BitmapUtil.getBitmapAutoFitByPathForNormal(file,
							480, 250);
				} catch (OutOfMemoryError e) {
					// 内存不足时清除缓存
					clearCache();
				}
			}

			if (bitmap != null) {
				YokaLog.d(TAG,
						"Small Bitmap (width,heigh) =>" + bitmap.getWidth()
								+ "," + bitmap.getHeight());
			}
		}
		return bitmap;
	}

	/**
	 * 从CACHE读取图片
	 */
	private Bitmap getBitmapFromCache(String url) {
		synchronized (mBitmapCache) {
			Bitmap bitmap = mBitmapCache.get(url);
			// A hit is removed and put back so it is re-inserted as the newest entry.
			if (bitmap != null) {
				mBitmapCache.remove(url);
				mBitmapCache.put(url, bitmap);
				return bitmap;
			}
			return null;
		}
	}

	/**
	 * 加入CACHE 缓存
	 */
	private void addBitmapToCache(String url, Bitmap bitmap) {
		// Null or recycled bitmaps are never cached.
		if (bitmap != null && !bitmap.isRecycled())
			synchronized (mBitmapCache) {
				mBitmapCache.put(url, bitmap);
			}
	}

	/**
	 * 从等待队列中移除
	 */
	private void removeWaitCacheQueue(String url) {
		synchronized (waitCacheQueue) {
			waitCacheQueue.remove(url);
		}
	}

	private void resetPurgeTimer() {
		// Removing first keeps at most one purge pending; calls at 0 s and 7 s lead to a single
		// purge at 17 s.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, 10000);
	}

	// 清除所有缓存
	public void clearCache() {
		// Only drops references; unlike forceClearCache it recycles nothing.
		mBitmapCache.clear();
	}

	public void forceClearCache() {
		try {
			YokaLog.d(TAG, "forceClearCache()before ==mBitmapCache is =="
					+ mBitmapCache.size());
			// Recycles each non-recycled bitmap held in the cache's map, then empties the cache; a
			// RuntimeException along the way is logged.
			if (mBitmapCache.getValue() != null) {
				for (Iterator<Bitmap> iterator = mBitmapCache.getValue().values()
						.iterator(); iterator.hasNext();) {
					Bitmap bitmap = iterator.next();
					if (bitmap != null && !bitmap.isRecycled())
						bitmap.recycle();
				}
			}
			mBitmapCache.clear();
		} catch (RuntimeException e) {
			YokaLog.e(TAG, e.toString());
		}
		YokaLog.d(TAG, "forceClearCache()after ==mBitmapCache is =="
				+ mBitmapCache.size());
	}

	/*
	 * 加载等待队列
	 */
	private class ImageInfo {

		/**
		 * Stored in waitCacheQueue; only whether an entry exists for a URL is ever read.
		 */
		public ImageInfo(String jpgSdPath, String url,
				ImageDownloadListener downloadListener) {
			this.jpgSdPath = jpgSdPath;
			this.url = url;
			this.downloadListener = downloadListener;
		}

		String jpgSdPath;
		String url;
		ImageDownloadListener downloadListener;
	}

	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Weak so a pending download does not keep the view alive; it holds null when started from
		 * the view-less imageDownload.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private String mUrl;
		private String mSdPath;
		private Context context;
		private ImageDownloadListener downloadListener;
		/**
		 * Width of the target view; w_h_scale is its width-to-height ratio, or 0 when either
		 * dimension was 0.
		 */
		private int squareWidth;
		private float w_h_scale;

		public BitmapDownloaderTask(Context context, ImageView imageView,
				String sdPath, String url, ImageDownloadListener imageListener,
				int squareWidth, float w_h_scale) {
			mUrl = url;
			mSdPath = sdPath;
			this.context = context;
			this.downloadListener = imageListener;
			this.squareWidth = squareWidth;
			this.w_h_scale = w_h_scale;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap b = null;
			Bitmap mBitmap = null;
			try {
				mBitmap = BitmapUtil.downloadBitmap(context, mUrl);
				// Exact float comparison: 1 crops a square of squareWidth, 0 keeps the download as
				// is, any other value crops a rectangle.
				if (w_h_scale == 1) {
					b = BitmapUtil.cutSquareBitmap(mBitmap, squareWidth);
				} else if (w_h_scale == 0) {
					b = mBitmap;
				} else {
					b = BitmapUtil.cutRectangleBitmap(mBitmap, squareWidth,
							w_h_scale);
				}

			} catch (OutOfMemoryError e) {
				// 内存不足时保留已得到的结果
			}

			// The original is recycled only when cropping produced a distinct bitmap; with
			// w_h_scale 0 they are the same object and it is kept. After an OutOfMemoryError b may
			// be null, nothing is recycled, and the null is reported as a failure.
			if (!(w_h_scale == 0 && (mBitmap == null || b == null))) {
				if (mBitmap != null && b != null) {
					if (mBitmap.hashCode() != b.hashCode()) {
						mBitmap.recycle();
					}
				}
			}
			return b;
		}

		// 下载完成后更新
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				// The full downloaded bitmap is saved to mSdPath in the background, so a later
				// request finds it on disk.
				BitmapUtil.SaveImageAsyncTask saveImageAsync = new BitmapUtil.SaveImageAsyncTask(
						mSdPath, isSaveDataCache);
				// 设置参数，执行doInBackgroud
				saveImageAsync.execute(bitmap);
				if (isNotBitmapCompress) {
					// 加入cache缓存
					addBitmapToCache(mUrl, bitmap);
				} else {
					// In compress mode the cache holds this scaled copy while the view below gets
					// the full bitmap.
					final Bitmap bmpCompress = BitmapUtil.scaleBitmap(bitmap,
							480, 250);
					// 加入cache缓存
					addBitmapToCache(mUrl, bmpCompress);
				}

				if (imageViewReference != null) {
					ImageView imageView = imageViewReference.get();
					if (imageView != null) {
						// Sets the bitmap only if the view still carries this download's URL.
						String tagurl = (String) imageView
								.getTag(R.id.key_imageview_tag);
						if (tagurl != null && mUrl != null && mUrl.equals(tagurl)
								&& bitmap != null && imageView != null) {
							setImageBitmap(imageView, bitmap);
						}
					}
				}

				downloadListener.downloadSuccess();
			} else {
				downloadListener.downloadFailed();
			}
			// Removed in both outcomes, so a later request can retry a URL that failed.
			removeWaitCacheQueue(mUrl);
		}

	}

	/** 图片下载结果回调 **/
	public interface ImageDownloadListener {
		void downloadSuccess();

		void downloadFailed();
	}
}
