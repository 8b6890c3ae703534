/*
 * Lists the sticker images bundled in the assets folder "tiezhi". The constructor lists the folder
 * once and builds one Tiezhi per file, holding its asset-relative path. getView decodes the image
 * on every call and sets it as the background of a plain ImageView. An IOException from listing is
 * only printed, so the adapter stays empty.
 */
package com.calnelor.wallpaper.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnelor.wallpaper.entities.Tiezhi;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.DisplayUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 
 * @ClassName TietuSucaiAdapter 
 * @Description 贴图素材适配器
 */
public class TietuSucaiAdapter extends BaseAdapter {
	private static String assetPath = "tiezhi";
	private ArrayList<Tiezhi> als = new ArrayList<Tiezhi>();
	private Context context;

	public TietuSucaiAdapter(Context context) {
		this.context = context;
		AssetManager asset_manager = context.getAssets();
		try {
			List<String> filenames = Arrays.asList(asset_manager.list(assetPath));
			for (int i = 0; i < filenames.size(); i++) {
				// The path is relative to the assets root; for example, file "a.png" gives
				// "tiezhi/a.png".
				String path = assetPath + File.separator + filenames.get(i);
				Tiezhi item = new Tiezhi();
				item.path = path;
				als.add(item);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return als.size();
	}

	@Override
	public Tiezhi getItem(int position) {
		return als.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new ImageView(context);
			// Width is a raw 100 pixels, while height converts 57dp to pixels; the horizontal
			// padding of 20 is also in raw pixels.
			convertView.setLayoutParams(new RelativeLayout.LayoutParams(100, DisplayUtil.dipToPx(context, 57.0F)));
			convertView.setPadding(20, 0, 20, 0);
		}
		Tiezhi item = als.get(position);
		
		int targetWidth = DisplayUtil.dipToPx(context, 100.0F);
		// The asset is decoded again at a target width of 100dp on each call, including for
		// recycled views; no bitmap is cached.
		Bitmap bitmap = BitmapUtil.decodesAssetBitmap(context, true, item.path, 1, targetWidth);
		convertView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		return convertView;
	}
}
