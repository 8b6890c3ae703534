/*
 * Builds the pages of a header-photo pager from two sources. First come finished downloads of the
 * given category recorded in the database whose files still exist on the SD card, then every image
 * in the headerphoto assets folder. Each page inflates a layout whose image view shows the file,
 * and SD-card entries may also carry a tappable text box placed by fractions of the picture size.
 * Pages are added in instantiateItem and removed in destroyItem, which also detaches the drawable.
 * The one list order backs getCount, page positions and icon paths.
 */
package com.calnelor.wallpaper.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.database.SucaiDbUtil;
import com.calnelor.wallpaper.entities.SucaiBean;
import com.calnelor.wallpaper.entities.Watermark;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.MD5Util;
import com.calnelor.wallpaper.utils.SDCardUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 头图的viewpageradapter
 */
public class HeaderPhotoViewPagerAdapter extends HeaderPhotoPagerAdapter{
	Context context;
	private LayoutInflater inflater;
	List<Watermark> big_filenames;
	private String categoryId;
	/**
	 * Asset folder read by initData; each entry path is this folder, a separator and the file
	 * name.
	 */
	private final String big_path = "headerphoto";
	public HeaderPhotoViewPagerAdapter(Context context,String categoryId){
		this.context = context;
		this.categoryId = categoryId;
		inflater = LayoutInflater.from(context);
		big_filenames = new ArrayList<Watermark>();	
		initData();
	}
	
	// 先从数据库取已下载的素材，再加上assert中的图片
	private void initData() {
		// Database entries are added first, so they take the lowest page positions, and only when
		// their local file exists.
		if(SDCardUtil.sdCardExists()){//sdcard存在
			List<SucaiBean> list = SucaiDbUtil.getInstance(context).getAllFinishInfo(categoryId);
			if(list!=null&&list.size()>0){
				for(int i=0;i<list.size();i++){
					Watermark item = new Watermark();
					SucaiBean info = list.get(i);
					if(info!=null){
						String url = info.phourl;
						String str = BitmapUtil.getSDImagePath(MyDirectory.SUCAI,url);
						File file = new File(str); 
						if(file.exists()){
							// categoryId must parse as an integer here, or Integer.valueOf throws
							// NumberFormatException. This type is what separates the entry from
							// asset entries, which are recognised by type 0.
							item.type = Integer.valueOf(categoryId);
							item.sucai = info;
							big_filenames.add(item);
						}
					}
				}
			}
		}
		// 从assert中读取
		AssetManager assetManager = context.getAssets();
		try {
			// An IOException while listing the assets is only printed, leaving the pager with the
			// database entries alone.
			List<String> bigList = Arrays.asList(assetManager.list(big_path));// 得到assets底下的文件
			for(int i=0;i<bigList.size();i++){
				String path = big_path+File.separator+bigList.get(i);
				Watermark item = new Watermark();
				item.assertpath = path;
				big_filenames.add(item);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void startUpdate(View container) {
    }
	
    @Override
    public Object instantiateItem(View container, final int position) { 
        final View inflateView = initInflaterView(position);  
        ((ViewPager)container).addView(inflateView,0);
        Watermark item = big_filenames.get(position);
        // Type 0 marks an asset image; any other type is loaded from the SD card.
        if(item!=null&&item.type==0){//从assert读取文件
        	initAssertChildView(inflateView, position, item);
        }else{
        	initSDcard(inflateView, position, item);
        }
        if(inflateView!=null){
        	// A click on the whole page reports its position and view to the pager click listener,
        	// when one is set.
        	inflateView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onViewPagerOnClickListener!=null){
						onViewPagerOnClickListener.onViewPagerClickListener(position, inflateView);
					}
				}
			});
        }
   
        return inflateView;
    }
    
    /**
     * 初始化sdcard中的图片（水印）
     * @param inflaterView
     * @param position
     * @param item
     */
    private void initSDcard(View inflaterView,final int position, Watermark item) {
    	ImageView imageView = (ImageView)inflaterView.findViewById(R.id.imageView);
    	final SucaiBean info = item.sucai;
    	if(info!=null){
    		String urlStr = info.phourl;
    		String str = BitmapUtil.getSDImagePath(MyDirectory.SUCAI,urlStr);
    		
    		System.out.println("path=="+str);
    		// The file is decoded at full size; a missing or unreadable file yields a null bitmap
    		// and an empty image view.
    		Bitmap bm = BitmapFactory.decodeFile(str);
    		imageView.setImageBitmap(bm);
    		
    		float x = (float) info.x;
    		float y = (float) info.y;
    		float texthight = (float) info.texthight;
    		float textwidth = (float) info.textwidth;
    		
    		int width = info.width;
    		int height = info.height;
    		
    		if(texthight!=0&&textwidth!=0&&width!=0&&height!=0){// 不为0的情况下，需要生成textview
    			final TextView textview = new TextView(context);
    			textview.setBackgroundColor(Color.TRANSPARENT);
    			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0F);
    			textview.setId(R.id.edit_textview);
    			textview.setTextColor(Color.WHITE);
    			
    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    			// x, y, textwidth and texthight are fractions of width and height, and each
    			// product is truncated to int. With 600×800, x 0.1, y 0.25, textwidth 0.5 and
    			// texthight 0.1, the box spans left 60, top 200, right 360 and bottom 280, which
    			// is 300×80 pixels.
    			int left = (int) (width *x);
    			int top = (int) (height *y);
    			int right = left + (int) (width *textwidth);
    			int bottom = top + (int) (height *texthight);
    			params.height = bottom - top;
    			params.width = right - left;
    			params.leftMargin = left;
    			params.topMargin = top;
    			
    			textview.setLayoutParams(params);
    			textview.layout(left, top, right, bottom);
    			
    			textview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(onTextViewOnClickListener!=null){
							onTextViewOnClickListener.onClickListener(position, textview);
						}
					}
				});
    			((RelativeLayout)inflaterView).addView(textview,params);
    		}
    	
    	}
	}


	/**
     * 获取到viewpageritem
     * @param position
     * @return
     */
    private View initInflaterView(int position) {
    	View inflaterView = inflater.inflate(R.layout.header_photo_viewpage_item, null);
    	inflaterView.setTag(position);
    	return inflaterView;
	}
    
    /**
     * 从assert中读取文件
     * @param inflateView
     * @param position
     * @param item
     */
	private void initAssertChildView(View inflateView,int position, Watermark item) {
		ImageView imageView = (ImageView)inflateView.findViewById(R.id.imageView);
		System.out.println("assertpath==="+item.assertpath);
		Bitmap bitmap = BitmapUtil.decodesAssetBitmap(context, item.assertpath, true);
		if(bitmap!=null){
			System.out.println("has bitmap===");
		}
		imageView.setImageBitmap(bitmap);
	}

	
	@Override
    public boolean isViewFromObject(View view, Object key) {   
        // Keys are the page views themselves, so identity comparison is enough.
        return view == key;   
    }

	@Override
	public int getCount() {
		return big_filenames.size();
	}

	/**
	 * State saving and restoring are left to the superclass.
	 */
	@Override
	public Parcelable saveState() {
		return super.saveState();
	}
	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state,ClassLoader loader) {
		 super.restoreState(state, loader);
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		// Besides removing the view, clearChildViewCache clears the image drawable's callback and
		// empties the image view, so the drawable no longer refers to the removed view.
		View view = (View) object;
		((ViewPager) container).removeView(view);
		clearChildViewCache(view);
	}
	
	/**
	 * 将drawable的callback置为空，切断对view的操作引用
	 * @param view
	 */
	private void clearChildViewCache(View view) {
		ImageView iconImageView = (ImageView) view.findViewById(R.id.imageView);
        if (iconImageView != null) {
            Drawable drawable = iconImageView.getDrawable();
            if(drawable != null){
                drawable.setCallback(null);
            }
            iconImageView.setImageDrawable(null);
        }
	}

	@Override
	public int getIconResId(int index) {

		// No resource icons are used; icons are identified by path through getIconImageAssertPath.
		return 0;
	}

	@Override
	public String getIconImageAssertPath(int index) {
		Watermark item = big_filenames.get(index);
		String str = "";
		// Asset entries return their asset path. SD-card entries return the SUCAI directory plus
		// the MD5 of the URL and its extension with the dot, so a URL ending "photo.jpg" gives md5
		// + ".jpg". The URL must contain a dot, and an entry without a SucaiBean returns an empty
		// string.
		if(item!=null&&item.type==0){
			str = item.assertpath;
		}else{
			SucaiBean info = item.sucai;
			if(info!=null){
				String url = info.phourl;
				String extension = url.substring(url.lastIndexOf("."), url.length());
				String md5Str = MD5Util.stringToMD5(url);
				String fileName = md5Str+extension;
				str = MyDirectory.SUCAI+fileName;
			}
		}
		return str;
	}


}
