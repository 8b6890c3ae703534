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

/**
 * Weather watermark with temperature, icon, weather text and location on the 640x853 design grid.
 */
public class Weather_1 extends RelativeLayout {

	private Context mCotenxt;

	private String path = "watermark/";

	private String dirPath;

	public static final int targetWidth = 640;
	public static final int targetHeight = 853;

	private int screenWidth;
	private int screenHeigh;
	private float widthVlaue;
	private float heightVlaue;

	private final DisplayMetrics mMetrics = new DisplayMetrics();

	public static final String REPLACE = "_";

	private final float CONTENT_RATIO = 0.75f;

	public Weather_1(Context context) {
		super(context);
		initLayout();
	}

	public Weather_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Weather_1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/**
	 * Requires an Activity context. The background resolves to "watermark/Weather/1/bg.png" and
	 * dirPath to "watermark/Weather".
	 */
	private void initLayout() {

		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);

		screenWidth = mMetrics.widthPixels;
		// 720 wide gives a 960 frame, with widthVlaue 1.125 and heightVlaue ≈ 1.1254.
		screenHeigh = (int) (screenWidth / CONTENT_RATIO);
		widthVlaue = (screenWidth / (float) targetWidth);

		heightVlaue = (screenHeigh / (float) targetHeight);

		System.out.println(screenWidth + "!!!!" + screenHeigh);

		mCotenxt = getContext();
		path += Weather_1.class.getSimpleName();
		int lastIndex = path.indexOf(REPLACE);
		dirPath = path.substring(0, lastIndex);
		path = path.replaceAll(REPLACE, File.separator);

		String bgPaht = path + File.separator + "bg.png";
		System.out.println("path==" + bgPaht);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mCotenxt, bgPaht);
		this.setBackgroundDrawable(bg);

		// 度数
		TextView temperature = new TextView(getContext());
		temperature.setId(R.id.edit_temperature_du);

		temperature.setGravity(Gravity.CENTER_VERTICAL);
		temperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 57);
		temperature.setTextColor(mCotenxt.getResources().getColor(R.color.white));
		// With MATCH_PARENT height and no top rule, the view spans from the top margin down, and
		// CENTER_VERTICAL centres the text in that span.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int temperatureLeft = (int) (210 * widthVlaue);
		int temperatureTop = (int) (696 * heightVlaue);
		
		System.out.println("temperatureTop==" + temperatureTop);

		params.leftMargin = temperatureLeft;
		params.topMargin = temperatureTop;
		this.addView(temperature, params);
		// --weather img

		ImageView weather_img = new ImageView(getContext());
		weather_img.setId(R.id.edit_weather_img);
		
		
		RelativeLayout.LayoutParams weather_img_Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		weather_img_Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		int weather_img_Left = (int) (382 * widthVlaue);
		int weather_img_Top = (int) (714 * heightVlaue);
		// Square icon with both sides taken from widthVlaue: 96 * 1.125 = 108 px at 720 wide.
		int weather_img_Height = (int) (96 *widthVlaue);
		weather_img_Params.leftMargin = weather_img_Left;
		weather_img_Params.topMargin = weather_img_Top;
		
		weather_img_Params.height = weather_img_Height;
		weather_img_Params.width = weather_img_Height;
		
		this.addView(weather_img, weather_img_Params);
		
		//--天气
		
		TextView weacher = new TextView(getContext());
		weacher.setId(R.id.edit_weather);
		weacher.setGravity(Gravity.CENTER_VERTICAL);	
		weacher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		weacher.setTextColor(mCotenxt.getResources().getColor(R.color.white));
		RelativeLayout.LayoutParams weatherParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// No top rule is needed, since RelativeLayout places a child at the top-left by default
		// and the margins alone position it.
		int weatherLeft = (int) (530 * widthVlaue);
		int weatherTop = (int) (730 * heightVlaue);
		int weatherHeight = (int) (75 * heightVlaue);
		weatherParams.leftMargin = weatherLeft;
		weatherParams.topMargin = weatherTop;
		
		this.addView(weacher, weatherParams);
		
		//--位置

		TextView location = new TextView(getContext());
		location.setId(R.id.edit_location);
		location.setEllipsize(TextUtils.TruncateAt.END);
		location.setSingleLine();
		location.setGravity(Gravity.CENTER_VERTICAL);	
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		location.setTextColor(mCotenxt.getResources().getColor(R.color.white));
		RelativeLayout.LayoutParams locationParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Location has no margins. It takes its position from the temperature's baseline and the
		// weather text's left edge, so both ids must be set before these rules, and moving either
		// view moves it.
		locationParams.addRule(RelativeLayout.ALIGN_BASELINE,temperature.getId());
		locationParams.addRule(RelativeLayout.ALIGN_LEFT,weacher.getId());
	
		this.addView(location, locationParams);

	}

}
