package com.calnelor.wallpaper.utils;

import com.calnelor.wallpaper.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest extends FreshProcess {

	@Test
	public void cutsKeepTheMiddleAndCacheFilesAreNamedByUrl() {
		Bitmap square = BitmapUtil.cutSquareBitmap(thirds(300, 100), 50);
		assertEquals(50, square.getWidth());
		assertEquals(50, square.getHeight());
		assertEquals(Color.GREEN, square.getPixel(1, 1));
		assertEquals(Color.GREEN, square.getPixel(48, 48));

		// A 1:2 cut of a 100x300 picture keeps rows 50 to 250: the end of red, all of green, the start of blue.
		Bitmap rect = BitmapUtil.cutRectangleBitmap(thirds(100, 300), 60, 0.5F);
		assertEquals(60, rect.getWidth());
		assertEquals(120, rect.getHeight());
		assertEquals(Color.RED, rect.getPixel(30, 5));
		assertEquals(Color.GREEN, rect.getPixel(30, 60));
		assertEquals(Color.BLUE, rect.getPixel(30, 114));

		String url = "http://img.cdn.example/x/a.jpg";
		assertEquals("/d/" + MD5Util.stringToMD5(url) + ".jpg", BitmapUtil.getSDImagePath("/d/", url));
		assertNull(BitmapUtil.getSDImagePath("/d/", ""));
	}

	@Test
	public void aSecondGallerySaveFindsTheName() {
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		String name = MD5Util.stringToMD5("http://img.cdn.example/w/1.jpg");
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
			if (width > height) {
				canvas.drawRect(i * width / 3, 0, (i + 1) * width / 3, height, paint);
			} else {
				canvas.drawRect(0, i * height / 3, width, (i + 1) * height / 3, paint);
			}
		}
		return bitmap;
	}

	/** The device's media store: one table of the columns the gallery save writes. */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, mime_type TEXT, _data TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
