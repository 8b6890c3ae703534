/*
 * Builds a plain watermark layer: a RelativeLayout with no child views whose only content is a
 * bg.png background decoded from assets. Each constructor calls initLayout. That method takes the
 * screen width from the hosting Activity, derives a 3:4 height and reference-to-screen scale
 * factors, and resolves the asset folder from the class name before setting the background.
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

public class Mood_8 extends RelativeLayout {

	/**
	 * Starts as the asset root; initLayout appends the class-derived folder, so it runs exactly
	 * once, from the constructor.
	 */
	private String path = "watermark/";
	private float[] xywh;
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

	public Mood_8(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	public Mood_8(Context context) {
		super(context);
		initLayout();
	}

	public Mood_8(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	/**
	 * Casts the context to Activity to reach the window manager; a non-Activity context throws
	 * ClassCastException here.
	 */
	private void initLayout() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		// A 3:4 portrait content height: 1080 wide gives 1080 / 0.75 = 1440.
		screenHeight = (int) (screenWidth / CONTENT_RATIO);
		widthValue = (float) screenWidth / (float) targetWidth;
		heightValue = (float) screenHeight / (float) targetHeight;
		mContext = getContext();
		// The asset folder follows the class's simple name, so the class name and the asset
		// directory must stay in step.
		String temp = path + Mood_8.class.getSimpleName();
		// watermark/Mood_8 -> watermark/Mood/8/
		path = temp.replaceAll(REPLACE, File.separator) + File.separator;

		// 加载资源文件
		String bgPath = path + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		this.setBackgroundDrawable(bg);
	}
}
