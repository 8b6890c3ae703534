/*
 * Checks BitmapUtil's centre crops, its cache file names and its gallery saves, under
 * Robolectric's native graphics so drawn pixels can be read back. Test pictures come from thirds,
 * whose three colour bands show which part of the source a crop kept.
 */
package com.calnelor.wallpaper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calnelor.wallpaper.FreshProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest extends FreshProcess {

	@Test
	public void cutsKeepTheMiddleAndCacheFilesAreNamedByUrl() {
		// In 300x100 the green band is columns 100 to 199; the centred 100x100 square scaled to 50
		// is all green, corners included.
		Bitmap square = BitmapUtil.cutSquareBitmap(thirds(300, 100), 50);
		assertEquals(50, square.getWidth());
		assertEquals(50, square.getHeight());
		assertEquals(Color.GREEN, square.getPixel(1, 1));
		assertEquals(Color.GREEN, square.getPixel(48, 48));

		// A 1:2 cut of a 100x300 picture keeps rows 50 to 250: the end of red, all of green, the start of blue.
		Bitmap rect = BitmapUtil.cutRectangleBitmap(thirds(100, 300), 60, 0.5F);
		assertEquals(60, rect.getWidth());
		assertEquals(120, rect.getHeight());
		// Row 5 of 120 maps back to about source row 50 + 5 * 200 / 120, near 58, still red; row
		// 114 maps to about 240, in blue.
		assertEquals(Color.RED, rect.getPixel(30, 5));
		assertEquals(Color.GREEN, rect.getPixel(30, 60));
		assertEquals(Color.BLUE, rect.getPixel(30, 114));

		String url = "http://img.cdn.example/x/a.jpg";
		// The name is the MD5 of the URL plus .jpg, after the given directory; an empty URL gives
		// no path.
		assertEquals("/d/" + MD5Util.stringToMD5(url) + ".jpg", BitmapUtil.getSDImagePath("/d/", url));
		assertNull(BitmapUtil.getSDImagePath("/d/", ""));
	}

	@Test
	public void aSecondGallerySaveFindsTheName() {
		String name = MD5Util.stringToMD5("http://img.cdn.example/w/1.jpg");
		// The name is not found before the save, so the later lookup depends on what the save
		// stored.
		assertFalse(BitmapUtil.isExistByMediaStoreName(name));

		String path = BitmapUtil.saveImageToMediaStore(RuntimeEnvironment.getApplication(),
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), name);
		assertTrue(new File(path).exists());
		assertTrue(BitmapUtil.isExistByMediaStoreName(name));
	}

	/** Red, green and blue thirds, side by side when wide, stacked when tall. */
	private static Bitmap thirds(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++) {
			paint.setColor(colors[i]);
			// The bands split the longer side, so a centre crop of either shape lands in the green
			// middle.
			if (width > height) {
				canvas.drawRect(i * width / 3, 0, (i + 1) * width / 3, height, paint);
			} else {
				canvas.drawRect(0, i * height / 3, width, (i + 1) * height / 3, paint);
			}
		}
		return bitmap;
	}
}
