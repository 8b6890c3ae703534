/*
 * Builds a watermark layer over the asset background bg.png: a multi-line white quote in a
 * fixed-height box, and a location label with a heart icon in the bottom-right corner. Margins are
 * template pixels on a 640×853 layout, multiplied by widthValue or heightValue. Those factors come
 * from the display width and a 3:4 height derived from it. The context must be an Activity because
 * the metrics are read through a cast.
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

public class Mood_3 extends RelativeLayout {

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

	public Mood_3(Context context) {
		super(context);
		initLayout();
	}

	public Mood_3(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Mood_3(Context context, AttributeSet attrs, int defStyle) {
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

		// At 720 px wide (factors 1.125 and ≈1.1254) these give 63 px, a 721 px top and a 112 px
		// box height. activityTopMargin is used for both side margins of the quote, not for a top.
		int activityTopMargin = (int) (56 * widthValue);
		int TopMargin = (int) (641 * heightValue);
		int maxHeight = (int) (100 * heightValue);
		mContext = getContext();
		path += Mood_3.class.getSimpleName();
		path = path.replaceAll(REPLACE, File.separator) + File.separator;
		// 设置背景
		String bgPath = path + "bg.png";
		System.out.println("path==" + bgPath);
		Drawable bg = BitmapUtil.decodesAssetDrawable(mContext, bgPath);
		setBackgroundDrawable(bg);
		// 默认字体
		Typeface heitiFace = TextTypeface.getTypeface(mContext, 1);
		int colorValue = mContext.getResources().getColor(R.color.white);

		TextView edit_textview = new TextView(mContext);
		edit_textview.setId(R.id.edit_textview);
		edit_textview.setText("有时候，我们就像鱼缸离开的鱼。想说很多，一开口就化成省略号，最后也就默默的留在心理......");
		edit_textview.setTypeface(heitiFace);
		edit_textview.setGravity(Gravity.LEFT | Gravity.TOP);
		edit_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		edit_textview.setTextColor(colorValue);
		LayoutParams edit_params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		edit_params.addRule(CENTER_HORIZONTAL, -1);
		edit_params.leftMargin = activityTopMargin;
		edit_params.rightMargin = activityTopMargin;
		edit_params.topMargin = TopMargin;
		// Setting height to maxHeight replaces WRAP_CONTENT, so the box stays 112 px at 720 wide
		// however long the quote is.
		edit_params.height = maxHeight;
		addView(edit_textview, edit_params);

		int locationRightMargin = (int) (45 * widthValue);
		int locationBottomMargin = (int) (24 * heightValue);
		TextView location = new TextView(mContext);
		location.setId(R.id.edit_location);
		location.setTextColor(colorValue);
		location.setTypeface(heitiFace);
		location.setEllipsize(TruncateAt.END);
		location.setSingleLine();
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		LayoutParams locationParams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		locationParams.rightMargin = locationRightMargin;
		// At 720 wide the label is 50 px from the right and 27 px from the bottom. The bottom is
		// this view's own edge as sized by its parent, not the derived 3:4 height.
		locationParams.bottomMargin = locationBottomMargin;
		locationParams.addRule(ALIGN_PARENT_RIGHT);
		locationParams.addRule(ALIGN_PARENT_BOTTOM);
		Drawable leftDrawable = BitmapUtil.decodesAssetDrawable(mContext, path + "love.png");
		// setCompoundDrawables draws the icon at its existing bounds, so the heart appears only if
		// the drawable comes back with bounds already set.
		location.setCompoundDrawables(leftDrawable, null, null, null);
		addView(location, locationParams);

	}
}
