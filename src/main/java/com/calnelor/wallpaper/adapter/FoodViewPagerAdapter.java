/*
 * Builds the ViewPager pages of watermark templates for one category. First comes one page per
 * finished material that SucaiDbUtil returns for categoryId, then seven built-in pages, Food_1 to
 * Food_7. A type 0 entry becomes a built-in view whose city, street and date fields are filled in.
 * Any other entry inflates an image page, loads the material bitmap by an MD5 file name, and lays
 * a positioned TextView over it. Taps on pages and on text fields go to the
 * onViewPagerOnClickListener and onTextViewOnClickListener fields of the base adapter.
 */
package com.calnelor.wallpaper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.database.SucaiDbUtil;
import com.calnelor.wallpaper.entities.PhotoText;
import com.calnelor.wallpaper.entities.SucaiBean;
import com.calnelor.wallpaper.entities.Watermark;
import com.calnelor.wallpaper.utils.DateUtil;
import com.calnelor.wallpaper.utils.MD5Util;
import com.calnelor.wallpaper.utils.PhotoTextKeeperUtil;
import com.calnelor.wallpaper.utils.WaterMarkKeeperUtil;
import com.calnelor.wallpaper.view.Wordview;
import com.calnelor.wallpaper.watermark.Food_1;
import com.calnelor.wallpaper.watermark.Food_2;
import com.calnelor.wallpaper.watermark.Food_3;
import com.calnelor.wallpaper.watermark.Food_4;
import com.calnelor.wallpaper.watermark.Food_5;
import com.calnelor.wallpaper.watermark.Food_6;
import com.calnelor.wallpaper.watermark.Food_7;

import java.util.ArrayList;
import java.util.List;

public class FoodViewPagerAdapter extends WStatePagerAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private int screenWidth;
	private int screenHeight;
	private String categoryId;
	private List<Watermark> big_filenames;

	public FoodViewPagerAdapter(Context context, int screenWidth,String categoryId) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.screenWidth = screenWidth;
		this.categoryId = categoryId;
		// The page height is 4/3 of the width; for example, 1080 gives 1440.
		this.screenHeight = (int) (1.3333333333f * screenWidth);
		initData();
	}

	private void initData() {
		big_filenames = new ArrayList<Watermark>();
		List<SucaiBean> allFinishInfo = SucaiDbUtil.getInstance(mContext).getAllFinishInfo(categoryId);
		// A null or empty result leaves only the seven built-in pages.
		if (allFinishInfo != null && allFinishInfo.size() >0) {
			for (int i = 0; i < allFinishInfo.size(); i++) {
				Watermark watermark = new Watermark();
				SucaiBean sucaiBean = allFinishInfo.get(i);
				// Integer.valueOf throws NumberFormatException for a non-numeric categoryId, but
				// it is only reached when materials exist. Any entry whose type ends up 0 is drawn
				// as a built-in page.
				watermark.type = Integer.valueOf(categoryId);
				watermark.sucai = sucaiBean;
				big_filenames.add(watermark);
			}
		}
		// assertPosition values 1 to 7 select Food_1 to Food_7 in initAssertView, so getCount is
		// the number of materials plus 7.
		for (int i = 1; i <8; i++) {
			Watermark watermark = new Watermark();
			watermark.assertPosition = i;
			big_filenames.add(watermark);
		}
	}

	@Override
	public int getCount() {
		return big_filenames.size();
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public Object instantiateItem(View container, final int position) {
		final View inflateView = initInflaterView(position);
		// Each page is tagged with its position.
		inflateView.setTag(position);
		((ViewPager) container).addView(inflateView, 0);
		Watermark watermark = big_filenames.get(position);
		// This uses the same type test as initInflaterView, so a built-in view always gets the
		// built-in binder and an inflated layout gets initSDcard.
		if(watermark != null && watermark.type == 0){
			//assert
			initAssertChildView(inflateView,position);
		}else{
			//sdcard
			initSDcard(inflateView,position,watermark);
		}
		inflateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onViewPagerOnClickListener != null) {
					onViewPagerOnClickListener.onViewPagerClickListener(
							position, inflateView);
				}
			}
		});
		return inflateView;
	}

	private View initInflaterView(int position) {
			Watermark watermark = big_filenames.get(position);
			if(watermark != null && watermark.type == 0){
				//assert
				View view = initAssertView(position,watermark);
				return view;
			}else{
				//sdcard
				View viewPager = inflater.inflate(R.layout.header_photo_viewpage_item, null);
				return viewPager;
			}
	}

	private View initAssertView(int position,Watermark watermark) {
		// Returns null for a non-built-in entry or an assertPosition outside 1 to 7. Callers must
		// pass only built-in entries, since instantiateItem calls setTag on the result.
		if(watermark == null || watermark.type != 0){
			return null;
		}
		int assertPosition = watermark.assertPosition;
		View inflateView = null;
		switch (assertPosition) {
		case 1:
			inflateView = new Food_1(mContext);
			break;
		case 2:
			inflateView = new Food_2(mContext);
			break;
		case 3:
			inflateView = new Food_3(mContext);
			break;
		case 4:
			inflateView = new Food_4(mContext);
			break;
		case 5:
			inflateView = new Food_5(mContext);
			break;
		case 6:
			inflateView = new Food_6(mContext);
			break;
		case 7:
			inflateView = new Food_7(mContext);
			break;

		default:
			break;
		}
		return inflateView;
	}

	private void initSDcard(View inflateView, final int position, Watermark watermark) {
		ImageView imageView = (ImageView) inflateView.findViewById(R.id.imageView);
		SucaiBean sucaiBean = watermark.sucai;
		if(sucaiBean != null){
			String phourl = sucaiBean.phourl;
			// The cache file is named as the url's MD5 plus its extension from the last '.', for
			// example ".jpg". A url with no '.' makes lastIndexOf return -1, and substring then
			// throws.
			String substring = phourl.substring(phourl.lastIndexOf("."), phourl.length());
			String stringToMD5 = MD5Util.stringToMD5(phourl);
			String fileName = stringToMD5+substring;
			fileName = MyDirectory.SUCAI + fileName;
			// decodeFile returns null when the file is missing, which leaves the ImageView empty.
			Bitmap decodeFile = BitmapFactory.decodeFile(fileName);
			imageView.setImageBitmap(decodeFile);
			
			// text area position and size are fractions of the image size
			float x = (float) sucaiBean.x;
			float y = (float) sucaiBean.y;
			float texthight = (float) sucaiBean.texthight;
			float textwidth = (float) sucaiBean.textwidth;
			int width = sucaiBean.width;
			int height = sucaiBean.height;
			// The overlay is added only when whethertext is 1 and the text size and image size are
			// all nonzero. width and height are only checked here and are not used in the scaling.
			if(sucaiBean.whethertext == 1 && texthight!=0 && textwidth != 0 && width != 0 && height != 0){
				final TextView wordView = new TextView(mContext);
				wordView.setBackgroundColor(Color.TRANSPARENT);
				
				wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
				wordView.setId(R.id.edit_textview);
				wordView.setTextColor(Color.WHITE);
				// The text is a shuffled phrase for the category; when none is available, the view
				// stays empty.
				PhotoText shufflePhotoText = PhotoTextKeeperUtil.getShufflePhotoText(mContext,categoryId);
				if (shufflePhotoText != null && !TextUtils.isEmpty(shufflePhotoText.content)) {
					wordView.setText(shufflePhotoText.content);
				}
				
				RelativeLayout.LayoutParams wordViewparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// x, y, textwidth and texthight are fractions of the material, which the page
				// stretches to screenWidth x screenHeight. For example, a screen width of 1080 with
				// x = 0.1 gives a leftMargin of 108.
				int leftMargin = (int) (screenWidth*x);
				int topMargin = (int) (screenHeight*y);
				int aimWidth = (int) (screenWidth*textwidth);
				int aimHeight = (int) (screenHeight*texthight);
				
				wordViewparams.height = aimHeight;
				wordViewparams.width = aimWidth;
				wordViewparams.leftMargin = leftMargin;
				wordViewparams.topMargin = topMargin;
				wordView.setLayoutParams(wordViewparams);
				wordView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (onTextViewOnClickListener != null) {
							onTextViewOnClickListener.onClickListener(position,wordView);
						}
					}
				});
				((RelativeLayout)inflateView).addView(wordView,wordViewparams);
			}
		}
		
	}

	private void initAssertChildView(View inflateView, final int position) {
		final TextView editTextview = (TextView) inflateView.findViewById(R.id.edit_textview);
		final TextView locationTextview = (TextView) inflateView.findViewById(R.id.edit_location);
		final TextView edit_location_street = (TextView) inflateView.findViewById(R.id.edit_location_street);
		TextView edit_date_oblique = (TextView) inflateView.findViewById(R.id.edit_date_oblique);
		TextView edit_date_mm_day_slash = (TextView) inflateView.findViewById(R.id.edit_date_mm_day_slash);
		TextView edit_date_short_mid_ling = (TextView) inflateView.findViewById(R.id.edit_date_short_mid_ling);


		// GPS info is read once per page. The city is set whenever info exists, and the street
		// only when it is not empty.
		final WaterMarkKeeperUtil.LocationInfo gpsInfo = WaterMarkKeeperUtil.getGpsInfo(mContext);
		if(locationTextview != null){
		locationTextview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onTextViewOnClickListener != null) {
					onTextViewOnClickListener.onClickListener(position,locationTextview);
				}
			}
		});
		if(gpsInfo != null){
		locationTextview.setText(gpsInfo.city);
		}
		}
		if(edit_location_street != null){
			edit_location_street.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onTextViewOnClickListener != null) {
						onTextViewOnClickListener.onClickListener(position,edit_location_street);
					}
				}
			});
			if(gpsInfo != null){
				if (!TextUtils.isEmpty(gpsInfo.street)) {
					edit_location_street.setText(gpsInfo.street);
				}
			}
		}
		// Because this is an else-if chain, only the first date view found is filled. DateUtil
		// picks the date format from that view's id.
		if(edit_date_oblique != null){
			edit_date_oblique.setText(DateUtil.getCurrentDate(edit_date_oblique.getId()));
		}else
		if(edit_date_mm_day_slash != null){
			edit_date_mm_day_slash.setText(DateUtil.getCurrentDate(edit_date_mm_day_slash.getId()));
		}else
		if(edit_date_short_mid_ling!=null){
			edit_date_short_mid_ling.setText(DateUtil.getCurrentDate(edit_date_short_mid_ling.getId()));

		}

		if(editTextview != null){
			editTextview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onTextViewOnClickListener != null) {
						onTextViewOnClickListener.onClickListener(position,editTextview);
					}
				}
			});
		}
	}
	
	private View currentView;
	/**
	 * Returns the drawing cache of the wordView inside currentView, or null while currentView is
	 * null.
	 */
	public Bitmap getCurrentTextBitmap(){
		Bitmap bitmap = null;
		if(currentView != null){
			Wordview view = (Wordview) currentView.findViewById(R.id.wordView);
			bitmap = view.getDrawingCache();
		}
		return bitmap;
	}

	public Bitmap getItemData(int position) {
		return null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity comparison matches
		// pages.
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
		clearChildViewCache((View) view);
	}

	private void clearChildViewCache(View view) {
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		view.setBackgroundDrawable(null);
	}
}
