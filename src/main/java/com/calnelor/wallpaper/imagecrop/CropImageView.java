package com.calnelor.wallpaper.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪视图：居中显示图片，上面一个固定宽高比的裁剪框，可拖动；scale时拖右下角可缩放
 */
public class CropImageView extends View {

	private Bitmap bitmap;
	private int aspectX = 1, aspectY = 1;
	private boolean scale;
	/** 图片在视图中的显示区域 */
	private RectF imageRect = new RectF();
	/** 裁剪框，视图坐标 */
	private RectF frame = new RectF();
	private Paint shadePaint = new Paint();
	private Paint framePaint = new Paint();
	private float lastX, lastY;
	private boolean resizing;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadePaint.setColor(0x99000000);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3);
	}

	public void setImage(Bitmap bitmap, int aspectX, int aspectY, boolean scale) {
		this.bitmap = bitmap;
		if (aspectX > 0 && aspectY > 0) {
			this.aspectX = aspectX;
			this.aspectY = aspectY;
		}
		this.scale = scale;
		layoutFrame(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutFrame(w, h);
	}

	/** 图片适应视图居中，裁剪框取图片内最大的比例框 */
	private void layoutFrame(int w, int h) {
		if (bitmap == null || w == 0 || h == 0) {
			return;
		}
		float s = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		float iw = bitmap.getWidth() * s, ih = bitmap.getHeight() * s;
		imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
		float fw = Math.min(iw, ih * aspectX / aspectY);
		float fh = fw * aspectY / aspectX;
		frame.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2,
				imageRect.centerX() + fw / 2, imageRect.centerY() + fh / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, null, imageRect, null);
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
		canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
		canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
		canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
		canvas.drawRect(frame, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float corner = frame.width() / 4;
			resizing = scale && x > frame.right - corner && y > frame.bottom - corner;
			break;
		case MotionEvent.ACTION_MOVE:
			if (resizing) {
				float fw = Math.max(frame.width() + x - lastX, 40);
				fw = Math.min(fw, Math.min(imageRect.right - frame.left,
						(imageRect.bottom - frame.top) * aspectX / aspectY));
				frame.right = frame.left + fw;
				frame.bottom = frame.top + fw * aspectY / aspectX;
			} else {
				float dx = Math.max(imageRect.left - frame.left,
						Math.min(x - lastX, imageRect.right - frame.right));
				float dy = Math.max(imageRect.top - frame.top,
						Math.min(y - lastY, imageRect.bottom - frame.bottom));
				frame.offset(dx, dy);
			}
			invalidate();
			break;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	/** 裁剪框对应的原图区域裁剪出的图片 */
	public Bitmap getCroppedBitmap() {
		if (bitmap == null || imageRect.width() == 0) {
			return null;
		}
		float s = bitmap.getWidth() / imageRect.width();
		Rect src = new Rect((int) ((frame.left - imageRect.left) * s),
				(int) ((frame.top - imageRect.top) * s), (int) ((frame.right - imageRect.left) * s),
				(int) ((frame.bottom - imageRect.top) * s));
		src.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, src.left, src.top, src.width(), src.height());
	}
}
