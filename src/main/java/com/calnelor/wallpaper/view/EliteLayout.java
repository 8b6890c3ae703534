/*
 * Builds and fills the "elite" page block: the constructor inflates the elite_item layout, looks
 * up its containers, image views and count labels, and sizes the image views in pixels from the
 * device's screen size. Callers then use setLayoutLoadingBg and setInitAllViewAttribute to show
 * placeholders and zero counts, and the set*ImageBg and set*Count methods to put in real bitmaps,
 * item positions (as view tags), click listeners and counts. Every image view sends its touches
 * through one GestureDetector to onFling, where a rightward swipe leaves for BootActivity. Because
 * EliteImageView.setLayoutParams keeps any positive width, the widths set here also become the
 * size its rotated frame is drawn at.
 */
package com.calnelor.wallpaper.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.BaseActivity;
import com.calnelor.wallpaper.activity.BootActivity;
import com.calnelor.wallpaper.activity.MainActivity;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.entities.DeviceInfo;
import com.calnelor.wallpaper.utils.CutAndCacheBitmapUtil;
import com.calnelor.wallpaper.utils.DeviceInfoUtil;
import com.calnelor.wallpaper.utils.DisplayUtil;
import com.calnelor.wallpaper.utils.SpecialDevice;

public class EliteLayout implements View.OnTouchListener, GestureDetector.OnGestureListener {

	private View view;
	
	public LinearLayout layout_1_1;
	public LinearLayout layout_1_2;
	public LinearLayout layout_2_1;
	public LinearLayout layout_2_2;
	public LinearLayout layout_2_3;
	
	public TextView fav_first_count;
	public TextView dl_first_count;
	public TextView fav_oneRow_01_count;
	public TextView dl_oneRow_01_count;
	public TextView fav_oneRow_02_count;
	public TextView dl_oneRow_02_count;
	public TextView fav_twoRow_01_count;
	public TextView dl_twoRow_01_count;
	public TextView fav_twoRow_02_count;
	public TextView dl_twoRow_02_count;
	public TextView fav_twoRow_03_count;
	public TextView dl_twoRow_03_count;

	public ImageView elite_first_iv;
	public EliteImageView oneRow_01, oneRow_02, oneRow_02_front;
	public EliteImageView twoRow_01, twoRow_02, twoRow_03, twoRow_03_front;
	/**
	 * One placeholder bitmap, decoded once per instance and shared by every square view in
	 * setLayoutLoadingBg.
	 */
	Bitmap bmQuadrate = null;
	private GestureDetector detector;
	private Context context;
	private CutAndCacheBitmapUtil cutBitmapUtil;
	private DeviceInfo device;
	/**
	 * Pixel sizes from DeviceInfo; every image width below is derived from screenWidth.
	 */
	public int screenWidth;
	public int screenHeight;
	public int oneRowImgWidth;
	public int twoRowImgWidth;
	public int firstImgWidth;
	public int firstImgHeight;

	public EliteLayout(Context context) {

		this.context = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		bmQuadrate = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.loading_quadrate);
		view = mInflater.inflate(R.layout.elite_item, null);
		
		device = DeviceInfoUtil.getDeviceInfo(context);
		screenWidth = device.getScreenWidth();
		screenHeight = device.getScreenHeight();

		// The ratio is compared with exact float equality, so only sizes such as 480x800 (0.6) or
		// 800x1280 (0.625) match; 1080x1920 is 0.5625 and reaches the second branch. Example:
		// 480x800 gives 480*3/5-43 = 245 and 480*2/5-45 = 147; 1080x1920 gives 648-22 = 626 and
		// 432-45 = 387. The integer division truncates before the subtraction.
		if((float)screenWidth / screenHeight ==  0.6f){
			oneRowImgWidth = (screenWidth * 3 / 5) -43 ;
			twoRowImgWidth = (screenWidth * 2/ 5) -45;
		} else if(screenWidth == 1080 && screenHeight == 1920){
			oneRowImgWidth = (screenWidth * 3 / 5) -22 ;
			twoRowImgWidth = (screenWidth * 2/ 5) -45;
		}else if((float)screenWidth / screenHeight ==  0.625f){
			oneRowImgWidth = (screenWidth * 3 / 5) -39 ;
			twoRowImgWidth = (screenWidth * 2/ 5) -45;
		}else{
			oneRowImgWidth = (screenWidth * 3 / 5) -43 ;
			twoRowImgWidth = (screenWidth * 2/ 5) -45;
		}
		
		// initView has to run before the setLayoutParams calls below, because it is what assigns
		// the view fields they use.
		initView();
		detector = new GestureDetector(this);
		
		firstImgWidth = screenWidth;
		// Converts the screen width to dip with DisplayUtil, takes 390/640 of it, and converts the
		// result back to pixels for the height.
		firstImgHeight = DisplayUtil.dipToPx(context, (float) (DisplayUtil.pxToDip(context, firstImgWidth) * 390.0 / 640.0));
		LinearLayout.LayoutParams paramsFirst = new LinearLayout.LayoutParams(firstImgWidth,firstImgHeight);
		elite_first_iv.setLayoutParams(paramsFirst);
		
		// oneRow_01 stays square, oneRowImgWidth on each side. EliteImageView takes that width as
		// the side of its frame.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(oneRowImgWidth,oneRowImgWidth);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		oneRow_01.setLayoutParams(params);
		RelativeLayout.LayoutParams paramsOneRow_02 = new RelativeLayout.LayoutParams(oneRowImgWidth,oneRowImgWidth);
		paramsOneRow_02.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		oneRow_02.setLayoutParams(paramsOneRow_02);
		oneRow_02.setBackgroundResource(android.R.color.transparent); 
		
		// A square of side s turned by 15° has a bounding box of s(sin15°+cos15°) ≈ 1.2247s.
		// Dividing by that factor lets the square fit in oneRowImgWidth. Example: 245 / 1.2247 ≈
		// 200.04, truncated to 200.
		int oneRowRotate15Width = (int) (oneRowImgWidth / (Math.sin(Math.PI * 15 / 180) + Math.cos(Math.PI * 15 / 180)));
		RelativeLayout.LayoutParams paramsOneRow_02_front = new RelativeLayout.LayoutParams(oneRowRotate15Width,oneRowRotate15Width);
		paramsOneRow_02_front.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		oneRow_02_front.setLayoutParams(paramsOneRow_02_front);
		
		LinearLayout.LayoutParams twoParams = new LinearLayout.LayoutParams(twoRowImgWidth,twoRowImgWidth);
		twoParams.gravity = Gravity.CENTER_HORIZONTAL;
		twoRow_01.setLayoutParams(twoParams);
		// twoRow_01 and twoRow_02 share one LayoutParams object, so a later change to either one's
		// params also changes the other's.
		twoRow_02.setLayoutParams(twoParams);
		
		// The same fit for 10°: sin10°+cos10° ≈ 1.1585, so a twoRowImgWidth of 147 gives 126.
		int twoRow_03Rotate10Width = (int) (twoRowImgWidth / (Math.sin(Math.PI * 10 / 180) + Math.cos(Math.PI * 10 / 180)));
		RelativeLayout.LayoutParams twoRow_03_Params = new RelativeLayout.LayoutParams(twoRow_03Rotate10Width,twoRow_03Rotate10Width);
		twoRow_03_Params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		twoRow_03.setLayoutParams(twoRow_03_Params);
		
		// 旋转之后的增加了后背景图
		RelativeLayout.LayoutParams twoRow_03_front_Params = new RelativeLayout.LayoutParams(twoRowImgWidth,twoRowImgWidth);
		twoRow_03_front_Params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// The full-width view in this pair is the one setTwoRow_03_front_ImageBg rotates by 10°,
		// while twoRow_03 is the smaller square sized above. The same split holds in row one,
		// where oneRow_02 is full width and is rotated.
		twoRow_03_front.setLayoutParams(twoRow_03_front_Params);
		twoRow_03_front.setBackgroundResource(android.R.color.transparent); 
		
	}

	
	/**
	 * Only makes the five containers visible; it does not touch the image views inside them.
	 */
	public void setAllViewVisible(){
		layout_1_1.setVisibility(View.VISIBLE);
		layout_1_2.setVisibility(View.VISIBLE);
		layout_2_1.setVisibility(View.VISIBLE);
		layout_2_2.setVisibility(View.VISIBLE);
		layout_2_3.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 设置所有view的加载中背景
	 * 
	 * @param type
	 *            0,第一行单独的item 1,其余所有的
	 */
	public void setLayoutLoadingBg(int type) {
		// Type 0 resets only the first image, and any other value resets all the rest. Click
		// listeners are set to null so a tap on a placeholder runs no old listener. The two
		// rotated views take setRotateBitmap, which redraws at once, and they keep whatever angle
		// was set before.
		if (type == 0) {
			elite_first_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.loading_elite_first_bg));
			elite_first_iv.setOnClickListener(null);
		} else {
			oneRow_01.setImageBitmap(bmQuadrate);
			oneRow_01.setOnClickListener(null);
			
			oneRow_02.setRotateBitmap(bmQuadrate);
			oneRow_02.setOnClickListener(null);
			//旋转15°后面的图
			oneRow_02_front.setImageBitmap(bmQuadrate);
			oneRow_02_front.setOnClickListener(null);
			
			twoRow_01.setImageBitmap(bmQuadrate);
			twoRow_01.setOnClickListener(null);
			twoRow_02.setImageBitmap(bmQuadrate);
			twoRow_02.setOnClickListener(null);
			
			twoRow_03.setImageBitmap(bmQuadrate);
			twoRow_03.setOnClickListener(null);
			//旋转10°后面的图
			twoRow_03_front.setRotateBitmap(bmQuadrate);
			twoRow_03_front.setOnClickListener(null);
		}
	}

	/**
	 * 设置所有view里面的attribute 
	 * 
	 * @param type
	 *            0,第一行单独的item 1,其余所有的
	 */
	public void setInitAllViewAttribute(int type) {
		// As in setLayoutLoadingBg, 0 selects the first item and any other value selects all the
		// others.
		if (type == 0) {
			fav_first_count.setText("0");
			dl_first_count.setText("0");
		} else {
			fav_oneRow_01_count.setText("0");
			dl_oneRow_01_count.setText("0");

			fav_oneRow_02_count.setText("0");
			dl_oneRow_02_count.setText("0");

			fav_twoRow_01_count.setText("0");
			dl_twoRow_01_count.setText("0");

			fav_twoRow_02_count.setText("0");
			dl_twoRow_02_count.setText("0");

			fav_twoRow_03_count.setText("0");
			dl_twoRow_03_count.setText("0");
		}
	}

	/**
	 * The fav and download labels reuse the same ids in every row. Each one is therefore looked up
	 * inside its own row container, because a lookup from the root view would find the first row's
	 * labels each time.
	 */
	void initView() {
		// 各个layout
		layout_1_1 = (LinearLayout) view.findViewById(R.id.layout_1_1);
		layout_1_2 = (LinearLayout) view.findViewById(R.id.layout_1_2);
		layout_2_1 = (LinearLayout) view.findViewById(R.id.layout_2_1);
		layout_2_2 = (LinearLayout) view.findViewById(R.id.layout_2_2);
		layout_2_3 = (LinearLayout) view.findViewById(R.id.layout_2_3);

		// 所有的imageview
		elite_first_iv = (ImageView) view.findViewById(R.id.elite_first_iv);
		oneRow_01 = (EliteImageView) view.findViewById(R.id.one_row_01_iv);
		//旋转15°前面的图
		oneRow_02 = (EliteImageView) view.findViewById(R.id.one_row_02_iv);
		//旋转15°后面的图
		oneRow_02_front = (EliteImageView) view.findViewById(R.id.one_row_02_front_iv);
		
		twoRow_01 = (EliteImageView) view.findViewById(R.id.two_row_01_iv);
		twoRow_02 = (EliteImageView) view.findViewById(R.id.two_row_02_iv);
		//旋转10°前面的图
		twoRow_03 = (EliteImageView) view.findViewById(R.id.two_row_03_iv);
		//旋转10°后面的图
		twoRow_03_front = (EliteImageView) view.findViewById(R.id.two_row_03_front_iv);
		
		// 各个view的touch事件
		elite_first_iv.setOnTouchListener(this);
		oneRow_01.setOnTouchListener(this);
		oneRow_02.setOnTouchListener(this);
		oneRow_02_front.setOnTouchListener(this);
		twoRow_01.setOnTouchListener(this);
		twoRow_02.setOnTouchListener(this);
		twoRow_03.setOnTouchListener(this);
		twoRow_03_front.setOnTouchListener(this);

		// 第一行单独的部分
		LinearLayout firstLayout = (LinearLayout) view.findViewById(R.id.elite_first_layout);
		view.findViewById(R.id.elite_item_first_row).setBackgroundColor(context.getResources().getColor(R.color.main_listitem_txtbg));
		
		// 第一行单独的收藏和下载
		// fav
		fav_first_count = (TextView) firstLayout.findViewById(R.id.elite_fav_count);
		// download
		dl_first_count = (TextView) firstLayout.findViewById(R.id.elite_download_count);

		// 剩余部分
		LinearLayout oneRow_01_Layout = (LinearLayout) view.findViewById(R.id.one_row_01_layout);
		fav_oneRow_01_count = (TextView) oneRow_01_Layout.findViewById(R.id.elite_fav_count);
		dl_oneRow_01_count = (TextView) oneRow_01_Layout.findViewById(R.id.elite_download_count);

		LinearLayout oneRow_02_Layout = (LinearLayout) view.findViewById(R.id.one_row_02_layout);
		fav_oneRow_02_count = (TextView) oneRow_02_Layout.findViewById(R.id.elite_fav_count);
		dl_oneRow_02_count = (TextView) oneRow_02_Layout.findViewById(R.id.elite_download_count);

		LinearLayout twoRow_01_Layout = (LinearLayout) view.findViewById(R.id.two_row_01_layout);
		fav_twoRow_01_count = (TextView) twoRow_01_Layout.findViewById(R.id.elite_fav_count);
		dl_twoRow_01_count = (TextView) twoRow_01_Layout.findViewById(R.id.elite_download_count);

		LinearLayout twoRow_02_Layout = (LinearLayout) view.findViewById(R.id.two_row_02_layout);
		fav_twoRow_02_count = (TextView) twoRow_02_Layout.findViewById(R.id.elite_fav_count);
		dl_twoRow_02_count = (TextView) twoRow_02_Layout.findViewById(R.id.elite_download_count);

		LinearLayout twoRow_03_Layout = (LinearLayout) view.findViewById(R.id.two_row_03_layout);
		fav_twoRow_03_count = (TextView) twoRow_03_Layout.findViewById(R.id.elite_fav_count);
		dl_twoRow_03_count = (TextView) twoRow_03_Layout.findViewById(R.id.elite_download_count);

	}

	/**
	 * The root was inflated with a null parent, so the caller must add it to a view hierarchy.
	 */
	public View getView() {
		return view;
	}

	/**
	 * Each count setter shows its two strings unchanged, with no formatting or null check.
	 */
	public void setFirstCount(String fav_str, String dl) {
		fav_first_count.setText(fav_str);
		dl_first_count.setText(dl);
	}

	public void setOneRow_01_Count(String fav_str, String dl) {
		fav_oneRow_01_count.setText(fav_str);
		dl_oneRow_01_count.setText(dl);
	}

	public void setOneRow_02_Count(String fav_str, String dl) {
		fav_oneRow_02_count.setText(fav_str);
		dl_oneRow_02_count.setText(dl);
	}

	public void setTwoRow_01_Count(String fav_str, String dl) {
		fav_twoRow_01_count.setText(fav_str);
		dl_twoRow_01_count.setText(dl);
	}

	public void setTwoRow_02_Count(String fav_str, String dl) {
		fav_twoRow_02_count.setText(fav_str);
		dl_twoRow_02_count.setText(dl);
	}

	public void setTwoRow_03_Count(String fav_str, String dl) {
		fav_twoRow_03_count.setText(fav_str);
		dl_twoRow_03_count.setText(dl);
	}

	/**
	 * A null bitmap is ignored, so the previous image, tag and listener stay. The position is
	 * stored as an Integer tag so one shared listener can tell the items apart.
	 */
	public void setFirstImageBg(Bitmap bitmap, View.OnClickListener mOnClickListener, int position) {
		if (bitmap != null) {
			elite_first_iv.setImageBitmap(bitmap);
			elite_first_iv.setTag(Integer.valueOf(position));
			elite_first_iv.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * No null check here. EliteImageView.setImageBitmap stores null, and its drawBitmap then
	 * paints nothing.
	 */
	public void setOneRow_01_ImageBg(Bitmap bitmap, View.OnClickListener mOnClickListener, int position) {
		oneRow_01.setImageBitmap(bitmap);
		oneRow_01.setTag(Integer.valueOf(position));
		oneRow_01.setOnClickListener(mOnClickListener);
	}

	/**
	 * The angle is set to -15 before setRotateBitmap, because setRotateBitmap invalidates and the
	 * redraw uses the angle that is current at that moment.
	 */
	public void setOneRow_02_ImageBg(Bitmap bitmap, View.OnClickListener mOnClickListener, int position) {
		if (bitmap != null) {
			oneRow_02.setRotateAngle(-15);
			oneRow_02.setRotateBitmap(bitmap);
			oneRow_02.setTag(Integer.valueOf(position));
			oneRow_02.setOnClickListener(mOnClickListener);
		}
	}
	
	public void setOneRow_02_front_ImageBg(Bitmap bitmap, View.OnClickListener mOnClickListener, int position) {
		oneRow_02_front.setImageBitmap(bitmap);
		oneRow_02_front.setTag(Integer.valueOf(position));
		oneRow_02_front.setOnClickListener(mOnClickListener);
	}

	public void setTwoRow_01_ImageBg(Bitmap bitmap, View.OnClickListener mOnClickListener, int position) {
		twoRow_01.setImageBitmap(bitmap);
		twoRow_01.setTag(Integer.valueOf(position));
		twoRow_01.setOnClickListener(mOnClickListener);
	}

	public void setTwoRow_02_ImageBg(Bitmap bitmap, View.OnClickListener mOnClickListener, int position) {
		twoRow_02.setImageBitmap(bitmap);
		twoRow_02.setTag(Integer.valueOf(position));
		twoRow_02.setOnClickListener(mOnClickListener);
	}
	
	public void setTwoRow_03_ImageBg(Bitmap bitmap, View.OnClickListener mOnClickListener, int position) {
		twoRow_03.setImageBitmap(bitmap);
		twoRow_03.setTag(Integer.valueOf(position));
		twoRow_03.setOnClickListener(mOnClickListener);
	}

	/**
	 * Like setOneRow_02_ImageBg, but turns by +10°. The other rotated view turns by -15°.
	 */
	public void setTwoRow_03_front_ImageBg(Bitmap bitmap, View.OnClickListener mOnClickListener, int position) {
		if (bitmap != null) {
			twoRow_03_front.setRotateAngle(10);
			twoRow_03_front.setRotateBitmap(bitmap);
			twoRow_03_front.setTag(Integer.valueOf(position));
			twoRow_03_front.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * Returns whatever the detector reports, so the return value depends on onDown for a down
	 * event and on onFling when a fling ends.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * Returning false leaves the down event unconsumed, so the touched view's own click handling
	 * still receives it.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * The difference is positive when the finger moved left. A start at x=300 and an end at x=180
	 * gives 120 > 50, which is consumed but does nothing. A start at 100 and an end at 250 gives
	 * -150 < -100 and goes back to BootActivity. Values from -100 to 50 are not consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean isNowGo = false;
		float eIntervalX = e1.getX() - e2.getX();
		
		if(eIntervalX > 50){ //向左滑动
			isNowGo = true;
			
		} else if(eIntervalX < -100){
			Intent mIntent = new Intent(context, BootActivity.class);
			context.startActivity(mIntent);
			// The casts mean the context passed to the constructor must be a MainActivity,
			// otherwise this branch throws ClassCastException. The transition animation is skipped
			// for devices listed in SpecialDevice.
			if(!SpecialDevice.specialDevices.contains(MyApplication.deviceName)){
				((Activity)context).overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
			((BaseActivity)context).exitCurrentActivity((MainActivity)context);
			MainActivity.goBackBoot();
			
			isNowGo = true;
		}
		
		return isNowGo;
	}

	/**
	 * The remaining gesture callbacks do nothing or return false, so only flings act.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
