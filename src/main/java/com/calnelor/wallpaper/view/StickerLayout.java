/*
 * Composes a portrait sticker screen from an inflated header, sticker content area and footer,
 * with pixel sizes fixed at construction. The constructors all call initLayout, which records the
 * display size, picks one of three types from the height-to-width ratio and hands it to
 * measureLayout. measureLayout fixes the content height at the screen width divided by 0.75 and
 * shares the rest of the height between the header and footer as the type dictates. The children
 * are added only once, and nothing in this class redoes the sizing.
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

public class StickerLayout extends RelativeLayout {
	private final DisplayMetrics mMetrics = new DisplayMetrics();
	private final int TYPE_1=1, TYPE_2=2, TYPE_3=3;
	/**
	 * Content is 3:4 wide to tall, so a 1080 px wide screen gets 1440 px of content height.
	 */
	private final float CONTENT_RATIO = 0.75f; // 内容宽高比
	/**
	 * Written by initLayout and read by measureLayout, which must come after.
	 */
	private int screenWidth, screenHeight;

	public StickerLayout(Context context) {
		super(context);
		initLayout();
	}

	public StickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public StickerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/**
	 * 按类型排布头部、内容和底部
	 * @param type
	 */
	private void measureLayout(int type) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without a parent, so each root's layout_ attributes are dropped and the params
		// below define it.
		View header = inflater.inflate(R.layout.play_header_container, null);
		View content = inflater.inflate(R.layout.sticker_content_container, null);
		View footer = inflater.inflate(R.layout.play_footer_container, null);

		LayoutParams footerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams contentParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		//头部显示参数
		LayoutParams headerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		int contentHeight = (int) (screenWidth / CONTENT_RATIO);// 内容的高
		// For 1080x1920 this leaves 480 px; for 768x1024 it leaves 0.
		float remainder = screenHeight - contentHeight; // 剩余的高度
		// Stacking uses BELOW and ALIGN_LEFT on the inflated roots' ids; a 480 px remainder
		// becomes a 160 px header and a 320 px footer after truncation.
		if (type == TYPE_3) {  //三部分显示
			headerParams.addRule(ALIGN_PARENT_TOP);
			headerParams.addRule(ALIGN_PARENT_LEFT);// 顶部
			contentParams.addRule(BELOW, header.getId());
			contentParams.addRule(ALIGN_LEFT, header.getId()); // 应该显示在哪个控件之后
			footerParams.addRule(BELOW, content.getId());
			footerParams.addRule(ALIGN_LEFT, content.getId()); // 应该显示在哪个控件之后
			int footerHeight = (int) ((remainder / 3) * 2);// 高度
			int headerHeight = (int) (remainder / 3);
			headerParams.height = headerHeight; //头部的高度
			contentParams.height = contentHeight; // 需要的高度
			footerParams.height = footerHeight;

			addView(header, headerParams);
			addView(content, contentParams);
			addView(footer, footerParams);
		} else if (type == TYPE_2) {   //头部叠在内容上方
			headerParams.addRule(ALIGN_PARENT_TOP);
			contentParams.addRule(ALIGN_PARENT_TOP);
			footerParams.addRule(BELOW, content.getId());
			header.setBackgroundDrawable(null); // 头部不显示背景
			int footerHeight = (int) remainder; //剩余显示
			headerParams.height = DisplayUtil.dipToPx(getContext(), 50); // 头部定义高度
			contentParams.height = contentHeight;
			footerParams.height = footerHeight;

			// The content must be added first; because children draw in the order they are added,
			// the header then paints over the sticker area.
			addView(content, contentParams);
			addView(header, headerParams);
			addView(footer, footerParams);
		} else if (type == TYPE_1) { //底部贴靠父布局底端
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
		// Casting requires an Activity; any other Context raises ClassCastException during
		// construction.
		Display display = ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay();
		display.getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		screenHeight = mMetrics.heightPixels;
		// Height over width: 1.78 for 1080x1920 selects TYPE_3, about 1.48 for 1080x1600 selects
		// TYPE_2, and 1.33 for 768x1024 selects TYPE_1.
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
