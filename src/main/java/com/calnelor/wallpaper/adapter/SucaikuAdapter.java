/*
 * Cursor-backed grid adapter for material items. Each cell shows a thumbnail from the PREVIEW_URL
 * column and, based on DOWNLOADSTATE, either a download icon or a progress bar. A content observer
 * registered in the constructor requeries the cursor whenever the download provider's data
 * changes. The image loader's callbacks call notifyDataSetChanged, so bindView runs again and can
 * pick up a thumbnail that has since arrived. close must be called to unregister the observer and
 * close the cursor.
 */
package com.calnelor.wallpaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.download.DownloadContentProvider;
import com.calnelor.wallpaper.utils.AsynImageLoader;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.CdnUtil;
import com.calnelor.wallpaper.utils.SDCardUtil;

/**
 * @ClassName SucaikuAdapter
 * @Description 素材库适配器
 */
public class SucaikuAdapter extends ResourceCursorAdapter implements AsynImageLoader.ImageDownloadListener {

	private AsynImageLoader imageLoader;
	private Context context;
	private int halfScreenWidth;
	private DownloadContentObserver mObserver;

	public SucaikuAdapter(Context context, Cursor c) {
		// Goes through the four-argument constructor with autoRequery set to true, so the cursor
		// is also refreshed by the base adapter.
		this(context, R.layout.sucaiku_gridview_item, c, true);
		this.context = context;
		imageLoader = new AsynImageLoader();
		DisplayMetrics mMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		// Half the screen width is the size requested from the CDN for thumbnails; for example,
		// 1080 pixels gives 540.
		halfScreenWidth = mMetrics.widthPixels / 2;
		mObserver = new DownloadContentObserver();
		// With notifyForDescendants set to true, changes under child uris of SUCAI_CONTENT_URI
		// also requery the cursor. close unregisters it.
		context.getContentResolver().registerContentObserver(DownloadContentProvider.SUCAI_CONTENT_URI, true,
				mObserver);
	}

	public SucaikuAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
		super(context, layout, c, autoRequery);
	}

	/**
	 * @Description 重新请求数据
	 */
	public void requery() {
		Cursor c = getCursor();
		if (c != null) {
			c.requery();
		}
	}
	public void close() {
		context.getContentResolver().unregisterContentObserver(mObserver);
		Cursor c = getCursor();
		if (c != null) {
			c.close();
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The ViewHolder is always present because newView attaches one to every view it creates.
		ViewHolder holder = (ViewHolder) view.getTag();
		String thumbnailUrl = cursor.getString(cursor.getColumnIndex("PREVIEW_URL"));
		int downloadState = cursor.getInt(cursor.getColumnIndex("DOWNLOADSTATE"));
		boolean sdCardIsAvailable = SDCardUtil.sdCardExists();
		Bitmap thumbnail = null;
		// Without an SD card the thumbnail background is not touched, so a recycled cell keeps the
		// image it showed before.
		if (sdCardIsAvailable) {
			if (!TextUtils.isEmpty(thumbnailUrl)) {
				String cdnUrl = CdnUtil.createCdnUrl(thumbnailUrl, halfScreenWidth);
				String absPath = BitmapUtil.getSDImagePath(MyDirectory.SUCAI, cdnUrl);
				thumbnail = imageLoader.imageDownload(context, absPath, cdnUrl, this, true, 0, 0);
			}

			if (thumbnail != null) {
				holder.thumbImageView.setBackgroundDrawable(new BitmapDrawable(thumbnail));
			} else {
				// When no bitmap is returned, the loading drawable is shown until a loader
				// callback triggers another bind.
				holder.thumbImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.loading_quadrate));
			}
		}

		// State 0 shows only the download icon and state 1 only the progress bar; any other value
		// hides both.
		if (downloadState == 0) {
			holder.sucai_download.setVisibility(View.VISIBLE);
		} else {
			holder.sucai_download.setVisibility(View.GONE);
		}

		if (downloadState == 1) {
			holder.prgressbar.setVisibility(View.VISIBLE);
		} else {
			holder.prgressbar.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.thumbImageView = (ImageView) view.findViewById(R.id.thumb);
		holder.sucai_download = (ImageView) view.findViewById(R.id.sucai_download);
		holder.prgressbar = (ProgressBar) view.findViewById(R.id.prgressbar);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		ImageView thumbImageView;
		ImageView sucai_download;
		ProgressBar prgressbar;
	}

	@Override
	public void downloadSuccess(ImageView targetView, Bitmap img) {
		// The target view is ignored; the whole grid is rebound instead.
		notifyDataSetChanged();
	}

	@Override
	public void downloadFailed() {
		notifyDataSetChanged();
	}

	/**
	 * @ClassName DownloadContentObserver
	 * @Description 下载数据库的监听器
	 */
	private class DownloadContentObserver extends ContentObserver {

		public DownloadContentObserver() {
			// The Handler binds onChange to the looper of the thread that built the adapter, so
			// requery runs on that thread.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			requery();
		}
	}
}
