/*
 * Builds a watermark layer over the asset background bg.png with a single horizontally centred
 * location label near the bottom, with an icon from location.png on its left. Its top is a
 * template offset on an 853-high layout, scaled to a 3:4 height derived from the display width.
 * The context must be an Activity, as the metrics are read through a cast.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.TextTypeface;

import java.io.File;

public class Mood_5 extends RelativeLayout {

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

	public Mood_5(Context context) {
		super(context);
		initLayout();
	}

	public Mood_5(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Mood_5(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	@SuppressWarnings("deprecation")
	private void initLayout() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		screenHeight = (int) (screenWidth / CONTENT_RATIO);
		widthValue = screenWidth / (float) targetWidth;
		heightValue = screenHeight / (float) targetHeight;
		mContext = getContext();
		path += Mood_5.class.getSimpleName();
		path = path.replaceAll(REPLACE, File.separator) + File.separator;
		// 设置背景
		String bgPath = path + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		setBackgroundDrawable(bg);
		// 默认字体
		Typeface face = TextTypeface.getTypeface(mContext, 0);
		int colorValue = mContext.getResources().getColor(R.color.white);
		// At 720 wide the height is 960 and heightValue ≈ 1.1254, so 763 gives an 858 px top.
		int locationTopMargin = (int) (763 * heightValue);
		TextView location = new TextView(mContext);
		location.setId(R.id.edit_location);
		location.setTextColor(0xFF4E4E4E);
		location.setTypeface(face);
		location.setEllipsize(TruncateAt.END);
		// One line with an end ellipsis keeps a long place name from wrapping.
		location.setSingleLine();
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		LayoutParams dateParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dateParams.topMargin = locationTopMargin;
		dateParams.addRule(CENTER_HORIZONTAL);
		Drawable leftDrawable = BitmapUtil.decodesAssetDrawable(mContext, path + "location.png");
		// setCompoundDrawables uses the drawable's existing bounds, so the icon shows only if it
		// comes back with bounds set.
		location.setCompoundDrawables(leftDrawable, null, null, null);
		// This replaces the grey set earlier, so the label is drawn white.
		location.setTextColor(colorValue);
		// No text is set here, so the label is empty until text is assigned.
		addView(location, dateParams);

	}
}
