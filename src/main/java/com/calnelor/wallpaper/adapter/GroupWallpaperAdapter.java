/*
 * Lays out a group's wallpapers as a two-column list: row r holds the items at indices 2r and
 * 2r+1, and both cells share one size computed from the screen. Thumbnails are fetched through
 * CDN-sized URLs by AsynImageLoader straight into the cells. Each cell starts from a stretched
 * placeholder and switches to centre-crop once its download lands. Tapping a cell either opens the
 * detail screen (category "1") or downloads the full image and hands its local path to CropImage
 * with a category-specific picture type and aspect. Before either screen starts, the full list is
 * shared with the application object. getIndex tells callers which page of data to request next.
 */
package com.calnelor.wallpaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.WallPaperDetailActivity;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.DeviceInfo;
import com.calnelor.wallpaper.entities.GroupWallpaperStruc;
import com.calnelor.wallpaper.getDateUtils.GetGroupWallpaperUtil;
import com.calnelor.wallpaper.imagecrop.CropImage;
import com.calnelor.wallpaper.utils.AsynImageLoader;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.CdnUtil;
import com.calnelor.wallpaper.utils.DeviceInfoUtil;
import com.calnelor.wallpaper.utils.DialogUtil;
import com.calnelor.wallpaper.utils.DisplayUtil;
import com.calnelor.wallpaper.view.BorderImageView;

import java.util.ArrayList;

public class GroupWallpaperAdapter extends BaseAdapter implements AsynImageLoader.ImageDownloadListener{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<GroupWallpaperStruc> dataList;
	private String categoryType = "1";
	/**
	 * Page size taken from GetGroupWallpaperUtil when the class is initialised; getIndex divides
	 * by it.
	 */
	private static int loadingCount = GetGroupWallpaperUtil.count; 
	private int width;	//屏幕宽
	private int height;	//屏幕高
	private float ratio;	
	private float correctRatio; //每张图片的高宽比;若不是美好事物修正值为ratio
	private AsynImageLoader imageLoader;
	private int ivWidth;	//image宽的真实像素
	private int ivHeight;	//image高的真实像素
	private int viewWidthDebugValue=14;	//item的左右边距设置，消屏幕宽高
	private int viewTopDebugValue=8;	//item的上方边距设置，消屏幕宽高
	private int viewLeftDebugValue=8;	//item的左方边距设置，消屏幕宽高
	private boolean fromBeautiful=false;
	
	/**
	 * Runs on the looper of the thread that built the adapter. It receives the saved file path
	 * from the delayed download callback, opens the cropper with it and dismisses the progress
	 * dialog.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String urlstr = (String)msg.obj;
			startToCutImage(urlstr);
			cancelProgressDialog();
		}
	};
	
	public GroupWallpaperAdapter(Context context,ArrayList<GroupWallpaperStruc> dataList,String categoryType,boolean fromBeautiful) {
		this.context = context;
		this.categoryType = categoryType;
		this.fromBeautiful=fromBeautiful;
		//初始化ratio
		DeviceInfo device = DeviceInfoUtil.getDeviceInfo(context);
		// initDevice reads fromBeautiful and context, so both must be assigned before this call.
		initDevice(device);
		inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		if(dataList==null){
			this.dataList = new ArrayList<GroupWallpaperStruc>();
		}
		imageLoader = new AsynImageLoader();
		imageLoader.setBitmapNotCompress(true);
	}
	
	void initDevice(DeviceInfo device){
		width = device.getScreenWidth();
		height = device.getScreenHeight();
		ratio = (float) height/width;
		if(fromBeautiful){
			correctRatio=3f/4;
		}else{
			correctRatio=ratio;
		}
		// For example, a 1080×1920 screen gives a ratio of 1.777…. If 14dp were 42px, ivWidth =
		// 540 − 42 = 498 and ivHeight = (int)(498 × 1.777…) = 885, while the fromBeautiful ratio
		// of 3/4 gives 373.
		ivWidth = width/2-DisplayUtil.dipToPx(context, viewWidthDebugValue);
		ivHeight = (int) (ivWidth*correctRatio);
	}
	
	/**
	 * Replaces the list reference without notifying, so callers must call notifyDataSetChanged
	 * themselves.
	 */
	public void setData(ArrayList<GroupWallpaperStruc> dataList){
		this.dataList = dataList;
	}
	
	public ArrayList<GroupWallpaperStruc> getData(){
		return dataList;
	}
	
	/**
	 * Empties the current list in place, so any other holder of the same list object sees it empty
	 * too, and drops the loader's cached images.
	 */
	public void clearCache(){
		dataList.clear();
		imageLoader.clearCache();
	}

	public int getIndex(){
		if(dataList.size()==0){
			return 1;
		}else{
			// Ceiling division of the loaded count by the page size, plus one. With a page size of
			// 20, 45 loaded items give 1 + 64/20 = 4, so pages 1–3 are loaded and page 4 comes
			// next.
			int index = 1+(dataList.size()+(loadingCount-1))/loadingCount;
			return index;
		}
	}
	
	@Override
	public int getCount() {
		if(dataList.size()==0){
			return 0;
		}else{
			// Two items per row, rounded up: 5 items make 3 rows, and the last row holds only a
			// left cell.
			return (dataList.size()+1)/2;
		}
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView==null){
			convertView = inflater.inflate(R.layout.group_wallpaper_listview_item, null);
			holder = new ViewHolder();
			holder.leftImg = (BorderImageView)convertView.findViewById(R.id.group_wpa_left);
			holder.rightImg = (BorderImageView)convertView.findViewById(R.id.group_wpa_right);
			
			ViewGroup.MarginLayoutParams linearParams = null;
			
			// Both cells get the size from initDevice, and the right one also gets a left margin
			// that forms the gap between columns. These params are set only when a row is first
			// inflated.
			linearParams = new ViewGroup.MarginLayoutParams(ivWidth, ivHeight);
			linearParams.setMargins(0, DisplayUtil.dipToPx(context, viewTopDebugValue), 0, 0);
			holder.leftImg.setLayoutParams(new LinearLayout.LayoutParams(linearParams));
			
			linearParams = new ViewGroup.MarginLayoutParams(ivWidth, ivHeight);
			//设置右边imageview左上角坐标，产生缝隙
			linearParams.setMargins(DisplayUtil.dipToPx(context, viewLeftDebugValue), DisplayUtil.dipToPx(context, viewTopDebugValue), 0, 0);
			holder.rightImg.setLayoutParams(new LinearLayout.LayoutParams(linearParams));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		GroupWallpaperStruc leftWpa = dataList.get(2*position);
		
		String leftUrl = CdnUtil.createCdnUrl(leftWpa.getPhourl(),ivWidth, ivHeight,leftWpa.getWidth(),leftWpa.getHigh());
		//先显示默认图片，要不然页面会有移动
		holder.leftImg.setImageResource(R.drawable.loading2);
		holder.leftImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// The loader is given the ImageView itself, so a finished download goes straight into the
		// cell, and downloadSuccess then changes its scale type.
		imageLoader.imageDownload(context, BitmapUtil.getSDImagePath(MyDirectory.GROUP_WALLPAPER_THUMB, leftUrl),
				leftUrl, this, true,0,1,holder.leftImg);
		// The tag holds the dataList index, which the shared click listener reads back.
		holder.leftImg.setTag(2*position);
		
		holder.leftImg.setOnClickListener(listener);
		
		// The right cell exists only when index 2·position+1 is inside the list. On an odd-sized
		// list the last row hides it as INVISIBLE, so its space is kept.
		if(2*position+1<=dataList.size()-1){
			holder.rightImg.setVisibility(View.VISIBLE);
			GroupWallpaperStruc rightWpa = dataList.get(2*position+1);
			String rightUrl = CdnUtil.createCdnUrl(rightWpa.getPhourl(),ivWidth, ivHeight,rightWpa.getWidth(),rightWpa.getHigh());
			
			//先显示默认图片，要不然页面会有移动
			holder.rightImg.setImageResource(R.drawable.loading2);
			holder.rightImg.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.imageDownload(context, BitmapUtil.getSDImagePath(MyDirectory.GROUP_WALLPAPER_THUMB, rightUrl),
					rightUrl, this, true,0,1,holder.rightImg);
			holder.rightImg.setTag(2*position+1);
			holder.rightImg.setOnClickListener(listener);
		}else{
			holder.rightImg.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	private static class ViewHolder{
		BorderImageView leftImg;
		BorderImageView rightImg;
	}
	
	//点击图片：查看详情或进入裁剪
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			MyApplication app = (MyApplication)context.getApplicationContext();
			// The whole list is handed to the application object before the next screen starts, so
			// that screen can read items by position.
			app.setWpaLists(dataList);
			if(categoryType.equals("1")){
				Intent intent = new Intent(context,WallPaperDetailActivity.class);
				intent.putExtra("fromAct", "2");//从GroupWallpaperActivity来
				intent.putExtra("position", position);
				context.startActivity(intent);
			}else{
				// Other categories need the full-size image stored locally before cropping, so a
				// progress dialog covers the download.
				DialogUtil.showProgressDialog(context);
				final GroupWallpaperStruc groupWps = dataList.get(position);
				final String sdPath = BitmapUtil.getSDImagePath(MyDirectory.WALLPAPER_PIC,groupWps.getPhourl());
				Bitmap bitmap = imageLoader.imageDownload(context, sdPath, groupWps.getPhourl(), new AsynImageLoader.ImageDownloadListener() {
					
					@Override
					public void downloadSuccess(ImageView imageView, Bitmap bitmap) {
						Message msg = new Message();
						msg.obj = sdPath;
						// The crop screen starts one second later through the handler, which also
						// closes the dialog.
						handler.sendMessageDelayed(msg, 1000);
					}
					
					@Override
					public void downloadFailed() {
						cancelProgressDialog();
					}
				}, true, 0, 1);
				// A non-null return means the image was available at once: cropping starts
				// immediately and the current activity is finished.
				if(bitmap!=null){
					startToCutImage(sdPath);
					cancelProgressDialog();
					((Activity)context).finish();
				}
			}
		}
	};
	/**
	 * Only categories "2" to "5" set picture_type, mapping to 1 to 4. Category "5" asks for a 4:3
	 * crop and all others 3:4. urlStr is a local file path.
	 */
	private void startToCutImage(String urlStr){
		if(context!=null){
			Intent intent = new Intent(context,CropImage.class);
			if(categoryType.equals("2")){
				intent.putExtra("picture_type", 1);
			}else if(categoryType.equals("3")){
				intent.putExtra("picture_type", 2);
			}else if(categoryType.equals("4")){
				intent.putExtra("picture_type", 3);
			}else if(categoryType.equals("5")){
				intent.putExtra("picture_type", 4);
			}
			intent.putExtra("image-path", urlStr);
			intent.putExtra("scale", true);
			if(categoryType.equals("5")){
				intent.putExtra("aspectX", 4);
				intent.putExtra("aspectY", 3);
			}else{
				intent.putExtra("aspectX", 3);
				intent.putExtra("aspectY", 4);
			}
			context.startActivity(intent);
		}
	}

	public void cancelProgressDialog(){
		DialogUtil.dismissDialog();
	}

	@Override
	public void downloadSuccess(ImageView imageView, Bitmap bitmap) {
		// A delivered bitmap replaces the stretched placeholder, so the cell switches to
		// centre-crop to keep the picture's proportions.
		if(imageView!=null&&bitmap!=null){
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	@Override
	public void downloadFailed() {
		// A failure redraws the list, so getView asks the loader again.
		notifyDataSetChanged();
	}
}
