/*
 * Checks that DrawableMemCache counts entries by bitmap bytes and drops the least recently used
 * ones once a put passes the byte limit.
 */
package com.calnelor.wallpaper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.calnelor.wallpaper.FreshProcess;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawableMemCacheTest extends FreshProcess {

	@Test
	public void evictsTheLeastRecentlyUsedBitmapsOnceTheBytesExceedTheLimit() {
		// A 10x10 ARGB_8888 bitmap is 400 bytes; the limit holds two of them.
		DrawableMemCache<String> cache = new DrawableMemCache<String>(1000);
		cache.put("a", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		cache.put("b", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		assertEquals(800, cache.size());
		// Reading a makes b the least recently used, so adding c evicts b rather than a.
		assertNotNull(cache.get("a"));

		cache.put("c", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		assertNull(cache.get("b"));
		assertNotNull(cache.get("a"));
		assertEquals(800, cache.size());

		// An 800-byte bitmap pushes out both older ones.
		cache.put("d", Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
		// At 800 bytes d alone fills the room the limit leaves, so getValue's map keeps only d.
		assertEquals(Collections.singleton("d"), cache.getValue().keySet());
		assertEquals(800, cache.size());
	}
}
