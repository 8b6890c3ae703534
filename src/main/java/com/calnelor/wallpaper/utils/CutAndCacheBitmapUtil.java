/*
 * Crops a bitmap to a target aspect ratio, keeping the vertical centre, and rotates it in the same
 * step. Instances also hold a two-level cache keyed by image URL: an access-ordered map whose
 * evicted entries move into a soft-reference map, which the garbage collector may reclaim. A
 * handler-posted runnable clears both levels when it fires.
 */
package com.calnelor.wallpaper.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CutAndCacheBitmapUtil {

	//　缓存软引用
	private final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);

	/**
	 * LRU缓存	
	 */
	@SuppressWarnings("serial")
	private final HashMap<String, Bitmap> mBitmapCache =new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {
		// Instead of dropping an evicted bitmap, it is demoted to the soft cache, so it stays
		// reachable until memory runs low.
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if (size() > 0) {
				sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Created on construction, it binds to that thread's Looper, so the instance must be built on
	 * a thread that has one.
	 */
	private final Handler purgeHandler = new Handler();

	/**
	 * 从缓存中移除
	 */
	private final Runnable purger = new Runnable() {
		@Override
		public void run() {
			clearCache();
		}
	};
	
	/**
	 * 剪切图片
	 * @param bigBitmap 原图
	 * @param w  ImageView的宽
	 * @param h  ImageVIew的高 
	 * @param rotation  旋转角度
	 * @param imageUrl  图片的url
	 * @return 剪切过的图片
	 */
	public static Bitmap getCutAndCacheBitmap(Bitmap bigBitmap,int w, int h,int rotation, String imageUrl) {
		Bitmap bitmap = null;
		bitmap = getCutBitmap(bigBitmap, w, h, rotation);
		return bitmap;
	}

	/**
	 * 剪切bitmap,高宽要根据手机屏幕的宽度来剪切
	 * @param mBitmap 原图
	 * @param width
	 * @param height
	 * @param rotation 旋转角度
	 * @return 剪切后的bitmap
	 */
	public static Bitmap getCutBitmap(Bitmap mBitmap, int width, int height,
			int rotation) {
		Bitmap result = null;
		int screenWidth = width;// 在结果的应用中手机屏幕高宽都要用imageview的高宽
		int screenHeight = height;
		int originWidth = mBitmap.getWidth();
		int originHeight = mBitmap.getHeight();
		// Source height matching the target ratio at full width. With a 1080x1920 target and a
		// 1000x2000 source, this is 1920*1000/1080 = 1777, so y = 111. A width of 0 throws
		// ArithmeticException.
		int bitmapOriginHeight = screenHeight * originWidth / screenWidth;
		Matrix matrix = new Matrix();
		// createBitmap applies the rotation while it copies the cropped region, with filtering
		// enabled.
		matrix.preRotate(rotation);
		int y = (originHeight - bitmapOriginHeight)/2;
		// 位图比目标比例高时居中裁剪，否则使用整张位图
		if (y > 0) {
			result = Bitmap.createBitmap(mBitmap, 0,
				y, originWidth, bitmapOriginHeight,matrix,true);
		}else {
			result = Bitmap.createBitmap(mBitmap, 0,
					0, originWidth, originHeight,matrix,true);
		}
		return result;
	}

	/**
	 * 从（软）缓存中取图片
	 * @param imageUrl  用来当做缓存的key
	 * @return
	 */
	private Bitmap getBitmapFromCache(String imageUrl) {
		// 先取缓存
		Bitmap bitmap;
		// The LinkedHashMap is not thread-safe, so it is locked; the soft map is a
		// ConcurrentHashMap and is read without this lock.
		synchronized (mBitmapCache) {
			bitmap = mBitmapCache.get(imageUrl);
			if (bitmap != null) {
				// Move element to the most recently used position.
				mBitmapCache.remove(imageUrl);
				mBitmapCache.put(imageUrl, bitmap);
				return bitmap;
			}
		}
		//　若内存缓存中没有，取软缓存
		SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(imageUrl);
		if (bitmapReference != null) {
			bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				// A cleared reference means the bitmap was collected, so its key is dropped to
				// avoid repeated lookups.
				sSoftBitmapCache.remove(imageUrl);
			}
		}
		return null;
	}

	/**
	 * 添加到缓存
	 * @param imageUrl
	 * @param bitmap
	 */
	private void addBitmapToCache(String imageUrl, Bitmap bitmap) {
		// Null or recycled bitmaps are never cached.
		if (bitmap != null && !bitmap.isRecycled()) {
			synchronized (mBitmapCache) {
				this.mBitmapCache.put(imageUrl, bitmap);
			}
		}
	}

	/**
	 * 重置清除缓存
	 */
	private void resetPurgeTimer() {
		// Removing any pending purge first keeps at most one queued, so the cache clears ten
		// seconds after the latest reset.
		this.purgeHandler.removeCallbacks(this.purger);
		this.purgeHandler.postDelayed(this.purger, 10 * 1000);
	}
	
	/**
	 * 清除（软）缓存
	 */
	public void clearCache(){
		this.mBitmapCache.clear();
		this.sSoftBitmapCache.clear();
	}

}
