/*
 * Builds a watermark layer over the asset background bg.png. A one-line right-aligned caption sits
 * in the lower part and a small date label in the bottom-right corner, both in grey 0xFF4E4E4E.
 * Offsets are template pixels on 640×853, scaled by factors from the display width and a 3:4
 * height derived from it. The context must be an Activity, as the metrics are read through a cast.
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

public class Mood_4 extends RelativeLayout {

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

	public Mood_4(Context context) {
		super(context);
		initLayout();
	}

	public Mood_4(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Mood_4(Context context, AttributeSet attrs, int defStyle) {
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
		int editRightMargin = (int) (38 * widthValue);
		// At 720 wide (factors 1.125 and ≈1.1254) this gives 42 px side margins and an 812 px top.
		int editTopMargin = (int) (722 * heightValue);

		mContext = getContext();
		path += Mood_4.class.getSimpleName();
		path = path.replaceAll(REPLACE, File.separator) + File.separator;
		// 设置背景
		String bgPath = path + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		setBackgroundDrawable(bg);
		// 默认字体
		Typeface heitiFace = TextTypeface.getTypeface(mContext, 0);
		mContext.getResources().getColor(R.color.white);

		TextView edit_textview = new TextView(mContext);
		edit_textview.setId(R.id.edit_textview);
		edit_textview.setText("给此刻的你");
		edit_textview.setTypeface(heitiFace);
		edit_textview.setEllipsize(TruncateAt.END);
		edit_textview.setSingleLine();
		edit_textview.setGravity(Gravity.LEFT | Gravity.TOP);
		edit_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		edit_textview.setTextColor(0xFF4E4E4E);
		// This later call replaces the LEFT|TOP gravity set above, so the caption is right-aligned
		// and vertically centred in its box.
		edit_textview.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		LayoutParams edit_params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		edit_params.addRule(ALIGN_PARENT_RIGHT, -1);
		edit_params.rightMargin = editRightMargin;
		edit_params.leftMargin = editRightMargin;
		edit_params.topMargin = editTopMargin;
		// The caption spans the full width between equal side margins. At 720 wide its text ends
		// 42 px from the right edge, and text that does not fit is cut with an ellipsis.
		addView(edit_textview, edit_params);

		int dateRightMargin = (int) (62 * widthValue);
		// At 720 wide the date sits 69 px from the right and 49 px from the bottom of the view as
		// sized by its parent.
		int dateBottomMargin = (int) (44 * heightValue);
		TextView date = new TextView(mContext);
		// No text is set, so the date label is empty until something assigns it.
		date.setId(R.id.edit_date_short_mid_ling);
		date.setTextColor(0xFF4E4E4E);
		date.setTypeface(heitiFace);
		date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		date.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		LayoutParams dateParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dateParams.rightMargin = dateRightMargin;
		dateParams.bottomMargin = dateBottomMargin;
		dateParams.addRule(ALIGN_PARENT_RIGHT);
		dateParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(date, dateParams);

	}
}
