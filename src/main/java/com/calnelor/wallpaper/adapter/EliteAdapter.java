/*
 * Shows a list of elite wallpaper collections as alternating rows: each even row holds one large
 * image for every sixth collection, and each odd row holds up to five smaller slots for the next
 * five collections. getView picks the row type from the position's parity and reuses the
 * EliteLayout stored as the row's tag. getChildView then fills each slot: it builds a CDN url,
 * sets a placeholder and click listener, and asks the shared AsynImageLoaderLru to load the
 * picture into that slot's ImageView. A click reads the collection index from the clicked view's
 * tag, hands that collection's wallpapers to the application object and opens the detail activity.
 */
package com.calnelor.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.WallPaperDetailActivity;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.EliteWallpaperStruc;
import com.calnelor.wallpaper.entities.GroupWallpaperStruc;
import com.calnelor.wallpaper.utils.AsynImageLoaderLru;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.CdnUtil;
import com.calnelor.wallpaper.utils.FileUtil;
import com.calnelor.wallpaper.utils.MD5Util;
import com.calnelor.wallpaper.utils.SDCardUtil;
import com.calnelor.wallpaper.view.EliteLayout;

import java.util.ArrayList;

/**
 * @Description: 用户精选 适配器
 */
public class EliteAdapter extends BaseAdapter implements AsynImageLoaderLru.ImageDownloadListener{
	private ArrayList<EliteWallpaperStruc> dataList;

	private static final String TAG = "EliteAdapter";

	Context context;
	private ArrayList<EliteLayout> layouts ;

	private AsynImageLoaderLru imageLoader;
	
	private Bitmap bg_01 = null;
	private Bitmap bg_02 = null;
	
	public EliteAdapter(Fragment fragment, ArrayList<EliteWallpaperStruc> list) {
		context=fragment.getActivity();
		
		// The image cache size is one eighth of the value FileUtil.getHeapSize reports, and it is
		// given to the loader's constructor.
		long size = FileUtil.getHeapSize(context) / 8L;
		System.out.println("size==" + FileUtil.getHeapSize(context) / 1024L / 1024L);
		System.out.println("size==" + size);
		imageLoader = new AsynImageLoaderLru(size);
		imageLoader.setBitmapNotCompress(true);
		// When no SD card is present, the loader is told to keep its data cache; when a card
		// exists, it is told not to.
		if (!SDCardUtil.sdCardExists()) {
			imageLoader.setSaveDataCache(true);
		}else{
			imageLoader.setSaveDataCache(false);
		}
		
		dataList=list;
		
		// Both placeholders are decoded once and shared by every row: bg_01 goes in the large
		// image and bg_02 in the small slots, as chosen by isNullSetBg.
		bg_01 = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_elite_first_bg);
		bg_02 = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_quadrate);
	}

	// 数据总集个数
	public int getCount() {
			if (dataList.size() == 0) {
				return 0;
			}
		// every 6 items take two rows: one large item row and one row of five
		int count = 0;
		// A remainder of 1 adds only a large row, and a remainder from 2 to 5 adds a large row and
		// a partial five-slot row. For example, 7 collections give 1 + 2 = 3 rows and 8 give 2 + 2
		// = 4.
		int ss = dataList.size() % 6;
		count = (ss == 1 ? 1 : (ss > 1 ? 2 : 0))
				+ 2 * (dataList.size() / 6);
		return count;
	}

	// 特定位置数据项
	public Object getItem(int position) {
		return null;
	}

	public int getIndex() {
		// The result is size/12 + 1 when the size divides evenly by 12, otherwise size/12 + 2. For
		// example, 24 gives 3 and 25 gives 4.
		if (this.dataList.size() % 12 == 0) {
			return this.dataList.size() / 12 + 1;
		} else {
			return this.dataList.size() / 12 + 2;
		}
	}

	

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setData(ArrayList<EliteWallpaperStruc> dataList) {
		this.dataList = dataList;
	}

	/**
	 * 返回不同项数，相当于布局文件数，
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	
	
	/**
	 * 返回指定位置项布局
	 */
	@Override
	public int getItemViewType(int position) {
		// Even positions are the large-image row (type 0) and odd positions the five-slot row
		// (type 1). Because getViewTypeCount returns 2, ListView only hands back a convertView
		// built for the same type.
		return position % 2 == 0 ? 0 : 1;
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the collection's index in dataList, stored by the EliteLayout setters.
			// The size check ignores clicks on an index that the current list no longer has.
			int position = (Integer) v.getTag();
			if (dataList.size() > position) {
				EliteWallpaperStruc eliteWpaCollect = dataList.get(position);
				ArrayList<GroupWallpaperStruc> wpaLists = eliteWpaCollect
						.getWpaLists();
				
				MyApplication app = (MyApplication)context.getApplicationContext();
				// The wallpaper list travels through the application object; the Intent carries
				// only the "fromAct" extra.
				app.setWpaLists(wpaLists);
				
				Intent intent = new Intent(context, WallPaperDetailActivity.class);
				intent.putExtra("fromAct", "1");
				context.startActivity(intent);
			}
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("-------->"+position);
		int type = getItemViewType(position);
		EliteLayout layout = null;
		// A new layout drops the child its type does not use: type 0 removes the child at index 1
		// and type 1 removes the one at index 0. A recycled type 1 row has all slots made visible
		// again, because a shorter last row may have hidden some of them.
		if (convertView == null) {
			layout = new EliteLayout(context);
			View view = layout.getView();
			switch (type) {
			case 0:
				((ViewGroup) view).removeViewAt(1);
				break;
			case 1:
				((ViewGroup) view).removeViewAt(0);
				break;

			default:
				break;
			}
			view.setTag(layout);
			layout.setLayoutLoadingBg(type);
		}else{
			layout = (EliteLayout) convertView.getTag();
			layout.setLayoutLoadingBg(type);
			if (type == 1) {
				layout.setAllViewVisible();
			}
			
			layout.setInitAllViewAttribute(type);
		}
		switch (type) {
		case 0:
			// Row 2k shows collection 6k; for example, position 4 shows collection 12.
			getChildView(position/2*6, layout);

			break;
		case 1:
			int maxPosition = this.dataList.size()-1;
			// Row 2k+1 covers collections 6k+1 to 6k+5, and the slot number i-jishu+1 runs from 1
			// to 5. For example, with 8 collections, position 3 gives jishu 7: collection 7 fills
			// slot 1, and slots 2 to 5 are hidden because indexes 8 to 11 pass maxPosition.
			int jishu = (position-1)/2*6+1;
			for (int i = jishu; i < jishu+5; i++) {
				if(i>maxPosition){
					setViewInVisible(layout, (i-jishu+1));
				}else{
					getChildView(i, layout, (i-jishu+1));
				}
			}
			
			
			
			break;

		default:
			break;
		}

		return layout.getView();
	}
	
	/**
	 * Slots 1 and 2 map to layout_1_x and slots 3 to 5 to layout_2_x. INVISIBLE keeps their space,
	 * so the row's shape does not change.
	 */
	public void setViewInVisible(EliteLayout layout,int position){
		switch (position) {
			case 1:
				layout.layout_1_1.setVisibility(View.INVISIBLE);
				break;
			case 2:
				layout.layout_1_2.setVisibility(View.INVISIBLE);
				break;
			case 3:
				layout.layout_2_1.setVisibility(View.INVISIBLE);
				break;
			case 4:
				layout.layout_2_2.setVisibility(View.INVISIBLE);
				break;
			case 5:
				layout.layout_2_3.setVisibility(View.INVISIBLE);
				break;
	
			default:
				break;
		}
	}

	/**
	 * Only the collection's first wallpaper is shown, and its url is sized to firstImgWidth. A
	 * collection with no wallpapers returns before anything is bound.
	 */
	public void getChildView(int position, EliteLayout layout) {
		EliteWallpaperStruc eliteWpaCollect = dataList.get(position);
		ArrayList<GroupWallpaperStruc> wpaLists = eliteWpaCollect.getWpaLists();
		
		if (wpaLists.size() == 0) {
			return;
		}

		GroupWallpaperStruc wpa;
		String url;
		
		wpa = wpaLists.get(0);
		url = wpa.getPhourl();
		
		url = CdnUtil.createCdnUrl(url, layout.firstImgWidth);
		
		Bitmap b0 = null;
		b0= isNullSetBg(0, b0);
		layout.setFirstImageBg(b0, listener, position);
		
		imageLoader.imageDownload(context, getSDImagePath(url), url,
				this, true, layout.firstImgWidth, layout.firstImgHeight,
				layout.elite_first_iv);
		layout.setFirstCount(wpa.getLikecount(),
				wpa.getDownloadCount() + "");
	}
	

	
	
	/**
	 * Slot 1 binds the oneRow_02 views and slot 2 the oneRow_01 views. Slots 1 and 5 each show a
	 * front image from the first wallpaper and a back image from the second. Every CDN url here
	 * asks for width 200, while the decode size comes from the layout's slot width.
	 */
	public void getChildView(int position, EliteLayout layout,int slot) {
		EliteWallpaperStruc eliteWpaCollect = dataList.get(position);
		ArrayList<GroupWallpaperStruc> wpaLists = eliteWpaCollect.getWpaLists();
		
		if (wpaLists.size() == 0) {
			return;
		}

		GroupWallpaperStruc wpa;
		String url;
		
		switch (slot) {
		case 1:
			
			wpa = wpaLists.get(0);
			url = wpa.getPhourl();
			
			url = CdnUtil.createCdnUrl(url, 200);
			
			Bitmap b2_front = null;
			b2_front= isNullSetBg(slot, b2_front);
			layout.setOneRow_02_front_ImageBg(b2_front,listener,position);
			
			imageLoader.imageDownload(context, getSDImagePath(url), url,
					this, true, layout.oneRowImgWidth, layout.oneRowImgWidth,
					layout.oneRow_02_front);
			layout.setOneRow_02_Count(wpa.getLikecount(),
					wpa.getDownloadCount() + "");
			
			GroupWallpaperStruc wpa1;
			// With a single wallpaper, the back image repeats the first one.
			if(wpaLists.size() >=2){
				wpa1 = wpaLists.get(1);
			}
			else{
				wpa1 = wpaLists.get(0);
			}
			url = wpa1.getPhourl();
			
			url = CdnUtil.createCdnUrl(url, 200);
			
			Bitmap b2 = null;
			b2= isNullSetBg(slot, b2);
			layout.setOneRow_02_ImageBg(b2,listener,position);
			
			imageLoader.imageDownload(context, getSDImagePath(url), url,
					this, true, layout.oneRowImgWidth, layout.oneRowImgWidth,
					layout.oneRow_02);
			
			
			break;
		case 2:
			
			wpa = wpaLists.get(0);
			url = wpa.getPhourl();
			
			url = CdnUtil.createCdnUrl(url, 200);
			
			Bitmap b1 = null;
			b1= isNullSetBg(slot, b1);
			layout.setOneRow_01_ImageBg(b1,listener,position);
			
			imageLoader.imageDownload(context, getSDImagePath(url), url,
					this, true, layout.oneRowImgWidth, layout.oneRowImgWidth,
					layout.oneRow_01);
			layout.setOneRow_01_Count(wpa.getLikecount(),
					wpa.getDownloadCount() + "");
			
			break;

		case 3:
			
			wpa = wpaLists.get(0);
			url = wpa.getPhourl();
			
			url = CdnUtil.createCdnUrl(url, 200);
			
			Bitmap b3 = null;
			b3= isNullSetBg(slot, b3);
			layout.setTwoRow_01_ImageBg(b3,listener,position);
			
			imageLoader.imageDownload(context, getSDImagePath(url), url,
					this, true, layout.twoRowImgWidth, layout.twoRowImgWidth,
					layout.twoRow_01);
			layout.setTwoRow_01_Count(wpa.getLikecount(),
					wpa.getDownloadCount() + "");	
			
			
			
			break;
		case 4:
			
			wpa = wpaLists.get(0);
			url = wpa.getPhourl();
			
			url = CdnUtil.createCdnUrl(url, 200);
			
			Bitmap b4 = null;
			b4= isNullSetBg(slot, b4);
			layout.setTwoRow_02_ImageBg(b4,listener,position);
			
			imageLoader.imageDownload(context, getSDImagePath(url), url,
					this, true, layout.twoRowImgWidth, layout.twoRowImgWidth,
					layout.twoRow_02);
			
			layout.setTwoRow_02_Count(wpa.getLikecount(),
					wpa.getDownloadCount() + "");
			
			
			break;
		case 5:
			
			wpa = wpaLists.get(0);
			url = wpa.getPhourl();
			
			url = CdnUtil.createCdnUrl(url, 200);
			
			Bitmap b5_front = null;
			b5_front= isNullSetBg(slot, b5_front);
			layout.setTwoRow_03_front_ImageBg(b5_front,listener,position);
			
			imageLoader.imageDownload(context, getSDImagePath(url), url,
					this, true, layout.twoRowImgWidth, layout.twoRowImgWidth,
					layout.twoRow_03_front);
			layout.setTwoRow_03_Count(wpa.getLikecount(),
					wpa.getDownloadCount() + "");
			
			GroupWallpaperStruc wpa2;
			
			if(wpaLists.size() >=2){
				wpa2 = wpaLists.get(1);
			}
			else{
				wpa2 = wpaLists.get(0);
			}
			url = wpa2.getPhourl();
			
			url = CdnUtil.createCdnUrl(url, 200);
			
			
			Bitmap b5 = null;
			b5= isNullSetBg(slot, b5);
			layout.setTwoRow_03_ImageBg(b5,listener,position);
			
			imageLoader.imageDownload(context, getSDImagePath(url), url,
					this, true, layout.twoRowImgWidth, layout.twoRowImgWidth,
					layout.twoRow_03);
			break;
			

		default:
			break;
		}


		
	}
	
	
	/**
	 * A non-null b is returned unchanged. Otherwise type 0 gets bg_01 and any other type gets
	 * bg_02; every call here passes null, so the placeholder is always used.
	 */
	public Bitmap isNullSetBg(int type,Bitmap b) {
		if(type == 0 && b == null){
			b = bg_01;
		}
		else if (b == null) {
			b = bg_02;
		}
		return b;
	}
	
	
	/**
	 * The local cache file path comes from BitmapUtil, using the ELITE_PIC directory and the image
	 * url. The loader receives both this path and the url.
	 */
	public String getSDImagePath(String imageUrl) {
		return BitmapUtil.getSDImagePath(MyDirectory.ELITE_PIC(context), imageUrl);
	}
	

	/**
	 * The adapter registers itself as the loader's listener but does nothing on success or
	 * failure.
	 */
	@Override
	public void downloadSuccess() {
		
	}

	@Override
	public void downloadFailed() {
		
	}
}
