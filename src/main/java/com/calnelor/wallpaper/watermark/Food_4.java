/*
 * Builds a watermark overlay with a background and one white 13sp location TextView that starts
 * with preset text. initLayout runs from each constructor. It measures the width of the Activity's
 * display and derives a 3:4 height. It loads "watermark/Food/4/bg.png" and places the TextView at
 * fixed fractions of the 640x853 template, scaled to that size.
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
import com.calnelor.wallpaper.utils.TextTypeface;

import java.io.File;

/**
 * 美食水印
 * 
 */
public class Food_4 extends RelativeLayout {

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
	 * Each constructor calls initLayout after super. The context must be an Activity, or the cast
	 * there throws.
	 */
	public Food_4(Context context) {
		super(context);
		initLayout();
	}

	public Food_4(Context context, AttributeSet attrs) {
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
	public Food_4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/** 初始化 */
	private void initLayout() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		screenHeight = (int) (screenWidth / CONTENT_RATIO);

		widthValue = screenWidth / (targetWidth * 1.0f);
		heightValue = screenHeight / (targetHeight * 1.0f);

		mContext = getContext();

		// "Food_4" becomes "Food/4" with a trailing separator, so the background path is
		// "watermark/Food/4/bg.png".
		path += Food_4.class.getSimpleName()
				.replaceAll(REPLACE, File.separator) + File.separator;

		String bgPath = path + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil
				.decodesAssetDrawable(mContext, bgPath);
		setBackgroundDrawable(bg);

		// Margins come from fractions of the template: 237/640 of the width and 770/853 of the
		// height. At 1080x1440 this is a left margin of 399 and a top margin of 1299 after
		// truncation.
		float left = 237f/640, top = 770f/853;
		TextView location = new TextView(getContext());
		location.setId(R.id.edit_location);
		// The preset text shows until other text is set on the view. The typeface comes from
		// TextTypeface with argument 1.
		location.setText("北京");
		location.setTypeface(TextTypeface.getTypeface(mContext, 1));
		location.setEllipsize(TruncateAt.END);
		location.setSingleLine();
		location.setGravity(Gravity.LEFT | Gravity.TOP);
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		location.setTextColor(mContext.getResources().getColor(R.color.white));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// ALIGN_PARENT_TOP makes topMargin count from the top edge of this layout.
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = (int) (left * screenWidth);
		params.topMargin = (int) (top * screenHeight);
		addView(location, params);
	}
}
