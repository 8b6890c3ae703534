/*
 * Lays out a landscape screen as a header, a postcard content area and a footer placed side by
 * side, sized in pixels from the display at construction. Each constructor calls initLayout, which
 * reads the display metrics, sorts the width-to-height ratio into one of three arrangements and
 * passes that type to measureLayout. measureLayout sets the content width to the screen height
 * divided by 0.75 and gives the leftover width to the header and footer, while every piece spans
 * the full height. The children are added once, and nothing in this class redoes the sizing later.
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

public class PostcardCameraLayout extends RelativeLayout {
	private final DisplayMetrics mMetrics = new DisplayMetrics();
	private final int TYPE_1=1, TYPE_2=2, TYPE_3=3;
	/**
	 * Used here as height over width of the content, so a 1080 px tall screen gets content 1440 px
	 * wide.
	 */
	private final float CONTENT_RATIO = 0.75f; // 内容宽高比
	/**
	 * Filled by initLayout before measureLayout reads them.
	 */
	private int screenWidth, screenHeight;

	public PostcardCameraLayout(Context context) {
		super(context);
		initLayout();
	}

	public PostcardCameraLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public PostcardCameraLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/**
	 * 按类型横向排布头部、内容和底部
	 * @param type
	 */
	private void measureLayout(int type) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A null parent means the roots' own layout_ attributes are ignored; the params below
		// supply width, height and rules.
		View header = inflater.inflate(R.layout.play_postcard_header_container, null);
		View content = inflater.inflate(R.layout.postcard_content_container, null);
		View footer = inflater.inflate(R.layout.play_postcard_footer_container, null);

		// MATCH_PARENT heights make every piece span the screen height; only the widths are set
		// per type below.
		LayoutParams footerParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		LayoutParams contentParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		LayoutParams headerParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		int contentWidth = (int) (screenHeight / CONTENT_RATIO);// 内容的宽
		// For 1920x1080 this is 1920 - 1440 = 480; for 1024x768 the content takes all 1024 px and
		// the remainder is 0.
		float remainder = screenWidth - contentWidth; // 剩余的宽度
		System.out.println("height=="+screenHeight+" "+"contentWidth=="+contentWidth);
		System.out.println("type=="+type);
		// Wide screens chain header, content and footer from left to right with RIGHT_OF on the
		// inflated roots' ids; the remainder goes one third to the header and two thirds to the
		// footer.
		if (type == TYPE_3) {
			headerParams.addRule(ALIGN_PARENT_LEFT);// 左侧
			contentParams.addRule(RIGHT_OF, header.getId());
			footerParams.addRule(RIGHT_OF, content.getId());
			// A 320 px remainder splits into 106 for the header and 213 for the footer.
			int footerWidth = (int) ((remainder / 3) * 2);// 宽度
			int headerWidth = (int) (remainder / 3);
			headerParams.width = headerWidth;
			contentParams.width = contentWidth; // 需要的宽度
			footerParams.width = footerWidth;

			addView(header, headerParams);
			addView(content, contentParams);
			addView(footer, footerParams);
		} else if (type == TYPE_2) {
			headerParams.addRule(ALIGN_PARENT_TOP);
			contentParams.addRule(ALIGN_PARENT_TOP);
			footerParams.addRule(RIGHT_OF, content.getId());
			header.setBackgroundDrawable(null); // 头部不显示背景
			int footerWidth = (int) remainder; //剩余显示
			headerParams.width = DisplayUtil.dipToPx(getContext(), 50); // 头部定义宽度
			contentParams.width = contentWidth;
			footerParams.width = footerWidth;

			// Adding the content before the header makes the background-less header draw on top of
			// it.
			addView(content, contentParams);
			addView(header, headerParams);
			addView(footer, footerParams);
		} else if (type == TYPE_1) {
			headerParams.addRule(ALIGN_PARENT_TOP);//顶部显示
			contentParams.addRule(ALIGN_PARENT_TOP);// 顶部显示
			footerParams.addRule(ALIGN_PARENT_BOTTOM);
			footerParams.addRule(RIGHT_OF, content.getId());
			
			int footerWidth = (int) remainder; 
			headerParams.width = DisplayUtil.dipToPx(getContext(), 50);
			contentParams.width = contentWidth;
			footerParams.width = footerWidth;

			addView(content, contentParams);
			addView(header, headerParams);
			addView(footer, footerParams);
		}

	}

	private void initLayout() {
		// The cast requires an Activity context; any other Context throws ClassCastException from
		// the constructor.
		Display display = ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay();
		display.getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		screenHeight = mMetrics.heightPixels;
		System.out.println("w==="+screenWidth);
		System.out.println("h==="+screenHeight);
		// Width over height, the inverse of the portrait layouts, so the same 1.63 and 1.43
		// thresholds classify landscape screens: 1920/1080 is about 1.78 and picks TYPE_3.
		float mAspectRatio = (float) screenWidth / screenHeight;
		if (mAspectRatio > 1.63) {
			measureLayout(TYPE_3);
		} else if (mAspectRatio > 1.43) {
			measureLayout(TYPE_2);
		} else {
			measureLayout(TYPE_1);
		}

	}

}
