/*
 * Builds a location watermark with two white labels over a bg.png background from the class-named
 * asset folder: a single-line location label and a smaller date label. initLayout, called by each
 * constructor, reads the display width from the hosting Activity, derives a 3:4 height and scale
 * factors against the 640x853 reference, and places both labels independently by scaled top and
 * left margins. Neither label gets text here.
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

public class Place_4 extends RelativeLayout {

	private String path = "watermark/";

	public static final int targetWidth = 640;
	public static final int targetHeight = 853;
	public static final String REPLACE = "_";
	private float widthValue;
	private float heightValue;

	private final DisplayMetrics mMetrics = new DisplayMetrics();
	private final float CONTENT_RATIO = 0.75f;
	private int screenWidth;
	private int screenHeight;
	private Context mContext;

	private String dirPath;

	public Place_4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	public Place_4(Context context) {
		super(context);
		initLayout();
	}

	public Place_4(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	/**
	 * The cast to Activity means any non-Activity context throws ClassCastException.
	 */
	private void initLayout() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		screenHeight = (int) (screenWidth / CONTENT_RATIO);
		widthValue = (float) screenWidth / (float) targetWidth;
		// At 1080 wide: height 1440, widthValue 1.6875, heightValue about 1.688.
		heightValue = (float) screenHeight / (float) targetHeight;
		System.out.println(screenWidth + "!!!!" + screenHeight);
		mContext = getContext();
		String temp = path + Place_4.class.getSimpleName();
		// Index of the first underscore; dirPath holds the text before it, watermark/Place.
		int lastIndex = temp.indexOf(REPLACE);
		dirPath = temp.substring(0, lastIndex);
		path = temp.replaceAll(REPLACE, File.separator);

		// 加载资源文件
		String bgPath = path + File.separator + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		this.setBackgroundDrawable(bg);

		TextView location = new TextView(getContext());
		location.setId(R.id.edit_location);
		location.setGravity(Gravity.CENTER_VERTICAL);
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
		location.setEllipsize(TextUtils.TruncateAt.END);
		location.setSingleLine();
		location.setTextColor(mContext.getResources().getColor(R.color.white));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Reference x 312 scales to 526 pixels at 1080 wide; the y value scales the same way, with
		// heightValue.
		int location_Left = (int) (312 * widthValue);
		int location_Top = (int) (744 * heightValue);
		params.leftMargin = location_Left;
		params.topMargin = location_Top;
		this.addView(location, params);

		TextView date = new TextView(getContext());
		date.setId(R.id.edit_date_mid_line);
		// Unlike the location label, the date label sets no gravity, ellipsize or single-line
		// mode, so longer text can wrap.
		date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		date.setTextColor(mContext.getResources().getColor(R.color.white));
		RelativeLayout.LayoutParams date_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Positioned from the parent's top-left corner, not relative to the location label: at
		// 1080 wide, 206,802 becomes left 347 and top 1353.
		date_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int date_Left = (int) (206 * widthValue);
		int date_Top = (int) (802 * heightValue);
		date_params.leftMargin = date_Left;
		date_params.topMargin = date_Top;
		this.addView(date, date_params);

	}

}
