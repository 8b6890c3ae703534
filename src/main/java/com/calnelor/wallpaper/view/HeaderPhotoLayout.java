/*
 * Builds a portrait screen from three inflated pieces: a header, a photo content area and a
 * footer, all sized in pixels from the display when the view is constructed. Each constructor
 * calls initLayout, which reads the display metrics into the shared width and height fields, sorts
 * the height-to-width ratio into one of three arrangements and passes that type to measureLayout.
 * measureLayout gives the content a fixed height derived from the screen width and hands the rest
 * of the screen height to header and footer. The children are added once, and nothing in this
 * class redoes the sizing afterwards.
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

public class HeaderPhotoLayout extends RelativeLayout {
	/**
	 * Reused buffer that initLayout fills from the default display; only its pixel width and
	 * height are read.
	 */
	private final DisplayMetrics mMetrics = new DisplayMetrics();
	private final int TYPE_1=1, TYPE_2=2, TYPE_3=3;
	/**
	 * Width over height of the content, so content height is width / 0.75; a 1080 px wide screen
	 * gets 1440 px of content.
	 */
	private final float CONTENT_RATIO = 0.75f; // 内容宽高比
	/**
	 * Set in initLayout before measureLayout runs, because measureLayout reads them to size every
	 * child.
	 */
	private int screenWidth, screenHeight;

	public HeaderPhotoLayout(Context context) {
		super(context);
		initLayout();
	}

	public HeaderPhotoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public HeaderPhotoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/**
	 * 按类型排布头部、内容和底部
	 * @param type
	 */
	private void measureLayout(int type) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with a null parent ignores the root's layout_ attributes, so the LayoutParams
		// built below alone decide size and position.
		View header = inflater.inflate(R.layout.play_header_container, null);
		View content = inflater
				.inflate(R.layout.header_photo_content_container, null);
		View footer = inflater.inflate(R.layout.play_footer_container, null);

		LayoutParams footerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams contentParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams headerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		int contentHeight = (int) (screenWidth / CONTENT_RATIO);// 内容的高
		// For 1080x1920 this is 1920 - 1440 = 480; for 768x1024 the content takes all 1024 px and
		// the remainder is 0.
		float remainder = screenHeight - contentHeight; // 剩余的高度
		// Tall screens stack header, content and footer with BELOW and ALIGN_LEFT on the inflated
		// roots' ids, so the chain holds only when those roots carry ids; 480 px of remainder
		// gives a 160 px header and a 320 px footer.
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

			// Content is added before the header because RelativeLayout draws children in the
			// order they are added, so the header, with its background removed, appears over the
			// photo.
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
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException and construction fails.
		Display display = ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay();
		display.getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		screenHeight = mMetrics.heightPixels;
		// 1920/1080 is about 1.78 and picks TYPE_3, 1600/1080 is about 1.48 and picks TYPE_2, and
		// 1024/768 is about 1.33 and falls through to TYPE_1.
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
