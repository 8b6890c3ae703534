/*
 * Builds a weather watermark overlay over the asset background watermark/Weather/1/bg.png on a 640
 * by 853 design grid. It holds a large temperature text, a square weather icon, a weather text and
 * a location text, all white. initLayout, run by every constructor, computes scale factors first
 * and then adds the first three with fixed margins. The location has no margins of its own and is
 * placed only by rules tied to the ids of the temperature and weather views.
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

public class Weather_1 extends RelativeLayout {

	private Context mContext;

	private String path = "watermark/";

	private String dirPath;

	public static final int targetWidth = 640;
	public static final int targetHeight = 853;

	private int screenWidth;
	private int screenHeight;
	private float widthValue;
	private float heightValue;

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
	 * Requires an Activity context for the display metrics and a class name containing an
	 * underscore for the asset path split.
	 */
	private void initLayout() {

		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);

		screenWidth = mMetrics.widthPixels;
		// 720 wide gives a 960 frame, with widthValue 1.125 and heightValue ≈ 1.1254.
		screenHeight = (int) (screenWidth / CONTENT_RATIO);
		widthValue = (screenWidth / (float) targetWidth);

		heightValue = (screenHeight / (float) targetHeight);

		System.out.println(screenWidth + "!!!!" + screenHeight);

		mContext = getContext();
		path += Weather_1.class.getSimpleName();
		int lastIndex = path.indexOf(REPLACE);
		dirPath = path.substring(0, lastIndex);
		path = path.replaceAll(REPLACE, File.separator);

		String bgPath = path + File.separator + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		this.setBackgroundDrawable(bg);

		// 度数
		TextView temperature = new TextView(getContext());
		temperature.setId(R.id.edit_temperature_du);

		temperature.setGravity(Gravity.CENTER_VERTICAL);
		temperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 57);
		temperature.setTextColor(mContext.getResources().getColor(R.color.white));
		// MATCH_PARENT height makes the view run from its top margin to the bottom of the layout.
		// CENTER_VERTICAL centers the text in that span, and the location's baseline rule later
		// lines up with it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// At 720 wide: left 210 × 1.125 → 236 and top 696 × 1.1254 → 783.
		int temperatureLeft = (int) (210 * widthValue);
		int temperatureTop = (int) (696 * heightValue);
		
		System.out.println("temperatureTop==" + temperatureTop);

		params.leftMargin = temperatureLeft;
		params.topMargin = temperatureTop;
		this.addView(temperature, params);
		// --weather img

		ImageView weather_img = new ImageView(getContext());
		weather_img.setId(R.id.edit_weather_img);
		
		
		RelativeLayout.LayoutParams weather_img_Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		weather_img_Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// At 720 wide: left 382 × 1.125 → 429 and top 714 × 1.1254 → 803. No image is set here.
		int weather_img_Left = (int) (382 * widthValue);
		int weather_img_Top = (int) (714 * heightValue);
		// Square icon with both sides taken from widthValue: 96 * 1.125 = 108 px at 720 wide.
		int weather_img_Height = (int) (96 *widthValue);
		weather_img_Params.leftMargin = weather_img_Left;
		weather_img_Params.topMargin = weather_img_Top;
		
		weather_img_Params.height = weather_img_Height;
		weather_img_Params.width = weather_img_Height;
		
		this.addView(weather_img, weather_img_Params);
		
		//--天气
		
		TextView weather = new TextView(getContext());
		weather.setId(R.id.edit_weather);
		weather.setGravity(Gravity.CENTER_VERTICAL);	
		weather.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		weather.setTextColor(mContext.getResources().getColor(R.color.white));
		// With no rule, RelativeLayout places the view from the top-left corner. The margins below
		// therefore act from the top and left, just as in the views with ALIGN_PARENT_TOP.
		RelativeLayout.LayoutParams weatherParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// At 720 wide: left 530 × 1.125 → 596 and top 730 × 1.1254 → 821.
		int weatherLeft = (int) (530 * widthValue);
		int weatherTop = (int) (730 * heightValue);
		int weatherHeight = (int) (75 * heightValue);
		weatherParams.leftMargin = weatherLeft;
		weatherParams.topMargin = weatherTop;
		
		this.addView(weather, weatherParams);
		
		//--位置

		TextView location = new TextView(getContext());
		location.setId(R.id.edit_location);
		location.setEllipsize(TextUtils.TruncateAt.END);
		location.setSingleLine();
		location.setGravity(Gravity.CENTER_VERTICAL);	
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		location.setTextColor(mContext.getResources().getColor(R.color.white));
		RelativeLayout.LayoutParams locationParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// The baseline follows the temperature's text, and the left edge follows the weather
		// text's left (596 px at 720 wide). Both rules look up ids set above, so those ids must
		// stay unique among the children of this layout.
		locationParams.addRule(RelativeLayout.ALIGN_BASELINE,temperature.getId());
		locationParams.addRule(RelativeLayout.ALIGN_LEFT,weather.getId());
	
		this.addView(location, locationParams);

	}

}
