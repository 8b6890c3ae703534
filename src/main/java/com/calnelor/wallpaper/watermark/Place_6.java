/*
 * Builds a watermark overlay with one white, single-line, centered street text view across the
 * full width, over a background image found from the class's simple name. Every constructor runs
 * initLayout. It reads the display width, derives scale factors from a 640 by 853 design grid,
 * loads the background and then adds the view; no text is set here.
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

public class Place_6 extends RelativeLayout {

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

	public Place_6(Context context) {
		super(context);
		initLayout();
	}

	public Place_6(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Place_6(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	private void initLayout() {

		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);

		screenWidth = mMetrics.widthPixels;
		// Height comes from width at 3:4, not from the real screen: 720 wide gives 960, so
		// widthValue is 1.125 and heightValue 960/853 ≈ 1.1254.
		screenHeight = (int) (screenWidth / CONTENT_RATIO);
		widthValue = (screenWidth / (float) targetWidth);

		heightValue = (screenHeight / (float) targetHeight);

		System.out.println(screenWidth + "!!!!" + screenHeight);

		mContext = getContext();
		path += Place_6.class.getSimpleName();
		// The class name needs an underscore, or indexOf gives -1 and substring throws. Here the
		// background resolves to watermark/Place/6/bg.png where the separator is a slash.
		int lastIndex = path.indexOf(REPLACE);
		dirPath = path.substring(0, lastIndex);
		path = path.replaceAll(REPLACE, File.separator);

		String bgPath = path + File.separator + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		this.setBackgroundDrawable(bg);

		// 街道

		TextView location = new TextView(getContext());
		location.setId(R.id.edit_location_street);
		location.setGravity(Gravity.CENTER);
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		location.setEllipsize(TextUtils.TruncateAt.END);
		location.setSingleLine();
		location.setTextColor(mContext.getResources().getColor(R.color.white));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// 105 design units give 118 px at 720 wide.
		int location_Top = (int) (105 * heightValue);

		params.topMargin = location_Top;
		this.addView(location, params);

	}

}
