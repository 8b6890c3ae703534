/*
 * Builds the pages of a pager for one watermark category. The first pages come from the records
 * SucaiDbUtil.getAllFinishInfo returns for categoryId, one page per record, and seven built-in
 * weather templates follow. initData fills big_filenames once in that order. For each position,
 * instantiateItem either builds a template view and fills it with stored location, weather and
 * date values, or inflates a page that shows an image file from MyDirectory.SUCAI with an optional
 * text box placed by the record's fractional coordinates. Taps on a page go to
 * onViewPagerOnClickListener, and taps on its text views go to onTextViewOnClickListener, each
 * with the page position; destroyItem detaches the page and releases its background drawable.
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
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.DateUtil;
import com.calnelor.wallpaper.utils.MD5Util;
import com.calnelor.wallpaper.utils.PhotoTextKeeperUtil;
import com.calnelor.wallpaper.utils.WaterMarkKeeperUtil;
import com.calnelor.wallpaper.view.Wordview;
import com.calnelor.wallpaper.watermark.Weather_1;
import com.calnelor.wallpaper.watermark.Weather_2;
import com.calnelor.wallpaper.watermark.Weather_3;
import com.calnelor.wallpaper.watermark.Weather_4;
import com.calnelor.wallpaper.watermark.Weather_5;
import com.calnelor.wallpaper.watermark.Weather_6;
import com.calnelor.wallpaper.watermark.Weather_7;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WeatherViewPagerAdapter extends WStatePagerAdapter {

	private View currentView;
	private LayoutInflater inflater;
	private int viewWidth;
	private int viewHeight;
	private Context mContext;
	private List<Watermark> big_filenames;
	private String categoryId;
	/**
	 * Asset folder prefix for the weather icons; with "/" as the separator it reads
	 * watermark/Weather/.
	 */
	private static final String weatherPath = "watermark"+File.separator+"Weather"+File.separator;

	public WeatherViewPagerAdapter(Context context, int viewWidth,String categoryId) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.viewWidth = viewWidth;
		this.categoryId = categoryId;
		// Same 3:4 page shape as the width passed in, e.g. 720 wide gives 960 high.
		viewHeight = (int) (viewWidth * (4.0f / 3));
		initData();
	}

	private void initData() {
		big_filenames =  new ArrayList<>();
		// Database records are added first, so with n records they hold positions 0..n-1 and the
		// templates hold n..n+6.
		List<SucaiBean> sucaiList = SucaiDbUtil.getInstance(mContext).getAllFinishInfo(categoryId);
		if(sucaiList !=null && sucaiList.size() > 0){
			for(int i = 0;i < sucaiList.size();i++){
				Watermark waterMarkBean = new Watermark();
				SucaiBean sucaiBean = sucaiList.get(i);
				// Integer.valueOf throws NumberFormatException when categoryId is not an integer
				// string. These entries take the category as their type, which sends them to the
				// image path in instantiateItem unless the category is 0.
				waterMarkBean.type = Integer.valueOf(categoryId);
				waterMarkBean.sucai = sucaiBean;
				big_filenames.add(waterMarkBean);
			}
		}
		// Template entries set only assertPosition, 1 through 7; instantiateItem checks their type
		// against 0 to choose the template path.
		for(int i = 1;i < 8;i++){
			Watermark waterMarkBean = new Watermark();
			waterMarkBean.assertPosition = i;
			big_filenames.add(waterMarkBean);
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
		// The view is built here and filled below. Both steps make the same type == 0 choice, so
		// the filling always matches the kind of view that was built.
		final View inflateView = initInflaterView(position);
		inflateView.setTag(position);
		((ViewPager) container).addView(inflateView, 0);
		Watermark bean = big_filenames.get(position);
		if(bean !=null && bean.type == 0){
			initAssertChildView(inflateView,position);
		}else{
			initSDcard(inflateView,position,bean);
		}
		
		// The handler reads the listener field at tap time, so a listener set after pages exist
		// still takes effect.
		inflateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onViewPagerOnClickListener !=null){
					onViewPagerOnClickListener.onViewPagerClickListener(position, inflateView);
				}
			}
		});
		return inflateView;
	}
	
	private void initSDcard(View inflaterView,final int position,Watermark bean) {
		ImageView imageView = (ImageView) inflaterView.findViewById(R.id.imageView);
		SucaiBean sucaiBean = bean.sucai;
		if(sucaiBean !=null){
			String url = sucaiBean.phourl;
			// The local file name is the MD5 of the url plus its extension: for a url ending in
			// .jpg it is the digest followed by .jpg, looked up under MyDirectory.SUCAI. The url
			// must contain a dot, because the extension starts at the last one.
			String providerUrl=MD5Util.stringToMD5(url);
			String suffix=url.substring(url.lastIndexOf("."), url.length());
			String finalUrl=providerUrl+suffix;
			String suCaiPath=MyDirectory.SUCAI+finalUrl;
			// BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves
			// the image view empty.
			Bitmap bitmap = BitmapFactory.decodeFile(suCaiPath);
			imageView.setImageBitmap(bitmap);
			float xPos = (float) sucaiBean.x;
			float yPos = (float) sucaiBean.y;
			// texthight is stored in textHeight and later scales the height. textwidth is stored in
			// textWidth and scales the width.
			float textHeight = (float) sucaiBean.texthight;
			float textWidth = (float) sucaiBean.textwidth;
			int twidth = sucaiBean.width;
			int theight = sucaiBean.height;
			
			// The text box is added only when the record flags text (whethertext 1) and all four
			// size values are non-zero; otherwise the page shows just the image. width and height
			// serve only as this gate and are not used in the placement below.
			if(!(sucaiBean.whethertext==1 && textHeight!=0 && textWidth!=0 && twidth!=0 && theight!=0)){
				return;
			}
			// The box is created in code and given the edit_textview id, the same id that
			// initAssertChildView looks up on template pages.
			final TextView wordView = new TextView(mContext);
			wordView.setBackgroundColor(Color.TRANSPARENT);
			wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0f);
			wordView.setId(R.id.edit_textview);
			wordView.setTextColor(Color.WHITE);
			
			// If no non-empty content is stored, the view has no text but still gets its size and
			// stays tappable.
			PhotoText photoText = PhotoTextKeeperUtil.getShufflePhotoText(mContext, categoryId);
			if(photoText !=null && !TextUtils.isEmpty(photoText.content)){
				wordView.setText(photoText.content);
			}
			// Created as WRAP_CONTENT, then overwritten below with the computed size and margins.
			android.widget.RelativeLayout.LayoutParams wordViewparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// Offsets and size are fractions of the item, which the page stretches to viewWidth x
			// viewHeight. For example, with 720x960, x 0.1, y 0.2, textwidth 0.5 and texthight
			// 0.25, the result is left 72, top 192, width 360 and height 240.
			int left = (int) (viewWidth * xPos);
			int top = (int) (viewHeight * yPos);
			int width = (int) (viewWidth * textWidth);
			int height = (int) (viewHeight * textHeight);
			wordViewparams.height = height;
			wordViewparams.width = width;
			wordViewparams.leftMargin = left;
			wordViewparams.topMargin = top;
			wordView.setLayoutParams(wordViewparams);
			
			// After this the box is added to the page root. The root must be a RelativeLayout,
			// both for that cast and for leftMargin and topMargin to take effect.
			wordView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onTextViewOnClickListener != null)
						onTextViewOnClickListener.onClickListener(position, wordView);
				}
			});
			((RelativeLayout)inflaterView).addView(wordView, wordViewparams);
		}
	}

	/**
	 * type 0 entries get a template view built in code. All others inflate the material layout
	 * with no parent, because instantiateItem adds it to the pager itself.
	 */
	private View initInflaterView(int position) {
		Watermark bean = big_filenames.get(position);
		View inflate = null;
		if(bean !=null && bean.type == 0){
			inflate = initAssertView(position,bean);
		}else{
			inflate = inflater.inflate(R.layout.header_photo_viewpage_item, null);
		}
		return inflate;
	}

	private View initAssertView(int position, Watermark bean) {
		View inflate = null;
		if(bean !=null && bean.type == 0){
			int assertPosition = bean.assertPosition;
			// assertPosition 1..7 maps directly to Weather_1..Weather_7; any other value leaves
			// inflate null.
			switch (assertPosition) {
			case 1:
				inflate = new Weather_1(mContext);
				break;
			case 2:
				inflate = new Weather_2(mContext);
				break;
			case 3:
				inflate = new Weather_3(mContext);
				break;
			case 4:
				inflate = new Weather_4(mContext);
				break;
			case 5:
				inflate = new Weather_5(mContext);
				break;
			case 6:
				inflate = new Weather_6(mContext);
				break;
			case 7:
				inflate = new Weather_7(mContext);
				break;
			default:
				break;
			}
		}
		return inflate;
	}

	private void initAssertChildView(View inflaterView,final int position) {
		// Each template contains only some of these ids, so any lookup may return null, and every
		// fill below checks its view first.
		final TextView editTextview = (TextView) inflaterView.findViewById(R.id.edit_textview);
		final TextView locationTextview = (TextView) inflaterView.findViewById(R.id.edit_location);
		TextView weatherTextview = (TextView) inflaterView.findViewById(R.id.edit_weather);
		TextView dateTextview = (TextView) inflaterView.findViewById(R.id.edit_date);
		TextView edit_temperature = (TextView) inflaterView.findViewById(R.id.edit_temperature);
		TextView edit_temperature_du = (TextView) inflaterView.findViewById(R.id.edit_temperature_du);
		TextView edit_temperature_cdu = (TextView) inflaterView.findViewById(R.id.edit_temperature_cdu);
		
		TextView edit_temperature_min = (TextView) inflaterView.findViewById(R.id.edit_temperature_min);
		TextView edit_temperature_max = (TextView) inflaterView.findViewById(R.id.edit_temperature_max);
		TextView weather_location_date = (TextView) inflaterView.findViewById(R.id.weather_location_date);
		TextView edit_date_short_china = (TextView) inflaterView.findViewById(R.id.edit_date_short_china);
		TextView edit_date_week = (TextView) inflaterView.findViewById(R.id.edit_date_week);
		ImageView edit_weather_img = (ImageView) inflaterView.findViewById(R.id.edit_weather_img);
		ImageView edit_weather_img_h = (ImageView) inflaterView.findViewById(R.id.edit_weather_img_h);
		
		TextView edit_date_short_dot = (TextView) inflaterView.findViewById(R.id.edit_date_short_dot);
		TextView edit_date_short_mid_ling = (TextView) inflaterView.findViewById(R.id.edit_date_short_mid_ling);
		TextView edit_date_time_hm = (TextView) inflaterView.findViewById(R.id.edit_date_time_hm);
		
		// Either value may be null, and then every view that depends on it keeps the text it
		// already has.
		WaterMarkKeeperUtil.LocationInfo locationInfo = WaterMarkKeeperUtil.getGpsInfo(mContext);
		WaterMarkKeeperUtil.WeatherInfo weatherInfo = WaterMarkKeeperUtil.getWeather(mContext);
		if(edit_temperature !=null && weatherInfo !=null){
			// edit_temperature, edit_temperature_max and the ° and ℃ variants all show
			// maxtemperature; only edit_temperature_min shows mintemperature.
			edit_temperature.setText(weatherInfo.maxtemperature+"");
		}
		if(weather_location_date !=null && weatherInfo !=null && locationInfo !=null){
			// Each part is appended only when non-empty and is followed by two spaces: weather
			// "Sunny", city "Paris" and an empty date give "Sunny  Paris  ".
			String text = "";
			String weather = weatherInfo.weatherInfo;
			String location = locationInfo.city;
			// DateUtil.getCurrentDate takes a view id; here the edit_date_dot id is passed
			// directly instead of being read from a view.
			String date = DateUtil.getCurrentDate(R.id.edit_date_dot);
			if(!TextUtils.isEmpty(weather)){
				text = text + weather +"  ";
			}
			if(!TextUtils.isEmpty(location)){
				text = text + location +"  ";
			}
			if(!TextUtils.isEmpty(date)){
				text = text + date +"  ";
			}
			weather_location_date.setText(text+"");
		}
		if(edit_temperature_min !=null && weatherInfo !=null){
			edit_temperature_min.setText(weatherInfo.mintemperature+"");
		}
		if(edit_temperature_max !=null && weatherInfo !=null){
			edit_temperature_max.setText(weatherInfo.maxtemperature+"");
		}
		if(edit_temperature_du !=null && weatherInfo !=null){
			edit_temperature_du.setText(weatherInfo.maxtemperature+"°");
		}
		if(edit_temperature_cdu !=null && weatherInfo !=null){
			edit_temperature_cdu.setText(weatherInfo.maxtemperature+"℃");
		}
		
		if(edit_weather_img !=null && weatherInfo !=null){
			// false picks the plain icon set and true the _h set; a template may contain both
			// views, and then both are filled.
			setType(weatherInfo.logoType,false,edit_weather_img);
		}
		if(edit_weather_img_h !=null && weatherInfo !=null){
			setType(weatherInfo.logoType,true,edit_weather_img_h);
		}
		
		if(locationTextview != null){
			// The location view is made tappable even when no location is stored.
			locationTextview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onTextViewOnClickListener != null)
						onTextViewOnClickListener.onClickListener(position, locationTextview);
				}
			});
			if(locationInfo !=null){
				locationTextview.setText(locationInfo.city);
			}
		}
		if(weatherTextview != null && weatherInfo !=null){
			weatherTextview.setText(weatherInfo.weatherInfo);
		}
		// Only the first date view found in this chain is filled. The time and week views below are
		// filled independently.
		if(dateTextview != null){
			dateTextview.setText(DateUtil.getCurrentDate(dateTextview.getId()));
		}else if(edit_date_short_china != null){
			edit_date_short_china.setText(DateUtil.getCurrentDate(edit_date_short_china.getId()));
		}
		else if(edit_date_short_dot != null){
			edit_date_short_dot.setText(DateUtil.getCurrentDate(edit_date_short_dot.getId()));
		}
		else if(edit_date_short_mid_ling != null){
			edit_date_short_mid_ling.setText(DateUtil.getCurrentDate(edit_date_short_mid_ling.getId()));
		}
		if(edit_date_time_hm != null){
			edit_date_time_hm.setText(DateUtil.getCurrentDate(edit_date_time_hm.getId()));
		}
		if(edit_date_week != null){
			edit_date_week.setText(DateUtil.getCurrentDate(edit_date_week.getId()));
		}
		if(editTextview !=null){
			// Only templates that contain edit_textview get this tap handler; the same position is
			// reported as for the page tap.
			editTextview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onTextViewOnClickListener != null)
						onTextViewOnClickListener.onClickListener(position, editTextview);
				}
			});
		}
	}
	
	public Bitmap getCurrentTextBitmap(){
		Bitmap textBitmap = null;
		if(currentView !=null){
			Wordview wordView = (Wordview) currentView.findViewById(R.id.wordView);
			textBitmap = wordView.getDrawingCache();
		}
		
		return textBitmap;
	}
	
	/**
	 * 设置天气类型
	 */
	private void setType(int type, boolean isHight, ImageView editWeatherImg2) {
		// logoType maps to an icon: 1 sun, 2 cloudy, 3 rain, 4 snow, 5 wind, 6 fog. For example,
		// type 3 with isHight true loads watermark/Weather/rain_h.png. Any other type leaves path
		// null.
		String path = null;
		if (!isHight) {
			if (type == 1) {
				path = weatherPath+"sun.png";
			} else if (type == 2) {
				path = weatherPath +"cloudy.png";
			} else if (type == 6) {
				path = weatherPath +"fog.png";
			} else if (type == 3) {
				path = weatherPath +"rain.png";
			} else if (type == 5) {
				path = weatherPath +"wind.png";
			} else if (type == 4) {
				path = weatherPath +"snow.png";
			}
			// The drawable is applied only when one is returned, so otherwise the view keeps its
			// current image.
			Drawable decodesAssetDrawable = BitmapUtil.decodesAssetDrawable(mContext,path);
			if(decodesAssetDrawable !=null){
				editWeatherImg2.setImageDrawable(decodesAssetDrawable);
			}
		} else {
			if (type == 1) {
				path = weatherPath+"sun_h.png";
			} else if (type == 2) {
				path = weatherPath +"cloudy_h.png";
			} else if (type == 6) {
				path = weatherPath +"fog_h.png";
			} else if (type == 3) {
				path = weatherPath +"rain_h.png";
			} else if (type == 5) {
				path = weatherPath +"wind_h.png";
			} else if (type == 4) {
				path = weatherPath +"snow_h.png";
			}
			Drawable decodesAssetDrawable = BitmapUtil.decodesAssetDrawable(mContext,path);
			if(decodesAssetDrawable !=null){
				editWeatherImg2.setImageDrawable(decodesAssetDrawable);
			}
		}
	}

	public Bitmap getItemData(int position) {
		// No bitmap is produced by this adapter; callers always get null.
		return null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		// Saving and restoring state pass straight through to WStatePagerAdapter.
		return super.saveState();
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	// ============================================destoryItem =============================
	@Override
	public void destroyItem(View container, int pos, Object object) {
		View view = (View) object;
		((ViewPager) container).removeView(view);
		// Runs after removal, so the detached page's background drawable no longer keeps a
		// callback to the page.
		clearChildViewCache(view);
	}

	private void clearChildViewCache(View view) {
		// Only the page root's background is released; child views and image bitmaps are left as
		// they are.
		Drawable background = view.getBackground();
		if(background !=null){
			background.setCallback(null);
		}
		view.setBackgroundDrawable(null);
	}

}
