/*
 * A watermark view that shows only a background image. The layout is built inside every
 * constructor: the display width is read, a 3:4 height and scale factors are derived, and bg.png
 * is loaded from an asset folder built from the class name. The context must be an Activity, since
 * the display metrics are reached through a cast.
 */
package com.calnelor.wallpaper.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.calnelor.wallpaper.utils.BitmapUtil;

import java.io.File;

public class Mood_11 extends RelativeLayout {

	/**
	 * Reference template size in pixels; widthValue and heightValue are the derived screen size
	 * divided by these.
	 */
	final public static int targetWidth = 640;
	final public static int targetHeight = 853;
	final public static String REPLACE = "_";

	private Context mContext;
	/** 宽高缩放系数 */
	private float widthValue;
	private float heightValue;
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

	public Mood_11(Context context) {
		super(context);
		initLayout();
	}

	public Mood_11(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Mood_11(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	private void initLayout() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		// A 1080 px wide display gives 1440 high, with factors 1080/640 = 1.6875 and 1440/853 ≈
		// 1.688.
		screenHeight = (int) (screenWidth / CONTENT_RATIO);
		widthValue = screenWidth / (float) targetWidth;
		heightValue = screenHeight / (float) targetHeight;

		mContext = getContext();
		path += Mood_11.class.getSimpleName();
		// The underscore becomes a folder level, giving "watermark/Mood/11/" before "bg.png" is
		// appended.
		path = path.replaceAll(REPLACE, File.separator) + File.separator;
		// 设置背景
		String bgPath = path + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		setBackgroundDrawable(bg);
	}
}
