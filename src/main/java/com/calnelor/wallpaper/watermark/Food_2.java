/*
 * Builds a watermark overlay with a background drawable and one white single-line TextView placed
 * by fractions of the 640x853 template. initLayout runs from each constructor. It measures the
 * width of the Activity's display and derives a 3:4 height. It loads the background from
 * "watermark/Food/2/bg.png", then adds the TextView with margins scaled to that width and height.
 * The TextView gets id R.id.edit_location and no text of its own.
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
public class Food_2 extends RelativeLayout {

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

	/**
	 * Each constructor calls initLayout after super. The context must be an Activity, or the cast
	 * there throws.
	 */
	public Food_2(Context context) {
		super(context);
		initLayout();
	}

	public Food_2(Context context, AttributeSet attrs) {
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
	public Food_2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/** 初始化 */
	private void initLayout() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);
		 screenWidth = mMetrics.widthPixels;
		 // A 1080 px width gives a 1440 px height, which is the base for the vertical margin
		 // below.
		 screenHeight = (int) (screenWidth / CONTENT_RATIO);
		System.out.println(screenWidth +"!!!!"+screenHeight);
		mContext = getContext();
		 // No trailing separator is added here, so the background path adds one: "watermark/" +
		 // "Food/2" + "/" + "bg.png".
		 path += Food_2.class.getSimpleName() .replaceAll(REPLACE, File.separator) ;
		
		 String bgPath = path+File.separator+"bg.png";
		 System.out.println("path=="+bgPath);
		 Drawable bg = BitmapUtil.decodesAssetDrawable(mContext,bgPath);
		 setBackgroundDrawable(bg);
		 // Positions are fractions of the template: 258/640 and 50/640 of the width, and 803/853
		 // of the height. At 1080x1440, int truncation gives margins of 435 left, 84 right and
		 // 1355 top.
		 float left = 258f/640;
		 float top = 803f/853;
		 float right = 50f/640;
		TextView location = new TextView(getContext());
		location.setId(R.id.edit_location);
		location.setGravity(Gravity.LEFT | Gravity.TOP);
		location.setEllipsize(TruncateAt.END);
		// A single line with an end ellipsis cuts long text instead of letting it wrap below the
		// margin box.
		location.setSingleLine();
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		location.setTextColor(mContext.getResources()
				.getColor(R.color.white));
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin=(int) (left*screenWidth);
		params.rightMargin=(int) (right*screenWidth);
		params.topMargin=(int) (top*screenHeight);
		addView(location,
				params);
	}
}
