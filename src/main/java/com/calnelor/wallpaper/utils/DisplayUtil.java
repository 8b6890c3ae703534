package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public class DisplayUtil {

	/** 设计图宽度（像素） */
	private static final float DESIGN_WIDTH = 640f;

	/** 屏幕宽高（像素） */
	public static final int[] wh;

	static {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		wh = new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int pxToDip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Scales the width and height the layout gives the view, read as pixels of the 640-wide
	 * design, to the screen width.
	 */
	public static LayoutParams adapterUI(View view) {
		LayoutParams lp = view.getLayoutParams();
		return adapterUI(view, lp.width, lp.height);
	}

	/**
	 * Sets the view to width x height pixels of the 640-wide design, scaled to the screen width.
	 * MATCH_PARENT and WRAP_CONTENT stay as they are.
	 */
	public static LayoutParams adapterUI(View view, int width, int height) {
		LayoutParams lp = view.getLayoutParams();
		float scale = wh[0] / DESIGN_WIDTH;
		lp.width = width > 0 ? (int) (width * scale) : width;
		lp.height = height > 0 ? (int) (height * scale) : height;
		view.setLayoutParams(lp);
		return lp;
	}
}
