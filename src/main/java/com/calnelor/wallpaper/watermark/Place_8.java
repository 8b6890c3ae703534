/*
 * Builds a watermark overlay with the asset background watermark/Place/8/bg.png and one large
 * white distance text view near the top. The view is positioned and sized from a 640 by 853 design
 * grid. Every constructor runs initLayout, which computes the scale factors before the background
 * and view use them.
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

public class Place_8 extends RelativeLayout {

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

	public Place_8(Context context) {
		super(context);
		initLayout();
	}

	public Place_8(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Place_8(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/**
	 * Requires an Activity context for the window manager and a class name containing an
	 * underscore for the asset path split. If either is missing, construction throws.
	 */
	private void initLayout() {

		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);

		screenWidth = mMetrics.widthPixels;
		// Height assumes a 3:4 frame: 720 wide gives 960, so heightValue ≈ 1.1254.
		screenHeight = (int) (screenWidth / CONTENT_RATIO);
		widthValue = (screenWidth / (float) targetWidth);

		heightValue = (screenHeight / (float) targetHeight);

		System.out.println(screenWidth + "!!!!" + screenHeight);

		mContext = getContext();
		path += Place_8.class.getSimpleName();
		int lastIndex = path.indexOf(REPLACE);
		dirPath = path.substring(0, lastIndex);
		path = path.replaceAll(REPLACE, File.separator);

		String bgPath = path + File.separator + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		this.setBackgroundDrawable(bg);

		TextView location = new TextView(getContext());
		location.setId(R.id.edit_location_distance);
		location.setGravity(Gravity.CENTER);
		location.setEllipsize(TextUtils.TruncateAt.END);
		location.setSingleLine();
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
		location.setTextColor(mContext.getResources().getColor(R.color.white));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// At 720 wide: left 150 × 1.125 → 168, top 20 × 1.1254 → 22 and width 220 × 1.125 → 247.
		// The float products are truncated, not rounded.
		int location_Left = (int) (150 * widthValue);
		int location_Top = (int) (20 * heightValue);
		int width = (int) (220 *widthValue);
		
		params.leftMargin = location_Left;
		params.topMargin = location_Top;
		// The fixed width replaces WRAP_CONTENT. With a single line and END ellipsis, a distance
		// too long for 247 px at 45sp ends in an ellipsis instead of widening the view.
		params.width = width;
		
		this.addView(location, params);
	}

}
