package com.calnelor.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The watermark text. Its drawing cache is on, so getDrawingCache gives its text as a bitmap.
 */
public class Wordview extends TextView {

	public Wordview(Context context) {
		super(context);
		setDrawingCacheEnabled(true);
	}

	public Wordview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(true);
	}
}
