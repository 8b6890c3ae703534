/*
 * Builds another weather watermark overlay that scales a 640 by 853 design grid to the screen
 * width and loads its background from assets. initLayout, run once from every constructor, derives
 * the scale factors, resolves two asset folders, then adds a square weather image with a
 * temperature text beside it near the bottom and a full-width location line at the very bottom.
 * The weather image gets a fixed sun picture from a folder shared by the Weather layouts, while
 * the text views get only resource ids and no text.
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

public class Weather_7 extends RelativeLayout {

	public Weather_7(Context context) {
		super(context);
		initLayout();
	}

	public Weather_7(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Weather_7(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}
	private int screenWidth;
	private int screenHeight;
	// 目标宽高
	public static final int targetWidth = 640;
	public static final int targetHeight = 853;
	private float heightValue;
	private float widthValue;
	private String path = "watermark/";
	public static final String REPLACE = "_";
	private Context mContext;
	private final float CONTENT_RATIO = 0.75f;
	private final DisplayMetrics mMetrics = new DisplayMetrics();
	/**
	 * Holds the asset folder named before the first underscore of the class name.
	 */
	private String dirPath;
	
	/**
	 * 获得屏幕宽高
	 */
	private void initLayout() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		screenHeight = (int) (screenWidth / CONTENT_RATIO);
		widthValue = (float)screenWidth / (float)targetWidth;
		heightValue = (float)screenHeight / (float)targetHeight;
		System.out.println(screenWidth + "!!!!" + screenHeight);
		mContext = getContext();
		String temp = path + Weather_7.class.getSimpleName();
		int lastIndex = temp.indexOf("_");
		// "watermark/Weather_7" yields "watermark/Weather", one level above this layout's own
		// folder.
		dirPath = temp.substring(0, lastIndex);
		// path becomes "watermark/Weather/7", so the background is read from
		// "watermark/Weather/7/bg.png".
		path = temp.replaceAll(REPLACE,File.separator);
		String bgPath = path + File.separator + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		setBackgroundDrawable(bg);


		{
			ImageView weather_img = new ImageView(getContext());
			weather_img.setId(R.id.edit_weather_img);
			LayoutParams weather_img_Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The value -1 is RelativeLayout.TRUE, the same as the one-argument addRule.
			weather_img_Params.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
			int weather_img_Left = (int) (36f * widthValue);
			int weather_img_Top = (int) (700f * heightValue);
			// For a width of 720, widthValue is 1.125, so the image is 112 pixels square, with its
			// top at 700 times about 1.125, or 787 pixels.
			int weather_img_Height = (int) (100f * widthValue);
			weather_img_Params.leftMargin = weather_img_Left;
			weather_img_Params.topMargin = weather_img_Top;
			weather_img_Params.height = weather_img_Height;
			weather_img_Params.width = weather_img_Height;
			// The sun picture comes from the shared "watermark/Weather" folder, not from the
			// per-layout folder.
			String weatherPath = this.dirPath + File.separator + "sun.png";
			System.out.println("path==" + weatherPath);
			Drawable wBg = BitmapUtil.decodesAssetDrawable(mContext, weatherPath);
			weather_img.setImageDrawable(wBg);
			
			TextView temperature = new TextView(getContext());
			temperature.setId(R.id.edit_temperature_du);
			temperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
			temperature.setGravity(Gravity.BOTTOM);
			temperature.setTextColor(mContext.getResources().getColor(R.color.white));
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int temperatureLeft = (int) (168f * widthValue);
			int temperatureTop = (int) (696f * heightValue );
			int i = (int) (50 * heightValue);
			System.out.println("temperatureTop==" + temperatureTop);
			// Giving the temperature the image's top and height, with bottom gravity, lines its
			// text bottom up with the image's bottom edge.
			params.topMargin = weather_img_Top;
			params.height = weather_img_Height;
			// 168 grid units leave a gap after the image, which ends at 136 units.
			params.leftMargin = temperatureLeft;
			addView(temperature,params);
		
			// The image is added after the temperature, so it is drawn later in the child order.
			addView(weather_img, weather_img_Params);
			{
				TextView location = new TextView(getContext());
				location.setId(R.id.weather_location_date);
				location.setEllipsize(TextUtils.TruncateAt.END);
				location.setSingleLine();
				location.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				location.setTextColor(mContext.getResources().getColor(R.color.white));
				LayoutParams locationParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The location line spans the full width from a 40 unit left margin and sits on
				// the layout's bottom edge, ellipsized when too long.
				locationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				int locationLeft = (int) (40f * widthValue);
				locationParams.leftMargin = locationLeft;
				addView(location, locationParams);
			}

		}


	}
}
