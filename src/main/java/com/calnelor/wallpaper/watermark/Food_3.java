/*
 * Builds a watermark overlay with a background and two stacked white 11sp TextViews. initLayout
 * runs from each constructor. It measures the width of the Activity's display, derives a 3:4
 * height and scale factors against the 640x853 template, and loads "watermark/Food/3/bg.png". It
 * then pins the first TextView with scaled margins and hangs the second below it. The second
 * view's rules refer to the first view's id, so that id must be set before those rules are built.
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

/**
 * 美食水印
 * 
 */
public class Food_3 extends RelativeLayout {

	private Context mContext;

	/*-------------------水印属性------------------------*/

	/** 水印素材文件存储路径 */
	private String path = "watermark/";
	/** 目标文件的宽 */
	public static final int targetWidth = 640;
	/** 目标文件的高 */
	public static final int targetHeight = 853;
	/** 文件路径替换符 */
	public static final String REPLACE = "_";

	/*---------------屏幕属性--------------------*/
	private final DisplayMetrics mMetrics = new DisplayMetrics();
	/** 水印模板与屏幕适配比例 */
	private final float CONTENT_RATIO = 0.75f;
	/** 水印模板控件设计基于屏幕宽 */
	private int screenWidth;
	/** 基于screenWidth与模板适配的屏幕高 */
	private int screenHeight;
	/** 水印模板控件属性集（上边与左边）平均放缩距离 */
	private float widthValue, heightValue;

	/**
	 * Each constructor calls initLayout after super. The context must be an Activity, or the cast
	 * there throws.
	 */
	public Food_3(Context context) {
		super(context);
		initLayout();
	}

	public Food_3(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public Food_3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/** 初始化 */
	private void initLayout() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		screenHeight = (int) (screenWidth / CONTENT_RATIO);

		// These factors turn template pixels into screen pixels. At 1080x1440 they are 1080/640 =
		// 1.6875 and 1440/853 ≈ 1.688.
		widthValue = screenWidth / (targetWidth * 1.0f);
		heightValue = screenHeight / (targetHeight * 1.0f);

		mContext = getContext();

		// The path has no trailing separator, so one is added when the background path is built.
		path += Food_3.class.getSimpleName()
				.replaceAll(REPLACE, File.separator);

		String bgPath = path + File.separator + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil
				.decodesAssetDrawable(mContext, bgPath);
		setBackgroundDrawable(bg);

		TextView t_max = new TextView(getContext());
		t_max.setId(R.id.edit_location);
		t_max.setGravity(Gravity.CENTER_VERTICAL);
		t_max.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		t_max.setTextColor(mContext.getResources().getColor(R.color.white));
		t_max.setEllipsize(TruncateAt.END);
		t_max.setSingleLine();
		LayoutParams weatherParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		weatherParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// At 1080 px width, truncation gives left 53*1.6875 = 89, top 596*1.688 ≈ 1006 and height
		// 30*1.688 ≈ 50. The fixed height with CENTER_VERTICAL centres the text inside that band.
		int weatherLeft = (int) (53f*widthValue);
		int weatherTop = (int) (596f*heightValue);
		int weatherHeight = (int) (30f*heightValue);
		weatherParams.leftMargin = weatherLeft;
		weatherParams.topMargin = weatherTop;
		weatherParams.height=weatherHeight;
		addView(t_max, weatherParams);


		TextView t_min = new TextView(getContext());
		t_min.setId(R.id.edit_date_oblique);
		t_min.setSingleLine();
		t_min.setGravity(Gravity.CENTER_VERTICAL);
		t_min.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		t_min.setTextColor(mContext.getResources().getColor(R.color.white));
		LayoutParams locationParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// BELOW and ALIGN_LEFT use t_max's id, so this view follows wherever t_max's margins put
		// it. It has no margins of its own.
		locationParams.addRule(RelativeLayout.BELOW, t_max.getId());
		locationParams.addRule(RelativeLayout.ALIGN_LEFT, t_max.getId());
		addView(t_min, locationParams);
	}
}
