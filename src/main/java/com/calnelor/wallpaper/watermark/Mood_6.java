/*
 * A watermark view made of a background image alone. Each constructor reads the display width,
 * derives a 3:4 height and scale factors, and sets bg.png from an asset folder built from the
 * class name as the background. The context must be an Activity, since the display metrics are
 * reached through a cast.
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

public class Mood_6 extends RelativeLayout {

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

	public Mood_6(Context context) {
		super(context);
		initLayout();
	}

	public Mood_6(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Mood_6(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	@SuppressWarnings("deprecation")
	private void initLayout() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		// For a 1440 px wide display the height is 1920, and the factors are 1440/640 = 2.25 and
		// 1920/853 ≈ 2.251.
		screenHeight = (int) (screenWidth / CONTENT_RATIO);
		widthValue = screenWidth / (float) targetWidth;
		heightValue = screenHeight / (float) targetHeight;
		mContext = getContext();
		path += Mood_6.class.getSimpleName();
		// "watermark/Mood_6" becomes "watermark/Mood/6/", so the background is read from
		// "watermark/Mood/6/bg.png".
		path = path.replaceAll(REPLACE, File.separator) + File.separator;
		// 设置背景
		String bgPath = path + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		setBackgroundDrawable(bg);
	}
}
