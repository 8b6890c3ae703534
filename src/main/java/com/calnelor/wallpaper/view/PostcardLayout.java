/*
 * Arranges a portrait postcard screen from an inflated header, postcard content and footer, with
 * sizes in pixels fixed when the view is built. Every constructor runs initLayout, which captures
 * the display width and height, turns their height-to-width ratio into one of three types and
 * calls measureLayout with it. measureLayout makes the content height four thirds of the screen
 * width and gives the leftover height to the header and footer according to the type. The children
 * are added once, and nothing in this class redoes the sizing later.
 */
package com.calnelor.wallpaper.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.utils.DisplayUtil;

public class PostcardLayout extends RelativeLayout {
	private final DisplayMetrics mMetrics = new DisplayMetrics();
	private final int TYPE_1=1, TYPE_2=2, TYPE_3=3;
	/**
	 * Content width over height; dividing the screen width by it gives the content height, 1440 px
	 * for 1080 px.
	 */
	private final float CONTENT_RATIO = 0.75f; // 内容宽高比
	/**
	 * Captured by initLayout; measureLayout relies on them already being set.
	 */
	private int screenWidth, screenHeight;

	public PostcardLayout(Context context) {
		super(context);
		initLayout();
	}

	public PostcardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public PostcardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/**
	 * 按类型排布头部、内容和底部
	 * @param type
	 */
	private void measureLayout(int type) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The null parent makes the inflated roots ignore their XML layout_ attributes, leaving
		// the params below in charge.
		View header = inflater.inflate(R.layout.play_header_container, null);
		View content = inflater.inflate(R.layout.postcard_content_container, null);
		View footer = inflater.inflate(R.layout.play_footer_container, null);

		LayoutParams footerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams contentParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams headerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		int contentHeight = (int) (screenWidth / CONTENT_RATIO);// 内容的高
		// A 1080x1920 screen leaves 480 px; a 768x1024 screen leaves 0, so the footer collapses to
		// no height.
		float remainder = screenHeight - contentHeight; // 剩余的高度
		// Header, content and footer are stacked top to bottom through the roots' ids; remainder /
		// 3 and remainder / 3 * 2 are truncated separately, so 480 px gives 160 and 320.
		if (type == TYPE_3) {
			headerParams.addRule(ALIGN_PARENT_TOP);
			headerParams.addRule(ALIGN_PARENT_LEFT);// 顶部
			contentParams.addRule(BELOW, header.getId());
			contentParams.addRule(ALIGN_LEFT, header.getId()); // 应该显示在哪个控件之后
			footerParams.addRule(BELOW, content.getId());
			footerParams.addRule(ALIGN_LEFT, content.getId()); // 应该显示在哪个控件之后
			int footerHeight = (int) ((remainder / 3) * 2);// 高度
			int headerHeight = (int) (remainder / 3);
			headerParams.height = headerHeight;
			contentParams.height = contentHeight; // 需要的高度
			footerParams.height = footerHeight;

			addView(header, headerParams);
			addView(content, contentParams);
			addView(footer, footerParams);
		} else if (type == TYPE_2) {
			headerParams.addRule(ALIGN_PARENT_TOP);
			contentParams.addRule(ALIGN_PARENT_TOP);
			footerParams.addRule(BELOW, content.getId());
			header.setBackgroundDrawable(null); // 头部不显示背景
			int footerHeight = (int) remainder; //剩余显示
			headerParams.height = DisplayUtil.dipToPx(getContext(), 50); // 头部定义高度
			contentParams.height = contentHeight;
			footerParams.height = footerHeight;

			// Order of addView sets drawing order, so the transparent header added after the
			// content is drawn over it.
			addView(content, contentParams);
			addView(header, headerParams);
			addView(footer, footerParams);
		} else if (type == TYPE_1) {
			headerParams.addRule(ALIGN_PARENT_TOP);//顶部显示
			contentParams.addRule(ALIGN_PARENT_TOP);// 顶部显示
			footerParams.addRule(ALIGN_PARENT_BOTTOM);
			int footerHeight = (int) remainder; 
			headerParams.height = DisplayUtil.dipToPx(getContext(), 50);
			contentParams.height = contentHeight;
			footerParams.height = footerHeight;

			addView(content, contentParams);
			addView(header, headerParams);
			addView(footer, footerParams);
		}

	}

	private void initLayout() {
		// Needs an Activity context; other Context types fail this cast with ClassCastException.
		Display display = ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay();
		display.getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		screenHeight = mMetrics.heightPixels;
		// Height over width: 1920/1080 is about 1.78 and gives TYPE_3, 1600/1080 is about 1.48 and
		// gives TYPE_2, and 1024/768 is about 1.33 and gives TYPE_1.
		float mAspectRatio = (float) screenHeight / screenWidth;
		if (mAspectRatio > 1.63) {
			measureLayout(TYPE_3);
		} else if (mAspectRatio > 1.43) {
			measureLayout(TYPE_2);
		} else {
			measureLayout(TYPE_1);
		}

	}

}
