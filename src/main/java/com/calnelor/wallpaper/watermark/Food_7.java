/*
 * Builds a watermark overlay whose only content is a background drawable found from the class
 * name. Each constructor runs initLayout once. It reads the display width from the hosting
 * Activity, derives a 3:4 height and scale factors against the 640x853 template, then decodes
 * "watermark/Food/7/bg.png" through BitmapUtil and sets it as the background.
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

/**
 * 美食水印
 * 
 */
public class Food_7 extends RelativeLayout {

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
	/** 水印模板控件属性集（上边与左边）平均放缩距离 */
	private float widthValue, heightValue;

	/**
	 * Each constructor calls initLayout after super so that getContext() is available. The context
	 * must be an Activity, or the cast in initLayout throws.
	 */
	public Food_7(Context context) {
		super(context);
		initLayout();
	}

	public Food_7(Context context, AttributeSet attrs) {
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
	public Food_7(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/** 初始化 */
	private void initLayout() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		// The height is the width divided by 0.75, so a 1080 px wide display gives 1440.
		screenHeight = (int) (screenWidth / CONTENT_RATIO);

		widthValue = screenWidth / (targetWidth * 1.0f);
		heightValue = screenHeight / (targetHeight * 1.0f);

		mContext = getContext();

		// "Food_7" becomes "Food/7" plus a trailing separator. It is appended once per instance,
		// since only the constructors call initLayout.
		path += Food_7.class.getSimpleName()
				.replaceAll(REPLACE, File.separator) + File.separator;

		String bgPath = path + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil
				.decodesAssetDrawable(mContext, bgPath);
		setBackgroundDrawable(bg);

		
	}
}
