/*
 * Draws the image, then a stroke rectangle over the view's edges.
 */
package com.calnelor.wallpaper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with a thin grey border drawn over its edges.
 */
public class BorderImageView extends ImageView {
	private final Paint paint = new Paint();

	public BorderImageView(Context context) {
		super(context);
		init();
	}

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFDDDDDD);
		// One dp, but never under one pixel, e.g. 3 px at density 3.
		paint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by half the stroke keeps the whole line inside the view, since a stroke is
		// centred on the rectangle's edges.
		float half = paint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
	}
}
