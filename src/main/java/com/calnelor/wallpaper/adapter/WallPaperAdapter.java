/*
 * ViewPager adapter for wallpaper detail pages. instantiateItem inflates a page, rewrites the
 * wallpaper url through CdnUtil for the screen width, and stores that url as the image tag and the
 * position as the page tag. loadImage picks the request size and scale type from an aspect-ratio
 * test. When the loader reports a finished or failed download, notifyChildDataSetChanged reloads
 * every page still attached, using those tags. Tapping an image toggles controls on the hosting
 * WallPaperDetailActivity, so the context must be that activity.
 */
package com.calnelor.wallpaper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.WallPaperDetailActivity;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.DeviceInfo;
import com.calnelor.wallpaper.entities.GroupWallpaperStruc;
import com.calnelor.wallpaper.utils.AsynImageLoader;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.CdnUtil;
import com.calnelor.wallpaper.utils.DeviceInfoUtil;

import java.util.ArrayList;

public class WallPaperAdapter extends PagerAdapter implements AsynImageLoader.ImageDownloadListener {

	private ArrayList<GroupWallpaperStruc> wpaLists;

	private Context context;
	public DeviceInfo device;
	private AsynImageLoader imageLoader;
	private ViewGroup container;
	private LayoutInflater inflater;
	private Bitmap defaultBitmap;

	public WallPaperAdapter(Context context, ArrayList<GroupWallpaperStruc> wpaLists) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = new AsynImageLoader();
		imageLoader.setBitmapNotCompress(true);
		this.device = DeviceInfoUtil.getDeviceInfo(context);
		this.wpaLists = wpaLists;
		// Decoded once and shared by every page that has no bitmap yet.
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading);
	}

	@Override
	public int getCount() {
		return wpaLists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough here.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void clearCache() {
		imageLoader.clearCache();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.layout_wpa_detail_viewpaper_item, null);
		ImageView im = (ImageView) view.findViewById(R.id.wallpaper_img);
		GroupWallpaperStruc wpaStruc = wpaLists.get(position);
		String url = wpaStruc.getPhourl();
		url = CdnUtil.createCdnUrl(url, device.getScreenWidth());
		im.setTag(url);
		loadImage(im, wpaStruc, url);

		im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout bottomLayout = ((WallPaperDetailActivity) context).getBottomLayout();
				ImageView rTopFav = ((WallPaperDetailActivity) context).getRightTopfav();
				TextView tv = ((WallPaperDetailActivity) context).getLikeCount();
				if (bottomLayout.isShown()) {
					bottomLayout.setVisibility(View.INVISIBLE);
					rTopFav.setVisibility(View.INVISIBLE);
					tv.setVisibility(View.INVISIBLE);
				} else {
					bottomLayout.setVisibility(View.VISIBLE);
					rTopFav.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
				}
			}
		});
		container.addView(view);
		// Remembered for notifyChildDataSetChanged, which walks this container's current children.
		this.container = container;

		// Read back as an Integer in notifyChildDataSetChanged to find the wallpaper of each
		// attached page.
		view.setTag(position);
		return view;
	}

	private void loadImage(ImageView im, GroupWallpaperStruc wpaStruc, String url) {
		// If the image fits the screen's shape, it is requested at screen size and centre-cropped;
		// otherwise it is requested with the values 0 and 1 and shown fit-centred.
		boolean flag = adapterImage(wpaStruc);

		Bitmap bitmap = null;
		if (flag) {
			bitmap = getBitmapByUrl(url, device.getScreenWidth(), device.getScreenHeight());
		} else {
			bitmap = getBitmapByUrl(url, 0, 1);
		}
		if (bitmap != null) {
			im.setImageBitmap(bitmap);
			im.setScaleType(flag ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
		} else {
			im.setImageBitmap(defaultBitmap);
			im.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	private boolean adapterImage(GroupWallpaperStruc wpaStruc) {
		// Height over width in float; for example, 1080x1920 gives 1.78. If the device ratio is at
		// most 1.64 (say 1.5), a 1200x1800 image (1.5) is cropped and a 1.78 image is fitted. If
		// the device ratio is higher, only images above 1.64 are cropped.
		float ratio = ((float) wpaStruc.getHigh() / wpaStruc.getWidth());
		boolean flag = false;
		if (device.getRatio() <= 1.64) {
			if (ratio <= 1.64 && ratio > 1) {
				flag = true;
			}
		} else if (ratio > 1.64) {
			flag = true;
		}
		return flag;
	}

	public Bitmap getBitmapByUrl(String url, int screenWidth, int screenHeight) {
		// The local cache path is derived from the CDN url under MyDirectory.WALLPAPER_PIC.
		String path = BitmapUtil.getSDImagePath(MyDirectory.WALLPAPER_PIC, url);
		Bitmap bitmap = imageLoader.imageDownload(context, path, url, this, true, screenWidth, screenHeight);
		return bitmap;
	}

	public void notifyChildDataSetChanged() {
		// A null or empty list skips the reload entirely.
		if (wpaLists != null && wpaLists.size() != 0) {
			int childCount = container.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View view = container.getChildAt(i);
				int position = (Integer) view.getTag();
				GroupWallpaperStruc wpaStruc = wpaLists.get(position);
				ImageView im = (ImageView) view.findViewById(R.id.wallpaper_img);
				// Reuses the url stored at instantiateItem instead of rebuilding it.
				String url = (String) im.getTag();
				loadImage(im, wpaStruc, url);
			}
		}
	}

	@Override
	public void downloadSuccess(ImageView targetView, Bitmap img) {
		// Both callbacks reload every attached page regardless of which download finished; a page
		// still without a bitmap falls back to the default image.
		notifyChildDataSetChanged();
	}

	@Override
	public void downloadFailed() {
		notifyChildDataSetChanged();
	}

}
