/*
 * Builds a watermark overlay with a background and two full-width TextViews that share one
 * typeface. The first is a dark headline with preset text, and the second is a lighter line
 * beneath it. initLayout runs from each constructor. It measures the width of the Activity's
 * display, derives a 3:4 height and scale factors against the 640x853 template, and loads
 * "watermark/Food/5/bg.png". The second view is placed relative to the first view's id.
 */
package com.calnelor.wallpaper.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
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
public class Food_5 extends RelativeLayout {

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
	public Food_5(Context context) {
		super(context);
		initLayout();
	}

	public Food_5(Context context, AttributeSet attrs) {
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
	public Food_5(Context context, AttributeSet attrs, int defStyle) {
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

		path += Food_5.class.getSimpleName()
				.replaceAll(REPLACE, File.separator) + File.separator;

		String bgPath = path + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil
				.decodesAssetDrawable(mContext, bgPath);
		setBackgroundDrawable(bg);

		// The typeface is fetched once and given to both TextViews.
		Typeface heitiFace = TextTypeface.getTypeface(mContext,
				1);
		TextView edit_textview = new TextView(mContext);
		edit_textview.setId(R.id.edit_textview);
		edit_textview.setText("唯爱与美食不可辜负");
		edit_textview.setTypeface(heitiFace);
		edit_textview.setEllipsize(TruncateAt.END);
		edit_textview.setSingleLine();
		edit_textview.setGravity(Gravity.CENTER_HORIZONTAL);
		edit_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		edit_textview.setTextColor(0xff202020);
		edit_textview.setMaxEms(9);
		LayoutParams edit_params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// -1 is the value of RelativeLayout.TRUE, so this sets the same rule as the one-argument
		// addRule form.
		edit_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		// The same margin on both sides keeps the full-width headline centred. At 1080 px:
		// 20*1.6875 = 33, and the top is 729*1.688 ≈ 1230.
		int right = (int) (20f*widthValue);
		int top = (int) (729f*heightValue);
		edit_params.rightMargin = right;
		edit_params.leftMargin = right;
		edit_params.topMargin = top;

		addView(edit_textview,
				edit_params);

		// A gap of 5 template pixels between the two lines becomes 8 px at a height of 1440.
		int mtop = (int) (5f*heightValue);
		TextView street = new TextView(mContext);
		street.setId(R.id.edit_location_street);
		street.setTypeface(heitiFace);
		street.setTextColor(0xff4e4e4e);
		street.setEllipsize(TruncateAt.END);
		street.setSingleLine();
		street.setGravity(Gravity.CENTER);
		street.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		LayoutParams dateParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dateParams.topMargin = mtop;
		// BELOW uses edit_textview's id, so this line moves with the headline. MATCH_PARENT with
		// Gravity.CENTER centres its text across the full width.
		dateParams.addRule(RelativeLayout.BELOW, edit_textview.getId());
		dateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(street, dateParams);
	}
}
