package com.calnelor.wallpaper.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.constant.MyDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

	private static final int TIMEOUT = 20 * 1000;

	/**
	 * 下载网络图片，失败时返回null
	 */
	public static Bitmap downloadBitmap(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载文件到dir + fileName；失败时不留下残缺的文件
	 */
	public static boolean downLoadFile(String url, String dir, String fileName) {
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				FileUtil.copyStream(in, out);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/**
	 * 图片缓存路径：dir + url的MD5 + url最后一个'.'起的部分，"x/a.jpg" 得到 dir + md5 + ".jpg"；
	 * url为空时返回null
	 */
	public static String getSDImagePath(String dir, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return dir + MD5Util.stringToMD5(url) + url.substring(url.lastIndexOf("."));
	}

	/**
	 * 取中间的正方形，缩放为 width x width
	 */
	public static Bitmap cutSquareBitmap(Bitmap bitmap, int width) {
		return cutRectangleBitmap(bitmap, width, 1.0F);
	}

	/**
	 * 按宽高比 w_h_scale 取中间的一块，缩放为 width x (width / w_h_scale)
	 */
	public static Bitmap cutRectangleBitmap(Bitmap bitmap, int width, float w_h_scale) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cutW = w;
		int cutH = Math.round(w / w_h_scale);
		if (cutH > h) {
			cutH = h;
			cutW = Math.round(h * w_h_scale);
		}
		Matrix matrix = new Matrix();
		float scale = width / (float) cutW;
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, (w - cutW) / 2, (h - cutH) / 2, cutW, cutH, matrix, true);
	}

	/**
	 * 按比例缩小到宽不小于width、高不小于height，不放大；不需缩小时返回原图
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * 读取SD卡图片，按 scaleBitmap 的尺寸缩小；width或height不大于0时读原图
	 */
	public static Bitmap getBitmapAutoFitByPathForNormal(File file, int width, int height) {
		if (width <= 0 || height <= 0) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int sampleSize = 1;
		while (opts.outWidth / (sampleSize * 2) >= width && opts.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		return scaleBitmap(BitmapFactory.decodeFile(file.getPath(), opts), width, height);
	}

	/**
	 * 按inSampleSize读取文件，width、height大于0时再用 scaleBitmap 缩小
	 */
	public static Bitmap getBitmapByFile(String path, int width, int height, int inSampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = Math.max(1, inSampleSize);
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (width > 0 && height > 0) {
			bitmap = scaleBitmap(bitmap, width, height);
		}
		return bitmap;
	}

	public static Bitmap loadLocalBitmap(Context context, String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 把view当前的样子画成bitmap，view还没有大小时返回null
	 */
	public static Bitmap getViewBitmap(View view) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 把边框(水印、贴纸)拉伸到原图大小画在原图上，得到新图；两个标志决定之后是否回收原图和边框
	 */
	public static Bitmap createBitmapEdge(Bitmap src, Bitmap edge, boolean isRecycleSrc, boolean isRecycleEdge) {
		if (src == null || edge == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(edge, null, new Rect(0, 0, src.getWidth(), src.getHeight()),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		if (isRecycleSrc) {
			src.recycle();
		}
		if (isRecycleEdge) {
			edge.recycle();
		}
		return bitmap;
	}

	/**
	 * 读取assets中的图片，hasAlpha为false时用RGB_565
	 */
	public static Bitmap decodesAssetBitmap(Context context, String path, boolean hasAlpha) {
		return decodesAssetBitmap(context, hasAlpha, path, 1, 0);
	}

	/**
	 * 按inSampleSize读取assets中的图片，targetWidth大于0时等比缩放到该宽度；读不到时返回null
	 */
	public static Bitmap decodesAssetBitmap(Context context, boolean hasAlpha, String path, int inSampleSize,
			int targetWidth) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		opts.inSampleSize = Math.max(1, inSampleSize);
		Bitmap bitmap;
		try {
			InputStream in = context.getAssets().open(path);
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (bitmap != null && targetWidth > 0 && bitmap.getWidth() != targetWidth) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth,
					Math.max(1, bitmap.getHeight() * targetWidth / bitmap.getWidth()), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * assets中的图片做成Drawable，bounds为其原始大小，可直接用于setCompoundDrawables
	 */
	public static Drawable decodesAssetDrawable(Context context, String path) {
		Bitmap bitmap = decodesAssetBitmap(context, path, true);
		if (bitmap == null) {
			return null;
		}
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	/**
	 * 以name为名保存到相册(MyDirectory.DOWNLOAD_DIR)并登记到MediaStore，返回文件路径，失败返回null
	 */
	public static String saveImageToMediaStore(Context context, Bitmap bitmap, String name) {
		File file = new File(MyDirectory.DOWNLOAD_DIR, name + ".jpg");
		if (!saveBitmap(bitmap, file)) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file.getPath();
	}

	/**
	 * dir为空时保存到相册，否则存为dir下的文件(分享、拍照用的临时图片)；返回文件路径，失败返回null
	 */
	public static String saveImageToMediaStore(Context context, Bitmap bitmap, boolean isRecycle, String dir) {
		String name = String.valueOf(System.currentTimeMillis());
		String path;
		if (TextUtils.isEmpty(dir)) {
			path = saveImageToMediaStore(context, bitmap, name);
		} else {
			File file = new File(dir, name + ".jpg");
			path = saveBitmap(bitmap, file) ? file.getPath() : null;
		}
		if (isRecycle) {
			bitmap.recycle();
		}
		return path;
	}

	/**
	 * 相册中是否已有以name为名保存的图片
	 */
	public static boolean isExistByMediaStoreName(String name) {
		Context context = MyApplication.getContext();
		if (context == null) {
			return false;
		}
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.TITLE + "=?",
				new String[] { name }, null);
		if (cursor == null) {
			return false;
		}
		boolean isExist = cursor.getCount() > 0;
		cursor.close();
		return isExist;
	}

	/**
	 * 写文件，".png"结尾的存PNG(保留透明)，其余存JPEG
	 */
	private static boolean saveBitmap(Bitmap bitmap, File file) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			boolean isPng = file.getName().toLowerCase().endsWith(".png");
			boolean result = bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 下载的图片在后台存到sdPath；没有SD卡时只有isSaveDataCache(路径在应用缓存目录)才保存
	 */
	public static class SaveImageAsyncTask extends AsyncTask<Bitmap, Void, Boolean> {

		private String sdPath;
		private boolean isSaveDataCache;

		public SaveImageAsyncTask(String sdPath, boolean isSaveDataCache) {
			this.sdPath = sdPath;
			this.isSaveDataCache = isSaveDataCache;
		}

		@Override
		protected Boolean doInBackground(Bitmap... params) {
			if (TextUtils.isEmpty(sdPath) || (!isSaveDataCache && !SDCardUtil.sdCardExists())) {
				return false;
			}
			return saveBitmap(params[0], new File(sdPath));
		}
	}
}
