package com.calnelor.wallpaper.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calnelor.share.ShareManager;
import com.calnelor.share.TencentOpenUtil;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.HomePageStruc;
import com.calnelor.wallpaper.getDateUtils.GetHomePageUtil;
import com.calnelor.wallpaper.getDateUtils.GetPhotoTextTask;
import com.calnelor.wallpaper.getDateUtils.GetSwitchTask;
import com.calnelor.wallpaper.utils.PushCallbackTracer;
import com.calnelor.wallpaper.utils.ShareDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 启动页：按boot.sort的顺序轮换缓存的启动图，每张显示boot.time里对应的秒数；点击或左滑进入首页
 */
public class BootActivity extends BaseActivity implements View.OnClickListener,
		TencentOpenUtil.TencentCallBack {

	/** 应用启动的时间 */
	public static long continuedTime = 0;
	/** 应用在后台的总时长 */
	public static long allHomeTime = 0;

	private ImageView bootImage;
	private ArrayList<String> sortList;
	private ArrayList<String> timeList;
	/** 当前显示的启动图序号，-1为还没有 */
	private int index = -1;
	private String currentPath;
	private Handler mHandler = new Handler();
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_boot);
		if (continuedTime == 0) {
			continuedTime = System.currentTimeMillis();
		}
		if (getIntent().getBooleanExtra("fromPush", false)) {
			new PushCallbackTracer(this).tracePush(getIntent().getStringExtra("push_id"));
		}
		bootImage = (ImageView) findViewById(R.id.boot_image);
		findViewById(R.id.boot_share).setOnClickListener(this);
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				enterMain();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 向左滑动
				if (e1 != null && e1.getX() - e2.getX() > 50) {
					enterMain();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.boot_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		showBootPics();

		GetHomePageUtil homePageUtil = GetHomePageUtil.getInstance(getApplicationContext());
		homePageUtil.setOnGetDataListener(new GetHomePageUtil.OnGetHomePageListener() {
			@Override
			public void onGetDataSuccess() {
				// 第一次启动没有缓存时，显示刚下载的启动图
				if (index < 0 && !isFinishing()) {
					showBootPics();
				}
			}

			@Override
			public void onGetDataError() {
			}
		});
		homePageUtil.getNewDate();
		new GetSwitchTask(this).execute();
		new GetPhotoTextTask(this).execute();
	}

	private void showBootPics() {
		sortList = GetHomePageUtil.readListFromFile(MyDirectory.BOOT_PIC + "boot.sort");
		timeList = GetHomePageUtil.readListFromFile(MyDirectory.BOOT_PIC + "boot.time");
		if (sortList != null && timeList != null) {
			mHandler.removeCallbacks(showNext);
			showNext.run();
		}
	}

	/** 显示下一张已下载的启动图，到时间后再换下一张 */
	private Runnable showNext = new Runnable() {
		@Override
		public void run() {
			for (int i = 1; i <= sortList.size(); i++) {
				int next = (index + i) % sortList.size();
				String path = MyDirectory.BOOT_PIC + sortList.get(next) + ".jpg";
				if (new File(path).exists()) {
					index = next;
					currentPath = path;
					bootImage.setImageBitmap(BitmapFactory.decodeFile(path));
					long seconds = 3;
					try {
						seconds = Long.parseLong(timeList.get(next).trim());
					} catch (Exception e) {
					}
					mHandler.postDelayed(showNext, Math.max(seconds, 1) * 1000);
					return;
				}
			}
		}
	};

	private void enterMain() {
		startActivity(new Intent(this, MainActivity.class));
		exitCurrentActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.boot_share) {
			String content = null;
			if (index >= 0) {
				HomePageStruc struc = GetHomePageUtil.readAdStrucFromFile(MyDirectory.BOOT_PIC
						+ sortList.get(index) + ".out");
				if (struc != null) {
					content = struc.getDescription();
				}
			}
			new ShareDialog().showDialog(this, currentPath, content,
					BootActivity.class.getSimpleName(), this);
		}
	}

	@Override
	public void tencentLoginEvent(int code) {
		Intent mIntent = new Intent(this, ShareActivity.class);
		mIntent.putExtra("type", ShareManager.QQ_ZONE_TYPE);
		mIntent.putExtra("fromAct", BootActivity.class.getSimpleName());
		mIntent.putExtra("imgPath", currentPath);
		startActivity(mIntent);
	}

	@Override
	public void getUserInfoEvent(int code, String nickName) {
	}

	@Override
	public void tencentLogoutEvent() {
	}

	@Override
	public void shareToTencentWeiboEvent(int code) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(showNext);
	}
}
