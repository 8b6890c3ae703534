/*
 * Binds a list of picture groups to rows in a PicGroupFragment's list and opens
 * GroupWallpaperActivity for the tapped group. Each row shows a title, a description, a picture
 * count and a thumbnail. The constructor registers the adapter as the list's item-click listener,
 * so it must be built from a PicGroupFragment. Thumbnails come from AsynImageLoader: getView shows
 * whatever the loader returns at once. The loader's success or failure callback then calls
 * notifyDataSetChanged, so getView runs again and can pick up the image.
 */
package com.calnelor.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.GroupWallpaperActivity;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.PicGroupStruc;
import com.calnelor.wallpaper.fragment.PicGroupFragment;
import com.calnelor.wallpaper.utils.AsynImageLoader;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.MD5Util;
import com.calnelor.wallpaper.utils.TextTypeface;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,AsynImageLoader.ImageDownloadListener{

	private LayoutInflater inflater;
	private Context context;
	private Typeface lanting;
	private ArrayList<PicGroupStruc> dataList;
	private AsynImageLoader imageLoader;
	
	public GroupAdapter(Fragment fragment,ArrayList<PicGroupStruc> dataList) {
		this.context = fragment.getActivity();
		((PicGroupFragment)fragment).getListView().setOnItemClickListener(this);
		inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		// A null list is replaced with an empty one, so getCount and getView never see null; a
		// non-null list is kept as the same object the caller passed.
		if(dataList==null){
			this.dataList = new ArrayList<PicGroupStruc>();
		}
		imageLoader = new AsynImageLoader();
		lanting = TextTypeface.getTypeface(context, 1);
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a row is inflated only when no convertView is offered, and its child
		// views and typefaces are set once and cached in a ViewHolder tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.group_listview_item, null);
			holder = new ViewHolder();
			holder.leftImg = (ImageView)convertView.findViewById(R.id.group_left_img);
			holder.title = (TextView)convertView.findViewById(R.id.group_title);
			holder.summary = (TextView)convertView.findViewById(R.id.group_summary);
			holder.count = (TextView)convertView.findViewById(R.id.group_count);
			holder.summary.setTypeface(lanting);
			holder.count.setTypeface(lanting);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		PicGroupStruc groupStru = dataList.get(position);
		
		// Only the exact string "1" selects the blue title colour; any other value gets the dark
		// one.
		if(groupStru.getWhetherlight().equals("1")){//标题是否高亮
			holder.title.setTextColor(Color.parseColor("#22b5ff"));
		}else{
			holder.title.setTextColor(Color.parseColor("#242228"));
		}
		
		holder.title.setText(groupStru.getName());
		holder.summary.setText(groupStru.getDescription());
		holder.count.setText(groupStru.getImgescount()+"张");
		// The value must parse as an integer; for example "120" hides the label and "450" shows
		// it. A null count leaves the visibility as the recycled row had it.
		if(groupStru.getImgescount() !=null){
			if(Integer.parseInt(groupStru.getImgescount()) < 400){//张数少于400时不显示张数
				holder.count.setVisibility(View.INVISIBLE);
			}else{
				holder.count.setVisibility(View.VISIBLE);
			}
		}
		
		Bitmap bitmap = null;
		String imgUrl = groupStru.getPhourl();
		
		// An empty or null URL skips the loader and uses the bundled placeholder. Otherwise the
		// loader is asked for a 100×100 image stored under the group-picture directory, with this
		// adapter as the listener.
		if(imgUrl == null || imgUrl.equals("")){
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_round);
		}else{
			bitmap = imageLoader.imageDownload(context, getSDImagePath(imgUrl), imgUrl, this,true, 100, 100);
		}
		// A null result means the image is not available yet, so the placeholder stands in until a
		// loader callback triggers another getView.
		if(bitmap==null){
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_round);
			holder.leftImg.setBackgroundDrawable(new BitmapDrawable(bm));
		}else{
			holder.leftImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		return convertView;
	}
	
	private static class ViewHolder{
		ImageView leftImg;
		TextView  title;
		TextView  summary;
		TextView  count;
	}
	
	/**
	 * Maps an image URL to its local file path inside the group-picture directory.
	 */
	public String getSDImagePath(String path){
		return BitmapUtil.getSDImagePath(MyDirectory.GROUP_PIC, path);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions 0 and 1 are not group rows: position 2 maps to dataList index 0, and taps
		// above that are ignored.
		int index = position-2;
		if(index>=0){
			PicGroupStruc struc = dataList.get(index);
			String groupId = struc.getId();
			Intent intent = new Intent(context,GroupWallpaperActivity.class);
			intent.putExtra(GroupWallpaperActivity.INTENT_GROUP_ID, groupId);
			// For any value other than "1", the flag is left out of the intent entirely.
			if(struc.getBeautifulImg().equals("1")){//集合是否含有小清新美好事物图标
				intent.putExtra(GroupWallpaperActivity.INTENT_MEIHAO, true);
			}
			intent.putExtra(GroupWallpaperActivity.INTENT_TYPE, "1");
			intent.putExtra(GroupWallpaperActivity.INTENT_TITLE_NAME, struc.getName());//集合标题的name
			context.startActivity(intent);
		}
	}

	/**
	 * Both outcomes redraw the list, so the rows are rebuilt and getView asks the loader again.
	 */
	@Override
	public void downloadSuccess(ImageView imageView, Bitmap bitmap) {
		notifyDataSetChanged();
	}

	@Override
	public void downloadFailed() {
		notifyDataSetChanged();
	}
}
