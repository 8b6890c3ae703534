package com.calnelor.wallpaper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnelor.wallpaper.R;

/**
 * 精选第二行第三个imageview 自定义边框
 * 精选页第一行第二个pager中间缩放带边框imageview
 */
@SuppressLint("DrawAllocation")
public class EliteImageView extends ImageView {
	
	Context context;
	NinePatchDrawable bg;
	private float rotateAngle = 0;
	public static int boundsDip = 6;
	private boolean visible = true; //边框是否显示
	private float w_h = 200; //imageview的宽高
	private Bitmap bmp = null;

	public EliteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		bg = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.bg_content2);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// Runs on every draw, before anything is painted.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}

		// Side of the square that still fits a w_h box once turned by rotateAngle, equal to w_h /
		// (sin a + cos a). With w_h 200 at 15°, gb_x is about 157.7, gb_y about 42.3 and the side
		// about 163.3. At 0° the side is 200.
		float gb_x = w_h / (float)(Math.tan((Math.abs(rotateAngle)* Math.PI) /180) + 1);
		float gb_y = w_h - gb_x;
		float gb_w_h = (float) Math.sqrt((gb_x * gb_x + gb_y * gb_y));
		
		// super.onDraw is never called, so only bmp is painted; until it is set, nothing is. The
		// angle is cut to whole degrees here.
		drawBitmap(canvas, (int)gb_w_h, getWidth(), getHeight(), bmp, (int)rotateAngle);
	}
	
	@Override
    public void setImageBitmap(Bitmap bm) {
    	super.setImageBitmap(bm);
    	// Kept because onDraw paints bmp, not the ImageView drawable.
    	bmp = bm;
	}
	
	
	
	/**
	 * 画边框 和 图片
	 * 
	 * @param canvas
	 * @param imagew	bitmap的大小
	 * @param vw		viewwidth
	 * @param vh		viewheight
	 * @param bitmap
	 * @param angle		angle旋转角度
	 */
	public void drawBitmap(Canvas canvas, int imagew,int vw, int vh,Bitmap bitmap,int angle){
		Paint paint = new Paint(); 
		paint.setAntiAlias(true);  
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); // 抗锯齿
		canvas.save();
		// Rotates about the view center; the restore at the end undoes this and the translate
		// below.
		canvas.rotate(angle, vw/2, vh/2);
		bg.setFilterBitmap(true);
		
		if(bg != null && bitmap != null){
			Rect padding = new Rect();
			bg.getPadding(padding);
			int w0 = bitmap.getWidth();
			int h0 = bitmap.getHeight();
			int subWidth = Math.min(w0, h0);
			int w1= imagew - padding.left - padding.right;
			int w2 = padding.left + padding.right + w1 ;
			// The frame width equals imagew, but its height uses the vertical padding, so the
			// frame is square only when both padding pairs have the same sum.
			int h2 = padding.top + padding.bottom + w1 ;
			
			int center_x = (vw - w2) / 2;
			int center_y = (vh - h2) / 2; 
			canvas.translate(center_x, center_y);
			
			bg.setBounds(0, 0, w2, h2);
			bg.draw(canvas);
			

			Rect src = new Rect();
			src.left = (int) (w0 > h0 ? (w0 - h0) / 2f : 0);
			src.top = (int) (w0 > h0 ? 0 : (h0 - w0) / 2f);
			src.right = src.left + subWidth;
			src.bottom = src.top + subWidth;
			// The centre square of the bitmap fills the w1 square inside the frame's padding; a
			// 400x300 bitmap at w1 150 gives its middle 300x300, scaled by 0.5.
			Rect dst = new Rect(padding.left, padding.top, padding.left + w1, padding.top + w1);
			
			canvas.drawBitmap(bitmap, src, dst, paint);
		}
		canvas.restore();
	}
	
	/**
	 * 设置旋转
	 * @param angle
	 */
	public void setRotateAngle(float angle){
		rotateAngle = angle;
	}
	
	/**
	 * 不要边
	 */
	public void setBoundsInVisible(){
		visible = false;
	}

	/**
	 * 设置旋转后的bitmap
	 * @param bitmap
	 */
	public void setRotateBitmap(Bitmap bitmap){
		// Only the field changes, not the ImageView drawable, so invalidate is what triggers the
		// redraw.
		bmp = bitmap;
		invalidate();
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// w_h follows only a width in pixels passed here; match-parent, wrap-content and a view
		// sized from XML alone keep 200.
		if (params.width > 0) {
			w_h = params.width;
		}
	}
	
	public boolean isRotateView(){
		return rotateAngle != 0.0f;
	}
}
