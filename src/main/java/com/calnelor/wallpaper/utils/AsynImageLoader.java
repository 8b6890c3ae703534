package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.view.EliteImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AsynImageLoader {

    /**
     * Log tag passed to YokaLog for every message this class writes.
     */
    private static final String TAG = "AsynImageLoader";

    /**
     * Time in milliseconds of the last call that isFastDoubleClick accepted; shared by all
     * instances because it is static.
     */
    private static long lastClickTime;

    /**
     * Pool shared by every loader instance; the ImageView variant of imageDownload reads files
     * from disk on it, never on the caller's thread.
     */
    static final ExecutorService THREAD_POOL_EXECUTOR;

    static {
        int CORE_POOL_SIZE = 1;
        int MAXIMUM_POOL_SIZE = 2;
        int KEEP_ALIVE = 10;
        // Created with a core size of 1, a maximum of 2 and a keep-alive of 10 ms, with tasks
        // waiting in a PriorityBlockingQueue.
        THREAD_POOL_EXECUTOR = new XThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>());
    }

    /**
     * 软引用的mBitmapCache,过渡缓存
     */
    private final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<>(5);

    /**
     * Holds one entry per URL whose network download has started and not yet finished, so repeated
     * requests for the same URL start only one BitmapDownloaderTask; it is read and written on the
     * handler's thread and cleared in onPostExecute.
     */
    private HashMap<String, ImageInfo> waitCacheQueue = new HashMap<>();// 等待缓存队列

    /**
     * 强引用的mBitmapCache,按访问顺序排列,最旧的条目会移入软引用缓存
     */
    private final HashMap<String, Bitmap> mBitmapCache = new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            // Returns true whenever the map is non-empty after an insert, so every put evicts the
            // eldest entry into the soft cache; putting into an empty map makes the new entry
            // itself the eldest, so it goes straight to sSoftBitmapCache.
            boolean flag = false;
            if (size() > 0) {
                sSoftBitmapCache.put(eldest.getKey(), new SoftReference<>(eldest.getValue()));
                flag = true;
            }
            return flag;
        }
    };

    /**
     * When true, both disk and network bitmaps are cached at full size; otherwise they are bounded
     * to 480 by 250.
     */
    private boolean isNotBitmapCompress;
    private boolean isSaveDataCache = false;
    long timestamp = 0;
    /**
     * Bound to the Looper of the thread that constructs the loader, so results posted here run on
     * that thread, normally the UI thread; construction needs a Looper on the current thread.
     */
    Handler handler = new Handler();
    /**
     * Runs purger; kept separate from handler so that removeCallbacks in resetPurgeTimer cancels
     * only the pending purge.
     */
    private final Handler purgeHandler = new Handler();

    /**
     * 自动清空缓存.
     */
    private final Runnable purger = new Runnable() {
        @Override
        public void run() {
            YokaLog.d("AsynImageLoader", "AsynImageLoader overtime clear Cache!!!");
            clearCache();
        }
    };

    /**
     * Looks in memory, then on disk on the calling thread, then optionally starts a download with
     * no view attached; returns null while a download is pending, and the result then arrives only
     * through downloadListener.
     */
    public Bitmap imageDownload(final Context context, final String jpgSdPath, final String url, final ImageDownloadListener downloadListener, boolean needLoading, int viewWidth, int viewHeight) {
        //重新定时器
        resetPurgeTimer();
        Bitmap bitmap = getBitmapFromCache(url);
        if (bitmap == null) {

            bitmap = findSdCardBitmap(jpgSdPath);
            if (bitmap == null) {
                if (needLoading) {
                    ImageInfo imageInfo = waitCacheQueue.get(url);
                    if (imageInfo == null) {
                        ImageInfo imInfo = new ImageInfo(jpgSdPath, url,
                                downloadListener);
                        waitCacheQueue.put(url, imInfo);
                        // Aspect ratio for cropping, for example 300 by 150 gives 2.0; 0 means
                        // either size is unknown and the downloaded bitmap is kept uncropped.
                        float w_h_scale = viewWidth != 0 && viewHeight != 0 ? viewWidth / (float)viewHeight : 0;
                        BitmapDownloaderTask bitmapDownloaderTask = new BitmapDownloaderTask(
                                context, null, jpgSdPath, url, downloadListener, viewWidth, w_h_scale);
                        bitmapDownloaderTask.execute();
                    }

                }

            } else {
                // A disk hit is put into the memory cache so the next call for the same URL skips
                // the file read.
                addBitmapToCache(url, bitmap);
            }
        }
        return bitmap;

    }
    /**
     * Same lookup order as above, but the disk read runs on THREAD_POOL_EXECUTOR and every result
     * is delivered to imageView and the listener on the handler's thread.
     */
    public void imageDownload(final Context context, final String jpgSdPath, final String url, final ImageDownloadListener downloadListener, final boolean needLoading, final int viewWidth, final int viewHeight, final ImageView imageView) {
        // The tag records which URL this view currently wants; later callbacks compare against it
        // so a view reused for another URL is not given a stale image.
        imageView.setTag(R.id.key_imageview_tag, url);
        //重新定时器
        resetPurgeTimer();
        Bitmap bitmapmemcache =  getBitmapFromCache(url);
        if (bitmapmemcache == null) {
            THREAD_POOL_EXECUTOR.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Lowers the pool thread's priority so decoding files competes less with the
                    // UI thread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    final Bitmap bitmap = findSdCardBitmap(jpgSdPath);

                    if (bitmap == null){
                        // Falls back to the network on the handler's thread, so waitCacheQueue is
                        // only touched there and not from pool threads.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (needLoading) {
                                    ImageInfo imageInfo = waitCacheQueue.get(url);
                                    if (imageInfo == null) {
                                        ImageInfo imInfo = new ImageInfo(jpgSdPath, url,
                                                downloadListener);
                                        waitCacheQueue.put(url, imInfo);
                                        float w_h_scale = viewWidth != 0 && viewHeight != 0 ? viewWidth / (float)viewHeight : 0;
                                        BitmapDownloaderTask bitmapDownloaderTask = new BitmapDownloaderTask(
                                                context, imageView, jpgSdPath, url, downloadListener, viewWidth, w_h_scale);
                                        bitmapDownloaderTask.execute();
                                    }
                                }
                            }
                        });
                    } else {

                        String tagurl = (String) imageView.getTag(R.id.key_imageview_tag);
                        // If the view was re-tagged while the file was being read, the bitmap is
                        // dropped and the listener is not called.
                        if (tagurl != null && url != null && url.equals(tagurl) && bitmap != null && imageView != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addBitmapToCache(url, bitmap);
                                    setImageBitmap(imageView, bitmap);
                                    downloadListener.downloadSuccess(imageView, bitmap);
                                }
                            },0);

                        }
                    }

                    return null;
                }
            });
        } else {
            setImageBitmap(imageView, bitmapmemcache);
            downloadListener.downloadSuccess(imageView, bitmapmemcache);
        }

    }


    /**
     * Rotating EliteImageView instances take the bitmap through setRotateBitmap; any other view
     * gets a plain setImageBitmap.
     */
    private void setImageBitmap(ImageView imageView, Bitmap bitmap){
        if (imageView instanceof EliteImageView){
            EliteImageView eliteImageView = (EliteImageView)imageView;
            if (eliteImageView.isRotateView()){
                eliteImageView.setRotateBitmap(bitmap);
            }else {
                eliteImageView.setImageBitmap(bitmap);
            }
        } else{
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 判断是否快速点击
     */
    public static boolean isFastDoubleClick() {
        boolean bFlag;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Returns false for calls within 6100 ms of the last accepted one and true otherwise,
        // recording the time; with lastClickTime 0, calls at 10000, 12000 and 16200 ms return
        // true, false, true, because the gaps are 10000, 2000 and 6200.
        if (0 < timeD && timeD < 6100) {
            bFlag = false;
        } else {
            lastClickTime = time;
            bFlag = true;
        }
        return bFlag;
    }

    /**
     * 判断是不是不缩放bitmap
     */
    public void setBitmapNotCompress(boolean isNotCompress) {
        this.isNotBitmapCompress = isNotCompress;
    }

    /**
     * Passed to each SaveImageAsyncTask that onPostExecute creates when it writes a downloaded
     * bitmap to disk.
     */
    public void setSaveDataCache(boolean isCache) {
        this.isSaveDataCache = isCache;
    }

    private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

        private String mUrl;
        private String mSdPath;
        /**
         * Target width in pixels used for cropping; it comes from the view width given to
         * imageDownload.
         */
        private int squareWidth;
        private float w_h_scale;
        /**
         * Held weakly so a pending download does not keep a discarded view alive; it is
         * null-valued when started from the view-less imageDownload.
         */
        private final WeakReference<ImageView> imageViewReference;
        private ImageDownloadListener downloadListener;
        private Context context;

        public BitmapDownloaderTask(Context context, ImageView imageView,
                                    String sdPath, String url, ImageDownloadListener imageListener, int width, float w_h_scale) {
            super();
            mUrl = url;
            mSdPath = sdPath;
            this.context = context;
            this.downloadListener = imageListener;
            this.squareWidth = width;
            this.w_h_scale = w_h_scale;
            imageViewReference = new WeakReference<ImageView>(imageView);

        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap mBitmap = null;
            Bitmap b = null;
            try {
                mBitmap = BitmapUtil.downloadBitmap(context, mUrl);
                // A scale of exactly 1 crops a square, 0 keeps the bitmap as downloaded, and any
                // other ratio crops a rectangle of squareWidth by that ratio.
                if (w_h_scale == 1.0F){
                    b = BitmapUtil.cutSquareBitmap(mBitmap, squareWidth);
                }else if(w_h_scale == 0.0F){
                    b = mBitmap;
                }else {
                    b = BitmapUtil.cutRectangleBitmap(mBitmap, squareWidth, w_h_scale);
                }
            } catch (OutOfMemoryError e) {
            }
            //b bitmap 是一张网络图片裁剪确保判断条件是不是bitmap是不是相同的引用;
            if (w_h_scale != 0.0F || mBitmap != null && b != null){
              // Recycles the downloaded original only when cropping produced a different bitmap,
              // so the uncropped result in the 0 case stays usable; an OutOfMemoryError leaves b
              // null and the task reports failure.
              if (mBitmap != null && b != null && mBitmap.hashCode() != b.hashCode()){
                    mBitmap.recycle();
                }
           }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (bitmap != null) {
                // Writes the full downloaded bitmap to mSdPath in the background, so later calls
                // find it through findSdCardBitmap.
                BitmapUtil.SaveImageAsyncTask saveImageAsync = new BitmapUtil.SaveImageAsyncTask(mSdPath, isSaveDataCache);
                saveImageAsync.execute(bitmap);
                if (isNotBitmapCompress) {
                    addBitmapToCache(mUrl, bitmap);
                } else {
                    // The cache gets a copy bounded to 480 by 250, while the view below still
                    // receives the unscaled bitmap.
                    Bitmap bmpCompress = BitmapUtil.scaleBitmap(bitmap, 480, 250);
                    addBitmapToCache(mUrl, bmpCompress);
                }
                if (imageViewReference != null) {

                    final ImageView imageView = imageViewReference.get();
                    if (imageView != null) {
                        String tagurl = (String)imageView.getTag(R.id.key_imageview_tag);
                        if (tagurl != null && mUrl != null && mUrl.equals(tagurl)) {
                            if (bitmap != null && imageView != null){
                                setImageBitmap(imageView, bitmap);
                                downloadListener.downloadSuccess(imageView, bitmap);
                            }
                        }
                    }

                }

                // Called after every successful download, even when the view was already notified
                // above, so a listener may receive a second call with null arguments.
                downloadListener.downloadSuccess(null, null);
            } else {
                downloadListener.downloadFailed();
            }
            // Runs on both success and failure, so a failed URL can be requested again later.
            removeWaitCacheQueue(mUrl);
        }
    }

    private Bitmap findSdCardBitmap(String jpgSdPath) {
        File file = new File(jpgSdPath);
        Bitmap bitmap = null;
        YokaLog.d(TAG, "Exist:" + file.exists() + " findSdCardBitmap ---> " + jpgSdPath);
        if (file.exists()) {
            if (isNotBitmapCompress) {
                try {
                    // Passing -1 for both bounds asks BitmapUtil for the file without size limits;
                    // the other branch limits it to 480 by 250.
                    bitmap = BitmapUtil.getBitmapAutoFitByPathForNormal(file, -1, -1);
                } catch (OutOfMemoryError e) {
                    System.out.println("!!!!OutOfMemoryError");
                    // On OutOfMemoryError the memory caches are emptied and null is returned,
                    // which callers treat as a missing file and may answer by downloading again.
                    clearCache();
                    System.out.println("#####clear cache");
                }
            } else {
                try {
                    bitmap = BitmapUtil.getBitmapAutoFitByPathForNormal(file, 480, 250);
                } catch (OutOfMemoryError e) {
                    clearCache();
                }
            }
            if (bitmap != null) {
                YokaLog.d(TAG, "Small Bitmap (width,heigh) =>"
                        + bitmap.getWidth() + "," + bitmap.getHeight());
            }
        }
        return bitmap;
    }

    private Bitmap getBitmapFromCache(String key) {
        Bitmap bitmap;
        synchronized (mBitmapCache) {
            // Checks the strong map first; removing and re-putting a hit refreshes its access
            // order and also runs removeEldestEntry.
            bitmap = mBitmapCache.get(key);
            if (bitmap != null) {
                mBitmapCache.remove(key);
                mBitmapCache.put(key, bitmap);
                return bitmap;
            }
        }
        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(key);
        if (bitmapReference != null) {
            bitmap = bitmapReference.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                // A soft reference the garbage collector has cleared is dropped, so the map does
                // not keep dead keys.
                sSoftBitmapCache.remove(key);
            }
        }
        return null;
    }

    /**
     * 缓存图片
     */
    private void addBitmapToCache(String key, Bitmap bitmap) {
        // Null and recycled bitmaps are never cached, so a hit from getBitmapFromCache is not a
        // recycled bitmap unless it was recycled after being cached.
        if(bitmap != null && !bitmap.isRecycled()){
            synchronized (mBitmapCache) {
                mBitmapCache.put(key, bitmap);
            }
        }
    }

    /**
     * Only its presence in waitCacheQueue is checked in the code shown; it marks a URL as having a
     * download in flight.
     */
    private class ImageInfo {
        String jpgSdPath;
        String url;
        ImageDownloadListener downloadListener;

        public ImageInfo(String jpgSdPath, String url,
                         ImageDownloadListener downloadListener) {
            super();
            this.jpgSdPath = jpgSdPath;
            this.url = url;
            this.downloadListener = downloadListener;
        }
    }

    private void removeWaitCacheQueue(String key) {
        synchronized (waitCacheQueue) {
            waitCacheQueue.remove(key);
        }
    }

    public interface ImageDownloadListener {
        void downloadSuccess(ImageView imageView, Bitmap imageBitmap);

        void downloadFailed();
    }

    /**
     * 重新定时器，默认10s
     */
    private void resetPurgeTimer() {
        // Each imageDownload call pushes the purge back, so the caches are cleared 10 seconds
        // after the most recent request.
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, 10000);
    }


    /**
     * 强制清空图片缓存,需要注意的是如果bitmap正在被其他线程引用，就不要清空bitmap
     */
    public void clearCache() {
        // Drops references without recycling, so bitmaps still shown by views remain drawable.
        synchronized (mBitmapCache) {
            mBitmapCache.clear();
        }
        sSoftBitmapCache.clear();
    }

    /* 强制清理缓存HashMap<String, Bitmap> mBitmapCache和ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache中所有bitmap */
    public void forceClearCache() {
        try {
            YokaLog.d(TAG, "forceClearCache()before ==mBitmapCache is ==" + mBitmapCache.size() + ",sSoftBitmapCache is " + sSoftBitmapCache.size());
            // Recycles every cached bitmap before clearing; callers must make sure no view still
            // displays one of them.
            for (Bitmap bitmap : mBitmapCache.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            }
            mBitmapCache.clear();
            for (SoftReference<Bitmap> bitmapReference : sSoftBitmapCache.values()) {
                Bitmap bitmap = bitmapReference.get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            }
            sSoftBitmapCache.clear();
        } catch (RuntimeException e) {
            YokaLog.e(TAG, e.toString());
        }
        YokaLog.d(TAG, "forceClearCache()after ==mBitmapCache is ==" + mBitmapCache.size() + ",sSoftBitmapCache is " + sSoftBitmapCache.size());
    }
}
