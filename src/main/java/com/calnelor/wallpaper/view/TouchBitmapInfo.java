/*
 * Holds one bitmap's touch state as plain package-private fields with defaults: the image, its
 * delete button, three matrices, gesture anchor points, bounds and flags, with no behaviour of its
 * own.
 */
package com.calnelor.wallpaper.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

public class TouchBitmapInfo
{
	int index;
	 float x_down = 0;  
	 float y_down = 0;  
	 float xLeft;
	 float xRight;
	 float yBottom;
	 float yTop;
	 PointF start = new PointF();  
	 PointF mid = new PointF();
	 float oldDist = 1f;
	 float oldRotation = 0;  
	 Bitmap mBitmap;
	 Bitmap delButton;
	 Matrix matrix = new Matrix();  
	 Matrix matrix1 = new Matrix();  
	 Matrix savedMatrix = new Matrix();
	 int mode = 0;
	 boolean matrixCheck = false;
	 boolean imgCancelstate = false;
	 /**
	  * Public unlike the other fields, and null until set.
	  */
	 public TouchImageView.BtnOnClickListener listener = null;

	
		
	
}
