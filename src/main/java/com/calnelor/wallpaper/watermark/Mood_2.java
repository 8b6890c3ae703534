/*
 * Builds a watermark layer over the asset background bg.png. A centred one-line quote sits near
 * the bottom, and above it a date view at the left and a location view at the right share one row.
 * Every position is a fraction of the screen width or of a 3:4 height derived from it, so the
 * layout scales with the display. Text sizes are in sp and do not follow that scaling. The context
 * must be an Activity because the display metrics are read through a cast.
 */
package com.calnelor.wallpaper.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.utils.BitmapUtil;

import java.io.File;

public class Mood_2 extends RelativeLayout {

	final public static int targetWidth = 640;
	final public static int targetHeight = 853;

	final public static String REPLACE = "_";

	private Context mContext;
	/** 手机分辨率 */
	private int screenWidth, screenHeight;
	/** 参照 事例 */
	final private float CONTENT_RATIO = 0.75f;

	/** 资源位置 */
	private String path = "watermark/";

	/** 模版xywh */
	private float[] xywh;
	/** 获取分辨率属性 */
	private final DisplayMetrics mMetrics = new DisplayMetrics();

	public Mood_2(Context context) {
		super(context);
		initLayout();
	}

	public Mood_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Mood_2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	private void initLayout() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		// Width divided by 0.75 gives a 3:4 portrait area, for example 720 to 960. The fractions
		// below are taken of this height, not of the real screen height.
		screenHeight = (int) (screenWidth / CONTENT_RATIO);

		// Tops and height are fractions of screenHeight, and side padding is a fraction of
		// screenWidth. At 720 px wide (960 high), the quote starts at 752 px, is 147 px tall and
		// has 20 px side margins.
		float editTopH = 0.78429073f;
		float contentH = 0.153575610f;
		float padding = 0.02812500f;

		mContext = getContext();
		path += Mood_2.class.getSimpleName();
		// No trailing separator is added here, so one is added when building bgPath; the result is
		// "watermark/Mood/2/bg.png".
		path = path.replaceAll(REPLACE, File.separator);
		// 设置背景
		String bgPath = path + File.separator + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		setBackgroundDrawable(bg);

		int colorWhite = mContext.getResources().getColor(R.color.white);

		TextView edit_textview = new TextView(mContext);
		edit_textview.setId(R.id.edit_textview);
		edit_textview.setText("你若安好,便是晴天");
		edit_textview.setEllipsize(TruncateAt.END);
		// One line with an end ellipsis, so a long quote is cut off instead of wrapping past the
		// fixed height.
		edit_textview.setSingleLine();
		edit_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		edit_textview.setGravity(Gravity.CENTER);
		edit_textview.setTextColor(0xFF373427);
		LayoutParams edit_params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// -1 is the TRUE value RelativeLayout expects for this rule.
		edit_params.addRule(CENTER_HORIZONTAL, -1);
		edit_params.leftMargin = (int) (screenWidth * padding);
		edit_params.rightMargin = (int) (screenWidth * padding);
		edit_params.topMargin = (int) (screenHeight * editTopH);
		edit_params.height = (int) (screenHeight * contentH);
		addView(edit_textview, edit_params);

		// At 960 high the date row starts at 706 px, 46 px above the quote's 752 px top.
		float dateTopH = 0.736225070f;
		TextView date = new TextView(mContext);
		// No text is set on the date or location views here, so they stay empty until text is
		// assigned to them.
		date.setId(R.id.edit_date_mm_day_slash);
		date.setTextColor(colorWhite);
		date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		LayoutParams dateParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dateParams.leftMargin = (int) (screenWidth * padding);
		dateParams.topMargin = (int) (screenHeight * dateTopH);
		addView(date, dateParams);

		TextView location = new TextView(mContext);
		location.setId(R.id.edit_location_pinyin);
		location.setTextColor(colorWhite);
		location.setEllipsize(TruncateAt.END);
		location.setSingleLine();
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		LayoutParams locationParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		locationParams.rightMargin = (int) (screenWidth * padding);
		// Same top as the date and aligned to the parent's right edge, so the two share one row
		// with 20 px insets at 720 wide.
		locationParams.topMargin = (int) (screenHeight * dateTopH);
		locationParams.addRule(ALIGN_PARENT_RIGHT);
		addView(location, locationParams);

	}
}
