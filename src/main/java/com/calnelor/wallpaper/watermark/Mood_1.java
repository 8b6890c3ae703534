/*
 * Builds a watermark overlay with a background and one white 15sp location TextView. initLayout
 * runs from each constructor. It measures the width of the Activity's display and derives a 3:4
 * height. It loads "watermark/Mood/1/bg.png" and places the TextView at template fractions kept in
 * xywh, scaled to that width and height.
 */
package com.calnelor.wallpaper.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.TextTypeface;

import java.io.File;

/**
 * 心情水印
 * 
 */
public class Mood_1 extends RelativeLayout {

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
	/** 水印模板控件属性集（上左边，下右边）平均放缩控件大小 */
	private float[] xywh;
	/** 水印模板控件设计基于屏幕宽 */
	private int screenWidth;
	/** 基于screenWidth与模板适配的屏幕高 */
	private int screenHeight;

	/**
	 * Each constructor calls initLayout after super. The context must be an Activity, or the cast
	 * there throws.
	 */
	public Mood_1(Context context) {
		super(context);
		initLayout();
	}

	public Mood_1(Context context, AttributeSet attrs) {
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
	public Mood_1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/** 初始化 */
	private void initLayout() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		// A 1080 px width gives a 1440 px height, which the top fraction is multiplied by.
		screenHeight = (int) (screenWidth / CONTENT_RATIO);
		float left = 87 / 640f, top = 793 / 853f;
		// xywh holds only {left, top} here, as fractions of the 640x853 template.
		xywh = new float[] { left, top };

		mContext = getContext();
		// No trailing separator is added, so the background path adds one: "watermark/" + "Mood/1"
		// + "/" + "bg.png".
		path += Mood_1.class.getSimpleName().replaceAll(REPLACE,
				File.separator);

		String bgPath = path + File.separator + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil
				.decodesAssetDrawable(mContext, bgPath);
		setBackgroundDrawable(bg);

		TextView location = new TextView(getContext());
		location.setId(R.id.edit_location);
		Typeface heitiFace = TextTypeface.getTypeface(mContext,
				1);
		location.setTypeface(heitiFace);
		// This view sets no single-line or ellipsis, so long text wraps within its wrap_content
		// bounds.
		location.setGravity(Gravity.LEFT | Gravity.TOP);
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		location.setTextColor(mContext.getResources().getColor(R.color.white));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// At 1080x1440, truncation gives left = 87/640*1080 = 146 and top = 793/853*1440 = 1338.
		params.leftMargin = (int) (xywh[0] * screenWidth);
		params.topMargin = (int) (xywh[1] * screenHeight);
		addView(location, params);
	}
}
