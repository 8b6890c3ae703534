/*
 * Specialises LruCache for bitmaps and sizes each entry by its pixel buffer in bytes, not as one
 * entry.
 */
package com.calnelor.wallpaper.utils;

import android.graphics.Bitmap;

public class DrawableMemCache<T> extends LruCache<T, Bitmap> {
	@SuppressWarnings("unused")
	private static final String TAG = DrawableMemCache.class.getSimpleName();

	public DrawableMemCache(long maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(T key, Bitmap value) {
		int sizeInBytes = 0;
		if (null != value) {
			// Row bytes times height: a 1080-pixel ARGB_8888 row is 4,320 bytes, and at 1920 rows
			// gives 8,294,400. A null value counts as 0.
			sizeInBytes = value.getRowBytes() * value.getHeight();
		}

		return sizeInBytes;
	}
}
