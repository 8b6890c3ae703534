/*
 * Builds a watermark overlay with the asset background watermark/Place/9/bg.png and two white
 * single-line text views: a 24sp location and a 15sp pinyin line. Both sit at the same left margin
 * in the lower right of a 640 by 853 design grid. initLayout, run by every constructor, computes
 * scale factors from the display width and places both views with fixed margins from the top.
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

public class Place_9 extends RelativeLayout {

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

	public Place_9(Context context) {
		super(context);
		initLayout();
	}

	public Place_9(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Place_9(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/**
	 * Requires an Activity context. It must run only once per instance, because path is appended
	 * to rather than rebuilt.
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
		path += Place_9.class.getSimpleName();
		int lastIndex = path.indexOf(REPLACE);
		// For this class the split gives dirPath watermark/Place. A class name without an
		// underscore would make indexOf return -1 and substring throw.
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
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		location.setTextColor(mContext.getResources().getColor(R.color.white));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// At 720 wide: left 480 × 1.125 = 540 and top 620 × 1.1254 → 697.
		int location_Left = (int) (480 * widthValue);
		int location_Top = (int) (620 * heightValue);

		params.leftMargin = location_Left;
		params.topMargin = location_Top;
		this.addView(location, params);

		// pinyin below the location, same left margin
		TextView location_pinyin = new TextView(getContext());
		location_pinyin.setId(R.id.edit_location_pinyin);
		location_pinyin.setGravity(Gravity.CENTER);
		location_pinyin.setSingleLine();
		location_pinyin.setEllipsize(TextUtils.TruncateAt.END);
		location_pinyin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		location_pinyin.setTextColor(mContext.getResources().getColor(R.color.white));
		RelativeLayout.LayoutParams pinyinParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pinyinParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// This is fixed from the parent top rather than set by a BELOW rule: 675 design units give
		// 759 px, 55 units (62 px) under the location's top. A taller location font would
		// therefore not push the pinyin down.
		int pinyinTop = (int) (675 * heightValue);

		pinyinParams.leftMargin = location_Left;
		pinyinParams.topMargin = pinyinTop;
		this.addView(location_pinyin, pinyinParams);
	}

}
