/*
 * Builds a watermark overlay with an asset background and three white text views placed on a 640
 * by 853 design grid: a narrow centered location label, a street line beside it and a date line
 * hung under the street. initLayout runs from every constructor and computes the scale factors
 * before any margin uses them. It loads watermark/Place/7/bg.png and then adds the views in order.
 * Only the date is placed relative to another child; the other two use fixed top and left margins.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.utils.BitmapUtil;

import java.io.File;

public class Place_7 extends RelativeLayout {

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

	public Place_7(Context context) {
		super(context);
		initLayout();
	}

	public Place_7(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Place_7(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/**
	 * The context must be an Activity, because the metrics come from its window manager; a plain
	 * Context fails the cast.
	 */
	private void initLayout() {

		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);

		screenWidth = mMetrics.widthPixels;
		screenHeight = (int) (screenWidth / CONTENT_RATIO);
		// Width 720 gives widthValue 1.125 and heightValue 960/853 ≈ 1.1254.
		widthValue = (screenWidth / (float) targetWidth);

		heightValue = (screenHeight / (float) targetHeight);

		System.out.println(screenWidth + "!!!!" + screenHeight);

		mContext = getContext();
		// path is extended in place, so a second call on the same instance would append the class
		// name again.
		path += Place_7.class.getSimpleName();
		int lastIndex = path.indexOf(REPLACE);
		dirPath = path.substring(0, lastIndex);
		path = path.replaceAll(REPLACE, File.separator);

		String bgPath = path + File.separator + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		this.setBackgroundDrawable(bg);

		TextView location = new TextView(getContext());
		location.setId(R.id.edit_location);
		location.setGravity(Gravity.CENTER);
		location.setEllipsize(TextUtils.TruncateAt.END);
		location.setSingleLine();
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		location.setTextColor(mContext.getResources().getColor(R.color.white));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// At 720 wide: left 106 × 1.125 → 119 and top 748 × 1.1254 → 841. The width of 75 design
		// units is scaled by heightValue, giving 84 px. With a fixed width, a single line and END
		// ellipsis, longer text is cut with an ellipsis.
		int location_Left = (int) (106 * widthValue);
		int location_Top = (int) (748 * heightValue);
		int location_width = (int) (75 * heightValue);

		params.leftMargin = location_Left;
		params.topMargin = location_Top;
		params.width = location_width;
		this.addView(location, params);
		
		// 街道
		TextView location_building = new TextView(getContext());
		location_building.setId(R.id.edit_location_street);
		location_building.setGravity(Gravity.CENTER_VERTICAL);
		location_building.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		location_building.setEllipsize(TextUtils.TruncateAt.END);
		location_building.setSingleLine();
		location_building.setTextColor(mContext.getResources().getColor(R.color.white));

		RelativeLayout.LayoutParams params_building = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_building.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// The street sits to the right of the location label, at left 263 px and top 828 px at 720
		// wide. That is 12 design units above the label's top.
		int location_building_Left = (int) (234 * widthValue);
		int location_building_Top = (int) (736 * heightValue);

		params_building.leftMargin = location_building_Left;
		params_building.topMargin = location_building_Top;
		this.addView(location_building, params_building);
		
		
		// date below the street
		TextView date = new TextView(getContext());
		date.setId(R.id.edit_date_dot);

		date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		date.setTextColor(mContext.getResources().getColor(R.color.white));

		RelativeLayout.LayoutParams date_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Both rules look up the street view's id, so that id must be set before these calls. The
		// date then follows the street if the street's size or margins change.
		date_params.addRule(RelativeLayout.BELOW, location_building.getId());
		date_params.addRule(RelativeLayout.ALIGN_LEFT, location_building.getId());
		
		// 2 design units give 2 px at 720 wide.
		int date_Top = (int) (2 * heightValue);

		date_params.topMargin = date_Top;
		this.addView(date, date_params);
	}

}
