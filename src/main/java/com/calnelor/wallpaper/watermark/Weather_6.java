/*
 * Builds a fixed weather watermark overlay as a RelativeLayout whose background and child
 * positions are scaled from a 640 by 853 design grid to the current screen width. initLayout, run
 * once from every constructor, reads the display metrics, derives the scale factors and loads the
 * background from assets. It then adds a day text, a date text, a square weather image, a
 * temperature text and a location text, stacked in one column near the right edge. No text or
 * image is filled in here; each child gets a resource id so it can be found by id.
 */
package com.calnelor.wallpaper.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.utils.BitmapUtil;

import java.io.File;

public class Weather_6 extends RelativeLayout {

	/**
	 * Java runs the field initializers (path, mMetrics) right after super returns, so they are
	 * ready before initLayout uses them.
	 */
	public Weather_6(Context context) {
		super(context);
		initLayout();
	}

	public Weather_6(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Weather_6(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}
	/**
	 * screenHeight is not the real display height but a 3:4 content height derived from the width.
	 */
	private int screenWidth;
	private int screenHeight;
	// 目标宽高
	public static final int targetWidth = 640;
	/**
	 * Every margin and size below is given in this 640 by 853 grid and multiplied by widthValue or
	 * heightValue.
	 */
	public static final int targetHeight = 853;
	private float heightValue;
	private float widthValue;
	/**
	 * initLayout rewrites this to the asset folder of this class, so it must run only once per
	 * instance.
	 */
	private String path = "watermark/";
	public static final String REPLACE = "_";
	private Context mContext;
	private final float CONTENT_RATIO = 0.75f;
	private final DisplayMetrics mMetrics = new DisplayMetrics();
	
	/**
	 * 获得屏幕宽高
	 */
	private void initLayout() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		// For a width of 1080 pixels this gives 1080 / 0.75 = 1440.
		screenHeight = (int) (screenWidth / CONTENT_RATIO);
		// With 1080 by 1440, widthValue = 1080 / 640 = 1.6875 and heightValue = 1440 / 853, about
		// 1.688, so both axes scale nearly alike.
		widthValue = (float)screenWidth / (float)targetWidth;
		heightValue = (float)screenHeight / (float)targetHeight;
		System.out.println(screenWidth + "!!!!" + screenHeight);
		mContext = getContext();
		String temp = path + Weather_6.class.getSimpleName();
		// "watermark/Weather_6" becomes "watermark/Weather/6", so the background is read from
		// "watermark/Weather/6/bg.png".
		path = temp.replaceAll(REPLACE,File.separator);
		String bgPath = path + File.separator + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		setBackgroundDrawable(bg);
		
		
		{
			TextView week = new TextView(getContext());
			week.setId(R.id.edit_date_week);
			week.setGravity(Gravity.CENTER_VERTICAL);
			week.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
			week.setTextColor(mContext.getResources().getColor(R.color.white));
			LayoutParams weatherParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			weatherParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// At widthValue 1.6875 the day text starts at 921 pixels and sits 16 pixels from the
			// top.
			int weatherLeft = (int) (546f * widthValue);
			int weatherTop = (int) (10f * heightValue);
			weatherParams.leftMargin = weatherLeft;
			weatherParams.topMargin = weatherTop;
			addView(week, weatherParams);
		}
		{
			TextView date = new TextView(getContext());
			date.setId(R.id.edit_date_short_dot);
			date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
			date.setTextColor(mContext.getResources().getColor(R.color.white));
			LayoutParams date_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// No vertical rule is set, so this margin counts from the parent top, 22 grid units
			// below the day text.
			int date_Top = (int) (32f * heightValue);
			date_params.topMargin = date_Top;
			int weatherLeft = (int) (546f * widthValue);
			date_params.leftMargin = weatherLeft;
			addView(date, date_params);
		}
	
		
		
		
		{
			ImageView weather_img = new ImageView(getContext());
			weather_img.setId(R.id.edit_weather_img);
			LayoutParams weather_img_Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			weather_img_Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			int weather_img_Left = (int) (546f * widthValue);
			int weather_img_Top = (int) (54f * heightValue);
			// Both sides use widthValue, keeping the image square: 86 grid units give 145 pixels
			// at a width of 1080.
			int weather_img_Height = (int) (86f * widthValue);
			weather_img_Params.leftMargin = weather_img_Left;
			weather_img_Params.topMargin = weather_img_Top;
			weather_img_Params.height = weather_img_Height;
			weather_img_Params.width = weather_img_Height;
			addView(weather_img, weather_img_Params);
			// Temperature and location share this width and start 10 units left of the image, so
			// their 100 unit column spans 536 to 636 and covers the image's 546 to 632.
			int width = (int) (100f * widthValue);
			TextView temperature = new TextView(getContext());
			temperature.setId(R.id.edit_temperature_du);
			temperature.setGravity(Gravity.CENTER);
			temperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			temperature.setTextColor(mContext.getResources().getColor(R.color.white));
			LayoutParams temperature_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The temperature has no top margin; it starts directly below the image's bottom edge.
			temperature_params.addRule(RelativeLayout.BELOW, weather_img.getId());
			int temperature_Left = (int) (536f * widthValue);
			temperature_params.width = width;
			temperature_params.leftMargin = temperature_Left;
			addView(temperature, temperature_params);
			
			{
				TextView location = new TextView(getContext());
				location.setId(R.id.edit_location);
				location.setEllipsize(TextUtils.TruncateAt.END);
				location.setSingleLine();
				location.setGravity(Gravity.CENTER);
				location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				location.setTextColor(mContext.getResources().getColor(R.color.white));
				LayoutParams locationParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The location is placed directly below the temperature, single line, cut with an
				// ellipsis when too long.
				locationParams.addRule(RelativeLayout.BELOW, temperature.getId());
				locationParams.leftMargin = temperature_Left;
				locationParams.width = width;
				addView(location, locationParams);
			}
		
		
			
		}

	}
}
