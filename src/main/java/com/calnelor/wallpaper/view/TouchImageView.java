/*
 * Draws a stack of stickers, each a bitmap placed by its own matrix, with a delete cross centred
 * on each sticker's mapped top-right corner. The list order is the drawing order, so the last
 * entry is on top. Every touch after ACTION_DOWN acts on that last entry, and pick moves the
 * touched sticker to the end. A gesture saves the sticker's matrix when it starts, and each move
 * rebuilds the matrix from that saved copy, so offsets do not build up. A press that starts and
 * ends on the cross calls the sticker's listener instead of moving it.
 */
package com.calnelor.wallpaper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Stickers laid over a picture. One finger drags the sticker under it; two fingers zoom and turn
 * it. The touched sticker comes to the top; the cross at its top-right corner calls its
 * BtnOnClickListener.
 */
public class TouchImageView extends View {

	public interface BtnOnClickListener {
		void onClickDel();
	}

	/**
	 * Gesture state, kept in each sticker's mode: NONE after a press on the cross or a lifted
	 * finger, DRAG for one finger, and ZOOM once a second finger is down.
	 */
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private final ArrayList<TouchBitmapInfo> infos = new ArrayList<TouchBitmapInfo>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap delButton;
	/**
	 * While false, onDraw skips the crosses, but touches still hit them.
	 */
	private boolean delButtonShown = true;

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds a sticker in the middle of the view, on top of the others. */
	public void addTouchView(Bitmap bitmap, BtnOnClickListener listener) {
		if (bitmap == null) {
			return;
		}
		TouchBitmapInfo info = new TouchBitmapInfo();
		info.mBitmap = bitmap;
		// All stickers share one cross bitmap.
		info.delButton = getDelButton();
		info.listener = listener;
		// Centres the sticker; e.g. a 200x100 bitmap in a 720x1280 view starts at 260, 590. Before
		// the view is laid out, its width and height are 0, so the sticker lands at negative
		// coordinates.
		info.matrix.postTranslate((getWidth() - bitmap.getWidth()) / 2f,
				(getHeight() - bitmap.getHeight()) / 2f);
		infos.add(info);
		invalidate();
	}

	/** Removes the top sticker, the one last touched. */
	public void removeCurTouchView() {
		if (!infos.isEmpty()) {
			// The last entry is the top sticker, because pick moves each touched sticker to the
			// end.
			infos.remove(infos.size() - 1);
			invalidate();
		}
	}

	/** Hides the delete crosses while the stickers are drawn into a picture. */
	public void setDelButtonShown(boolean shown) {
		delButtonShown = shown;
	}

	private Bitmap getDelButton() {
		if (delButton == null) {
			// A 24 dp square, drawn once and kept for the life of the view.
			int size = (int) (24 * getResources().getDisplayMetrics().density);
			delButton = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(delButton);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.RED);
			canvas.drawCircle(size / 2f, size / 2f, size / 2f, p);
			p.setColor(Color.WHITE);
			p.setStrokeWidth(size / 8f);
			canvas.drawLine(size * 0.3f, size * 0.3f, size * 0.7f, size * 0.7f, p);
			canvas.drawLine(size * 0.7f, size * 0.3f, size * 0.3f, size * 0.7f, p);
		}
		return delButton;
	}

	/** Where the sticker's top-right corner is now. */
	private float[] corner(TouchBitmapInfo info) {
		// The bitmap's own top-right corner (width, 0), mapped so that it follows any move, zoom
		// or turn.
		float[] point = { info.mBitmap.getWidth(), 0 };
		info.matrix.mapPoints(point);
		return point;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// List order is paint order, so later stickers and their crosses cover earlier ones.
		for (TouchBitmapInfo info : infos) {
			canvas.drawBitmap(info.mBitmap, info.matrix, paint);
			if (!delButtonShown) {
				continue;
			}
			float[] c = corner(info);
			canvas.drawBitmap(info.delButton, c[0] - info.delButton.getWidth() / 2f,
					c[1] - info.delButton.getHeight() / 2f, paint);
		}
	}

	private boolean onDelButton(TouchBitmapInfo info, float x, float y) {
		float[] c = corner(info);
		// The hit radius is 0.75 of the cross width, larger than the drawn radius of one half;
		// e.g. a 48 px cross accepts touches within 36 px of the corner.
		return Math.hypot(x - c[0], y - c[1]) <= info.delButton.getWidth() * 0.75f;
	}

	private boolean onSticker(TouchBitmapInfo info, float x, float y) {
		Matrix inverse = new Matrix();
		float[] point = { x, y };
		// A matrix scaled to 0 has no inverse, and such a sticker is never hit.
		if (!info.matrix.invert(inverse)) {
			return false;
		}
		// Maps the touch back into the bitmap's own pixels, so the bounds test holds for turned or
		// zoomed stickers.
		inverse.mapPoints(point);
		return point[0] >= 0 && point[1] >= 0 && point[0] <= info.mBitmap.getWidth()
				&& point[1] <= info.mBitmap.getHeight();
	}

	/** Brings the sticker under the point to the top; false if there is none. */
	private boolean pick(float x, float y) {
		// Checks the topmost sticker first, so the sticker on top wins where stickers overlap.
		for (int i = infos.size() - 1; i >= 0; i--) {
			TouchBitmapInfo info = infos.get(i);
			// Records on each sticker tested whether the press hit its cross. A cross counts as
			// part of its sticker even where it sticks out past the bitmap.
			info.imgCancelstate = onDelButton(info, x, y);
			if (info.imgCancelstate || onSticker(info, x, y)) {
				infos.remove(i);
				infos.add(info);
				return true;
			}
		}
		return false;
	}

	private static float spacing(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}

	private static float rotation(MotionEvent e) {
		return (float) Math.toDegrees(Math.atan2(e.getY(0) - e.getY(1), e.getX(0) - e.getX(1)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (!pick(event.getX(), event.getY())) {
				// Returning false on empty space lets the touch go to views behind, and this view
				// then gets no more events from that gesture.
				return false;
			}
			TouchBitmapInfo info = infos.get(infos.size() - 1);
			// A press on the cross neither drags nor zooms.
			info.mode = info.imgCancelstate ? NONE : DRAG;
			info.x_down = event.getX();
			info.y_down = event.getY();
			// The drag deltas below are measured from this press point and saved matrix.
			info.savedMatrix.set(info.matrix);
			invalidate();
			return true;
		}
		if (infos.isEmpty()) {
			return false;
		}
		TouchBitmapInfo info = infos.get(infos.size() - 1);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a zoom, and a press that began on the cross never
			// zooms.
			if (event.getPointerCount() == 2 && !info.imgCancelstate) {
				info.mode = ZOOM;
				info.oldDist = spacing(event);
				info.oldRotation = rotation(event);
				// Zooming and turning pivot about the midpoint between the two fingers at this
				// moment.
				info.mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				info.savedMatrix.set(info.matrix);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (info.mode == DRAG) {
				info.matrix1.set(info.savedMatrix);
				// The offset from the press is applied to the saved matrix; e.g. a press at
				// 100,100 that moves to 130,90 shifts the sticker by 30,-10.
				info.matrix1.postTranslate(event.getX() - info.x_down, event.getY() - info.y_down);
				info.matrix.set(info.matrix1);
				invalidate();
			} else if (info.mode == ZOOM && event.getPointerCount() >= 2 && info.oldDist > 0) {
				// e.g. fingers 100 px apart at the start and 150 px now give a scale of 1.5; the
				// sticker turns by the same angle as the line between the fingers.
				float scale = spacing(event) / info.oldDist;
				info.matrix1.set(info.savedMatrix);
				info.matrix1.postScale(scale, scale, info.mid.x, info.mid.y);
				info.matrix1.postRotate(rotation(event) - info.oldRotation, info.mid.x, info.mid.y);
				info.matrix.set(info.matrix1);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the zoom, and the finger left down does not go back
			// to dragging.
			info.mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			info.mode = NONE;
			// Delete fires only if the release is still on the cross.
			if (info.imgCancelstate && onDelButton(info, event.getX(), event.getY())
					&& info.listener != null) {
				info.imgCancelstate = false;
				info.listener.onClickDel();
			}
			// Cleared either way so the next gesture starts fresh.
			info.imgCancelstate = false;
			break;
		}
		return true;
	}
}
