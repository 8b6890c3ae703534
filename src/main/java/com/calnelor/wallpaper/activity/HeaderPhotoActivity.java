/*
 * Lets the user take a photo with the in-app camera or pick and crop a stored image, lay it under
 * a frame page chosen from a ViewPager, then save or share the combined picture. The mode lives in
 * currentType, and changeType shows either the camera preview with its footer or the edit image
 * with its footer; each change of currentType is followed by a call to changeType. An image
 * reaches edit mode through the preview's takePicture callback, the crop result in
 * onActivityResult, or a "path" intent extra. Save and share snapshot the current pager page and
 * merge it with currentBitmap; shares keep the written file in the path field so the Sina and QQ
 * login callbacks can resume.
 */
package com.calnelor.wallpaper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.share.OnShareListener;
import com.calnelor.share.ShareManager;
import com.calnelor.share.TencentOpenUtil;
import com.calnelor.share.WeixinUtil;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.adapter.HeaderPhotoViewPagerAdapter;
import com.calnelor.wallpaper.adapter.WStatePagerAdapter;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.imagecrop.CropImage;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.FileUtil;
import com.calnelor.wallpaper.utils.NetworkUtil;
import com.calnelor.wallpaper.utils.SDCardUtil;
import com.calnelor.wallpaper.utils.SwitchKeeperUtil;
import com.calnelor.wallpaper.utils.TextTypeface;
import com.calnelor.wallpaper.utils.ToastUtil;
import com.calnelor.wallpaper.utils.Tracer;
import com.calnelor.wallpaper.view.CameraPreview;
import com.calnelor.wallpaper.view.TabPageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles the clicks of its buttons and arrows itself through onClick, and receives Tencent login
 * events so that a QQ share can continue once login finishes.
 */
public class HeaderPhotoActivity extends Activity implements View.OnClickListener,
		TencentOpenUtil.TencentCallBack {
	private ImageView take_photo;
	private ImageView edit_imageView;
	private TextView showTitle;
	private View title_bottom_line;
	private Button edit_save;
	private Button edit_cancel;
	private Button edit_pengyou;
	private Button edit_weixin;
	private Button edit_sina_weibo;
	private Button edit_tenxun_weibo;
	private Button camera_back;
	private Button wallparper_library;
	private Button local_picture;
	private Button tools_choice;
	private RelativeLayout camera_setting_layout;
	private ImageView left_arrow;
	private ImageView right_arrow;
	/**
	 * The mode shown right now; initData overwrites this default with the intent's mode before
	 * changeType first runs.
	 */
	private int currentType = TYPE_CAMERA;
	/*
	 * 菜单状态
	 */
	public static final int TYPE_CAMERA = 1, TYPE_EDIT = 2;
	private WStatePagerAdapter pagerAdapter;
	private ViewPager viewpager;
	private TabPageIndicator viewpage_tabs;
	private LinearLayout footer_camera;
	private LinearLayout footer_edit;
	/*
	 * 上个页面传过来的值
	 */
	public static final String COMING_TYPE = "coming_type";
	public static final String SUCAI_COMING = "sucai_coming";
	public static final String SUCAI_INDEX = "index";
	/**
	 * The mode the activity was started in, set once in initData. It decides whether the camera
	 * views are wired at all and whether cancel and back return to the camera or finish.
	 */
	private int initType;
	private Context mContext;
	/**
	 * A picked image is copied to TEMP_PHOTO_FILE_NAME in this directory before cropping, so each
	 * new pick overwrites the previous copy.
	 */
	public static final String TEMP_PHOTO_FILE_DIR = MyDirectory.TEMP_DIR;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Codes 1 and 2 and SuCaiKuActivity.REQUEST_CODE_SUCAIKU, used for the material library, share
	 * one switch in onActivityResult, so they must stay distinct.
	 */
	private static final int PICK_FROM_FILE = 1;
	public static final int REQUEST_CODE_CROP_IMAGE = 2;
	/*
	 * 编辑状态bitmap
	 */
	private Bitmap currentBitmap;
	/**
	 * Sent as a string to the pager adapter, the wallpaper library and the material library.
	 */
	private int categoryId = 9;
	/**
	 * Used as the SwitchKeeperUtil key that decides whether the material-library tab appears, and
	 * sent to SuCaiKuActivity.
	 */
	private String playId = "3";
	private Tracer tracer;
	/**
	 * Read once in onCreate; fitWindowType and fitWindowLine derive the height-to-width ratio from
	 * them.
	 */
	private int screenWidth, screenHeight;
	private LayoutInflater inflater;

	/*
	 * camera
	 */
	private CameraPreview camera_preview;
	private ImageView light_switch;
	private ImageView switch_mode;
	/**
	 * The last image written for sharing. loginSuccess and tencentLoginEvent read it after a
	 * login, so a share case must set it before starting a login.
	 */
	private String path;
	/**
	 * The file decoded by changeType when edit mode is entered without a bitmap already in hand;
	 * it may be null when the intent has no "path" extra.
	 */
	private String editPath = "";
	/*
	 * 分享
	 */
	private ShareManager mShareManager;
	/**
	 * Only loginSuccess acts. After a Sina login it opens ShareActivity with the image kept in the
	 * path field.
	 */
	OnShareListener shareListener = new OnShareListener() {

		@Override
		public void shareSuccess(int type) {

		}

		@Override
		public void shareError(int type) {

		}

		@Override
		public void logoutSuccess(int type) {

		}

		@Override
		public void logoutError(int type) {

		}

		@Override
		public void loginSuccess(int type) {

			Intent mIntent = new Intent(mContext, ShareActivity.class);
			mIntent.putExtra("type", ShareManager.SINA_TYPE);
			mIntent.putExtra("fromAct", HeaderPhotoActivity.this.getClass().getSimpleName());
			mIntent.putExtra("imgPath", path);
			mContext.startActivity(mIntent);
		}

		@Override
		public void loginError(int type) {

		}
	};

	/**
	 * What values mHandler handles: isHide hides both arrows and firstLoadCamera opens the camera.
	 * hide() is the method that posts isHide.
	 */
	final int isHide = 1;
	final int firstLoadCamera = 2;
	/**
	 * Lets onResume tell the first resume, which opens the camera on a worker thread, from later
	 * ones.
	 */
	private boolean isFirst = true;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch the arrow views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case isHide:
				left_arrow.setVisibility(View.GONE);
				right_arrow.setVisibility(View.GONE);
				break;
			case firstLoadCamera:
				camera_preview.setCamera();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform rejects the
		// feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.header_photo_layout);
		mContext = this;
		tracer = new Tracer(mContext);
		/*
		 * 获取屏幕分辨率
		 */
		DisplayMetrics mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		screenHeight = mMetrics.heightPixels;
		// initData must run before initUI, which reads initType to decide whether to wire the
		// camera views; changeType must run after initUI because it uses those views.
		initData();
		initUI();
		changeType();
		/*
		 * 分享
		 */
		mShareManager = new ShareManager(mContext, this);
		/*
		 * 初始化分享
		 */
		mShareManager.setListener(this, ShareManager.SINA_TYPE, shareListener);
		// The temp directory is made only when external storage is mounted; the pick-from-file
		// copy writes into it.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File mFileTempDir = new File(TEMP_PHOTO_FILE_DIR);
			if (!mFileTempDir.exists()) {
				mFileTempDir.mkdirs();
			}
		}
	}

	/*
	 * 跳转到这个页面执行的方法
	 * 
	 * @得到传递过来的参数，在执行一些修改或方法
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// A missing extra counts as camera mode.
		int temp = intent.getIntExtra(COMING_TYPE, TYPE_CAMERA);
		// Only a change of mode is applied. An intent carrying the current mode, including a
		// missing extra that defaults to camera, leaves editPath unchanged. Camera mode needs the
		// camera views, which are wired only when the activity started in camera mode.
		if (temp != currentType && (temp != TYPE_CAMERA || camera_preview != null)) {
			currentType = temp;
			editPath = intent.getStringExtra("path");
			changeType();
		}
	}

	private void initData() {

		Intent intent = getIntent();
		// A missing extra means camera mode, so the camera views get wired.
		initType = intent.getIntExtra(COMING_TYPE, TYPE_CAMERA);
		currentType = initType;
		editPath = intent.getStringExtra("path");
	}

	private void initUI() {

		left_arrow = (ImageView) findViewById(R.id.left_arrow);
		right_arrow = (ImageView) findViewById(R.id.right_arrow);
		showTitle = (TextView) findViewById(R.id.showTitle);
		title_bottom_line = findViewById(R.id.title_bottom_line);
		light_switch = (ImageView) findViewById(R.id.light_switch);
		light_switch.setOnClickListener(this);
		switch_mode = (ImageView) findViewById(R.id.switch_mode);
		switch_mode.setOnClickListener(this);
		edit_cancel = (Button) findViewById(R.id.edit_cancel);
		edit_cancel.setOnClickListener(this);
		edit_save = (Button) findViewById(R.id.edit_save);
		edit_save.setOnClickListener(this);
		camera_back = (Button) findViewById(R.id.camera_back);
		wallparper_library = (Button) findViewById(R.id.wallparper_library);
		local_picture = (Button) findViewById(R.id.local_picture);
		tools_choice = (Button) findViewById(R.id.tools_choice);
		edit_pengyou = (Button) findViewById(R.id.edit_pengyou);
		edit_weixin = (Button) findViewById(R.id.edit_weixin);
		edit_sina_weibo = (Button) findViewById(R.id.edit_sina_weibo);
		edit_tenxun_weibo = (Button) findViewById(R.id.edit_tenxun_weibo);
		left_arrow.setOnClickListener(this);
		right_arrow.setOnClickListener(this);
		edit_pengyou.setOnClickListener(this);
		edit_weixin.setOnClickListener(this);
		edit_sina_weibo.setOnClickListener(this);
		edit_tenxun_weibo.setOnClickListener(this);
		camera_back.setOnClickListener(this);
		wallparper_library.setOnClickListener(this);
		local_picture.setOnClickListener(this);
		tools_choice.setOnClickListener(this);
		Typeface heitiFace = TextTypeface.getTypeface(mContext, 1);
		camera_back.setTypeface(heitiFace);
		wallparper_library.setTypeface(heitiFace);
		local_picture.setTypeface(heitiFace);
		tools_choice.setTypeface(heitiFace);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpage_tabs = (TabPageIndicator) findViewById(R.id.viewpage_tabs);
		// A stored switch of 0 hides the material-library tab; any other value shows it.
		if (SwitchKeeperUtil.getSwitch(mContext, String.valueOf(playId)) == 0) {
			viewpage_tabs.setHasSucaiku(false);
		} else {
			viewpage_tabs.setHasSucaiku(true);
		}
		setViewPagerAdapter();
		edit_imageView = (ImageView) findViewById(R.id.edit_imageView);
		viewpage_tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// The arrows show in which directions more pages exist. With three pages, position
				// 0 shows only the right arrow, position 2 only the left, and position 1 both;
				// hide(2000) then schedules both to disappear. With a single page the first branch
				// wins, so the right arrow shows.
				if (position == 0) {
					left_arrow.setVisibility(View.GONE);
					right_arrow.setVisibility(View.VISIBLE);
				} else if (pagerAdapter != null
						&& position == pagerAdapter.getCount() - 1) {
					right_arrow.setVisibility(View.GONE);
					left_arrow.setVisibility(View.VISIBLE);
				} else {
					left_arrow.setVisibility(View.VISIBLE);
					right_arrow.setVisibility(View.VISIBLE);
				}
				hide(2000);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// Any scroll hides the tab strip, which tools_choice or a page tap can bring back.
				if (viewpage_tabs.getVisibility() == View.VISIBLE) {
					viewpage_tabs.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewpage_tabs
				.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {

					@Override
					public void onTabReselected(int position) {

					}

					@Override
					public void onSucaikuClick() {

						Intent sucaiintent = new Intent();
						sucaiintent.setClass(mContext, SuCaiKuActivity.class);
						sucaiintent.putExtra("palyid", playId);
						sucaiintent.putExtra("categoryId",
								String.valueOf(categoryId));
						// The result comes back to onActivityResult, which rebuilds the pager
						// adapter so the pages reflect the material library.
						startActivityForResult(sucaiintent, SuCaiKuActivity.REQUEST_CODE_SUCAIKU);
					}
				});
		camera_setting_layout = (RelativeLayout) findViewById(R.id.camera_setting_layout);
		tools_choice.setText("大头贴");
		footer_edit = (LinearLayout) findViewById(R.id.footer_edit);
		footer_camera = (LinearLayout) findViewById(R.id.footer_camera);
		// Only a camera start wires take_photo and camera_preview; in other starts camera_preview
		// stays null, and onNewIntent refuses to switch to camera mode.
		if (initType == TYPE_CAMERA) {
			take_photo = (ImageView) findViewById(R.id.take_photo);
			take_photo.setOnClickListener(this);
			camera_preview = (CameraPreview) findViewById(R.id.camera_preview);
			camera_preview
					.setTakePictureListener(new CameraPreview.TakePictureListener() {

						@Override
						public void takePicture(Bitmap bitmap) {

							// take_photo is made clickable again whether or not a bitmap arrived,
							// undoing the disable done when the shot was requested.
							take_photo.setClickable(true);
							if (bitmap != null) {
								currentBitmap = bitmap;
								// The captured bitmap becomes the edit image, and the camera is
								// stopped only after the views have switched to edit mode.
								currentType = TYPE_EDIT;
								changeType();
								if (camera_preview != null) {
									camera_preview.stopCamera();
								}
							}
						}
					});
		}
	}

	/**
	 * Builds a new adapter on each call, including after a return from the material library. It
	 * resets to page 0 with the left arrow hidden, makes a page tap toggle the tab strip, and
	 * schedules the arrows to hide.
	 */
	private void setViewPagerAdapter() {

		pagerAdapter = new HeaderPhotoViewPagerAdapter(HeaderPhotoActivity.this,
				String.valueOf(categoryId));
		viewpager.setAdapter(pagerAdapter);
		viewpage_tabs.setViewPager(viewpager);
		viewpage_tabs.requestLayout();
		viewpage_tabs.notifyDataSetChanged();
		// An empty adapter is never asked to select page 0.
		if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
			viewpage_tabs.setCurrentItem(0);
		}
		left_arrow.setVisibility(View.GONE);
		right_arrow.setVisibility(View.VISIBLE);
		pagerAdapter.setOnViewPagerOnClickListener(
				new WStatePagerAdapter.OnViewPagerOnClickListener() {

					@Override
					public void onViewPagerClickListener(int position,
							View inflateView) {

						if (viewpage_tabs.getVisibility() == View.VISIBLE) {
							viewpage_tabs.setVisibility(View.GONE);
						} else if (viewpage_tabs.getVisibility() != View.VISIBLE) {
							viewpage_tabs.setVisibility(View.VISIBLE);
						}
					}
				});
		hide(2000);
	}

	/**
	 * Applies currentType to the views. Camera mode calls camera_preview without a null check, so
	 * it needs a camera start. Edit mode prefers a bitmap already held from the camera or a crop,
	 * otherwise it decodes editPath, and if that fails it shows the R.drawable.test placeholder.
	 */
	private void changeType() {

		if (currentType == TYPE_CAMERA) {
			camera_setting_layout.setVisibility(View.VISIBLE);
			camera_preview.setVisibility(View.VISIBLE);
			footer_camera.setVisibility(View.VISIBLE);
			footer_edit.setVisibility(View.GONE);
			edit_imageView.setVisibility(View.GONE);
			showTitle.setVisibility(View.GONE);
			// When isSupportFrontCamera() is false, the switch button is removed and the flash
			// toggle is pinned to the parent's right edge in its place.
			if (!camera_preview.isSupportFrontCamera()) {
				switch_mode.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) light_switch
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
		} else if (currentType == TYPE_EDIT) {
			edit_imageView.setVisibility(View.VISIBLE);
			showTitle.setVisibility(View.VISIBLE);
			footer_edit.setVisibility(View.VISIBLE);
			footer_camera.setVisibility(View.GONE);
			camera_setting_layout.setVisibility(View.GONE);
			if (currentBitmap != null) {
				edit_imageView.setImageBitmap(currentBitmap);
			} else {
				System.out.println("editpath==" + editPath);
				currentBitmap = BitmapFactory.decodeFile(editPath);
				if (currentBitmap != null) {
					edit_imageView.setImageBitmap(currentBitmap);
				} else {
					edit_imageView.setImageResource(R.drawable.test);
				}
			}
			// Runs after showTitle was made visible above, so on short screens it hides the title
			// again.
			fitWindowType();
		}
		// Runs in both modes, so the title line follows the screen ratio even in camera mode.
		fitWindowLine();
	}

	/**
	 * The title and its line show only when the height-to-width ratio is above 1.63. For 1920x1080
	 * the ratio is about 1.78 and both show; for 1280x800 it is 1.6 and both hide.
	 */
	private void fitWindowType() {

		float mAspectRatio = (float) screenHeight / screenWidth;
		if (mAspectRatio > 1.63) {
			showTitle.setVisibility(View.VISIBLE);
			title_bottom_line.setVisibility(View.VISIBLE);
		} else {
			title_bottom_line.setVisibility(View.GONE);
			showTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the same 1.63 threshold as fitWindowType but touches only the title line, leaving the
	 * title hidden in camera mode.
	 */
	private void fitWindowLine() {

		float mAspectRatio = (float) screenHeight / screenWidth;
		if (mAspectRatio > 1.63) {
			title_bottom_line.setVisibility(View.VISIBLE);
		} else {
			title_bottom_line.setVisibility(View.GONE);
		}
	}

	/**
	 * The first resume opens the camera on a worker thread, skipped if the activity is already
	 * finishing or the camera already stopped by onPause; exceptions from it are only printed. Later resumes reopen it on the UI thread.
	 * Both paths run only in camera mode.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		// The application-wide visibility flag and the analytics session follow the resume and
		// pause of this screen.
		MyApplication.appVisible = true;
		MobclickAgent.onResume(this);
		if (isFirst) {
			isFirst = false;
			if (currentType == TYPE_CAMERA && camera_preview != null) {
				Thread startPreviewThread = new Thread(
						new Runnable() {

							@Override
							public void run() {

								try {
									if (!isFinishing()) {
										camera_preview.setCameraUnlessStopped();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				startPreviewThread.start();
			}
		} else {
			// Later resumes reopen the camera that onPause stopped.
			if (currentType == TYPE_CAMERA && camera_preview != null) {
				camera_preview.setCamera();
			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		MyApplication.appVisible = false;
		MobclickAgent.onPause(this);
		// The camera is stopped on every pause, whatever the mode; stopping an already stopped
		// preview is left to CameraPreview.
		if (camera_preview != null) {
			camera_preview.stopCamera();
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.left_arrow:
			int position = viewpager.getCurrentItem();
			// Paging is bounded: the left arrow does nothing on page 0 and the right arrow does
			// nothing on the last page.
			if (pagerAdapter != null && position != 0) {
				viewpager.setCurrentItem(position - 1);
			}
			break;
		case R.id.right_arrow:
			int position1 = viewpager.getCurrentItem();
			if (pagerAdapter != null && position1 != pagerAdapter.getCount()
					- 1) {
				viewpager.setCurrentItem(position1 + 1);
			}
			break;
		case R.id.camera_back:
			finish();
			break;
		case R.id.wallparper_library:
			if (SDCardUtil.sdCardExists()) {
				Intent intent = new Intent(
						mContext, GroupWallpaperActivity.class);
				intent.putExtra(GroupWallpaperActivity.INTENT_GROUP_ID,
						String.valueOf(
						categoryId));
				intent.putExtra(GroupWallpaperActivity.INTENT_TYPE, "3");
				mContext.startActivity(intent);
			} else {
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
			}
			break;
		case R.id.take_photo:
			if (SDCardUtil.sdCardExists()) {
				// The shutter stays disabled until the takePicture callback runs, which blocks a
				// second shot while one is pending.
				camera_preview.takePhoto();
				take_photo.setClickable(false);
			} else {
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
			}
			break;
		case R.id.local_picture:
			if (SDCardUtil.sdCardExists()) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(
						Intent.createChooser(intent, "选择文件"), PICK_FROM_FILE);
			} else {
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
			}
			break;
		case R.id.tools_choice:
			if (viewpage_tabs.getVisibility() == View.VISIBLE) {
				viewpage_tabs.setVisibility(View.GONE);
			} else {
				viewpage_tabs.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.edit_cancel:
			// Cancel goes back to the camera only when the activity started in camera mode and is
			// now editing; otherwise it finishes.
			if (initType == TYPE_CAMERA && currentType != TYPE_CAMERA) {
				returnCamera();
			} else {
				finish();
			}
			break;
		case R.id.edit_save:
			System.out.println("save");
			tracer.trace("1602022");
			if (SDCardUtil.sdCardExists()) {
				// The save runs synchronously on the UI thread, and the button is enabled again
				// afterwards whatever the outcome.
				edit_save.setClickable(false);
				// The snapshot of the visible frame page is merged with currentBitmap. A missing
				// snapshot or a failed merge ends the save without any message.
				Bitmap bitmap = getCurrentEdgeBitmap();
				if (bitmap != null) {
					Bitmap newBitmap = BitmapUtil.createBitmapEdge(
							currentBitmap, bitmap, false, true);
					if (newBitmap != null) {
						// The save keeps its file path in a local variable, so it leaves the path
						// field that the share login callbacks read untouched.
						String path = BitmapUtil.saveImageToMediaStore(
								mContext, newBitmap, true, null);
						if (!TextUtils.isEmpty(path)) {
							ToastUtil.ToastShort(mContext, "保存成功");
						}
					}
				}
				edit_save.setClickable(true);
			} else {
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
			}
			break;
		case R.id.edit_pengyou:
			// Each share case checks the network first and returns before tracing when offline.
			if (!NetworkUtil.isConnected(mContext)) {
				String msg = getResources().getString(
						R.string.POOR_NETWORK_STATUS);
				ToastUtil.ToastShort(mContext, msg);
				return;
			}
			tracer.trace("1602022");
			Bitmap pengyou = getCurrentEdgeBitmap();
			if (pengyou != null) {
				// In this case WeChat is checked only after a page snapshot exists, so with no
				// snapshot no message appears.
				if (!WeixinUtil.isWeiXinInstalled(mContext)) {
					Toast.makeText(mContext,
							mContext.getString(R.string.share_no_weixin_client),
							Toast.LENGTH_SHORT).show();
					return;
				}
				Bitmap newBitmap = BitmapUtil.createBitmapEdge(currentBitmap,
						pengyou, false, true);
				if (newBitmap != null) {
					// The share cases assign the path field, not a local, so later callbacks can
					// read it.
					path = BitmapUtil.saveImageToMediaStore(mContext, newBitmap, true, MyDirectory.TEMP_DIR);
					if (!TextUtils.isEmpty(path)) {
						mShareManager.share(mContext, ShareManager.WEIXIN_TYPE_SHARE_TO_GROUP, path, " ");
						tracer.trace("1602036", "4");
					}
				}
			}
			break;
		case R.id.edit_weixin:
			if (!NetworkUtil.isConnected(mContext)) {
				String msg = getResources().getString(
						R.string.POOR_NETWORK_STATUS);
				ToastUtil.ToastShort(mContext, msg);
				return;
			}
			tracer.trace("1602022");
			// Unlike the friends-circle case, WeChat is checked before any snapshot or file is
			// made.
			if (!WeixinUtil.isWeiXinInstalled(mContext)) {
				Toast.makeText(mContext,
						mContext.getString(R.string.share_no_weixin_client),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Bitmap weixin = getCurrentEdgeBitmap();
			if (weixin != null) {
				Bitmap newBitmap = BitmapUtil.createBitmapEdge(currentBitmap,
						weixin, false, true);
				if (newBitmap != null) {
					path = BitmapUtil.saveImageToMediaStore(mContext, newBitmap, true, MyDirectory.TEMP_DIR);
					if (!TextUtils.isEmpty(path)) {
						mShareManager.share(mContext, ShareManager.WEIXIN_TYPE_SHARE_TO_FRIEND, path, " ");
						tracer.trace("1602037", "4");
					}
				}
			}
			break;
		case R.id.edit_sina_weibo:
			if (!NetworkUtil.isConnected(mContext)) {
				String msg = getResources().getString(
						R.string.POOR_NETWORK_STATUS);
				ToastUtil.ToastShort(mContext, msg);
				return;
			}
			tracer.trace("1602022");
			Bitmap sina_weibo = getCurrentEdgeBitmap();
			if (sina_weibo != null) {
				Bitmap newBitmap = BitmapUtil.createBitmapEdge(currentBitmap,
						sina_weibo, false, true);
				if (newBitmap != null) {
					path = BitmapUtil.saveImageToMediaStore(mContext, newBitmap, true, MyDirectory.TEMP_DIR);
					// The image is saved into the path field before the login check. Once login
					// completes, loginSuccess in shareListener opens ShareActivity with that same
					// field, so a failed save asks for no login.
					if (!TextUtils.isEmpty(path) && !mShareManager.getState(mContext, ShareManager.SINA_TYPE)) {
						mShareManager.login(mContext, ShareManager.SINA_TYPE);
						return;
					}
					if (!TextUtils.isEmpty(path)) {
						Intent mIntent = new Intent(mContext, ShareActivity.class);
						mIntent.putExtra("type", ShareManager.SINA_TYPE);
						mIntent.putExtra("imgPath", path);
						mIntent.putExtra("fromAct", getClass().getSimpleName());
						mContext.startActivity(mIntent);
					}
				}
			}
			break;
		case R.id.edit_tenxun_weibo:
			if (!NetworkUtil.isConnected(mContext)) {
				String msg = getResources().getString(
						R.string.POOR_NETWORK_STATUS);
				ToastUtil.ToastShort(mContext, msg);
				return;
			}
			tracer.trace("1602022");
			Bitmap tenxun_weibo = getCurrentEdgeBitmap();
			if (tenxun_weibo != null) {
				Bitmap newBitmap = BitmapUtil.createBitmapEdge(currentBitmap,
						tenxun_weibo, false, true);
				if (newBitmap != null) {
					// Mirrors the Sina case for QQ: the file is written first, and when not logged
					// in, tencentLoginEvent later opens ShareActivity with this same path.
					path = BitmapUtil.saveImageToMediaStore(mContext, newBitmap, true, MyDirectory.TEMP_DIR);
					if (!TextUtils.isEmpty(path)) {
						if (!mShareManager.getState(mContext, ShareManager.QQ_ZONE_TYPE)) {
							mShareManager.login(mContext, ShareManager.QQ_ZONE_TYPE);
							return;
						}
						if (!TextUtils.isEmpty(path)) {
							Intent mIntent = new Intent(mContext, ShareActivity.class);
							mIntent.putExtra("type", ShareManager.QQ_ZONE_TYPE);
							mIntent.putExtra("imgPath", path);
							mIntent.putExtra("fromAct", getClass().getSimpleName());
							mContext.startActivity(mIntent);
						}
					}
				}
			}
			break;
		case R.id.switch_mode:
			// switchFaceCamera returns the new facing. The flash button is made INVISIBLE rather
			// than GONE for the front camera, so it keeps its place in the layout.
			int result = camera_preview.switchFaceCamera();
			if (result == CameraInfo.CAMERA_FACING_FRONT) {
				light_switch.setVisibility(View.INVISIBLE);
			} else {
				light_switch.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.light_switch:
			// lightSetting returns the new flash state, and states 0, 2 and 1 each get their own
			// icon; any other value leaves the icon as it was.
			int light = camera_preview.lightSetting();
			if (light == 0) {
				light_switch.setImageResource(R.drawable.light_random);
			} else if (light == 2) {
				light_switch.setImageResource(R.drawable.light_on);
			} else if (light == 1) {
				light_switch.setImageResource(R.drawable.light_off);
			}
			break;
		}
	}

	/**
	 * Returns a drawing of the pager page being shown, or null. Pager children are matched by
	 * their Integer tag against the current item rather than by child index, and untagged children
	 * are skipped. If several children carry the current position, the last one wins.
	 */
	private Bitmap getCurrentEdgeBitmap() {

		Bitmap bitmap = null;
		if (viewpager != null) {
			int index = viewpager.getCurrentItem();
			for (int i = 0; i < viewpager.getChildCount(); i++) {
				View view = viewpager.getChildAt(i);
				if (view == null || view.getTag() == null) {
					continue;
				} else {
					int position = (Integer) view.getTag();
					if (index == position) {
						bitmap = BitmapUtil.getViewBitmap(view);
					}
				}
			}
		}
		return bitmap;
	}

	@Override
	public void onBackPressed() {

		// Back follows the same rule as the cancel button.
		if (initType == TYPE_CAMERA && currentType != TYPE_CAMERA) {
			returnCamera();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * changeType runs first so the preview is visible again before the camera reopens. The image
	 * view lets go of the bitmap before it is recycled, so it never draws a recycled bitmap, and
	 * the field is cleared so the next edit starts from a new image.
	 */
	private void returnCamera() {

		currentType = TYPE_CAMERA;
		changeType();
		if (camera_preview != null) {
			camera_preview.setCamera();
		}
		if (currentBitmap != null) {
			edit_imageView.setImageBitmap(null);
			System.out.println("recycle");
			currentBitmap.recycle();
			currentBitmap = null;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The edit bitmap is detached from its view before recycling, as in returnCamera.
		if (currentBitmap != null) {
			edit_imageView.setImageBitmap(null);
			currentBitmap.recycle();
			currentBitmap = null;
		}
		if (mHandler != null) {
			// Drops a pending isHide so the handler does not touch the arrows after destruction.
			mHandler.removeMessages(isHide);
		}
		if (camera_preview != null) {
			camera_preview.stopCamera();
			// The preview is nulled after stopping, which makes the null checks elsewhere skip it.
			camera_preview = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Every result first goes to the Tencent SDK, whatever the request code, so its login flow
		// can finish.
		mShareManager.getTencentOpenUtil().mTencent.onActivityResult(
				requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_FROM_FILE:
			// The picked content URI is copied into a real file because the crop screen takes a
			// file path.
			if (data != null && data.getData() != null) {
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				File mFileTemp = null;

				try {
					mFileTemp = new File(TEMP_PHOTO_FILE_DIR,
							TEMP_PHOTO_FILE_NAME);
					fileOutputStream = new FileOutputStream(mFileTemp);
					inputStream = getContentResolver().openInputStream(
							data.getData());
					FileUtil.copyStream(inputStream, fileOutputStream);
					// The streams are closed here and again in finally; a failure on the second
					// close is ignored.
					fileOutputStream.close();
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed copy skips the crop step, so a partial file is never cropped.
					mFileTemp = null;
				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
						}
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
				}
				if (mFileTemp != null && mFileTemp.exists()) {
					Intent intent = new Intent(this, CropImage.class);
					intent.putExtra("image-path", mFileTemp.getPath());
					intent.putExtra("scale", true);
					// The crop is asked to keep a 3:4 width-to-height ratio.
					intent.putExtra("aspectX", 3);
					intent.putExtra("aspectY", 4);
					startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
				}
			}
			break;
		case REQUEST_CODE_CROP_IMAGE:
			// A crop without result data, or without an "image-path" extra, leaves the mode
			// unchanged.
			if (data != null) {
				String path = data
						.getStringExtra("image-path");
				if (path != null) {
					// If the decode returns null, changeType falls back to decoding editPath and
					// then to the placeholder.
					currentBitmap = BitmapFactory.decodeFile(path);
					currentType = TYPE_EDIT;
					changeType();
					if (camera_preview != null) {
						camera_preview.stopCamera();
					}
				}
			}
			break;
		case SuCaiKuActivity.REQUEST_CODE_SUCAIKU:
			// The adapter is rebuilt whatever the result code.
			setViewPagerAdapter();
			break;
		}
	}

	/*
	 * 延迟消失
	 */
	public void hide(int timeout) {

		// A timeout of 0 posts nothing. Otherwise any pending isHide is removed first so that
		// repeated calls restart the delay: two page changes one second apart hide the arrows two
		// seconds after the second.
		Message msg = mHandler.obtainMessage(isHide);

		if (timeout != 0) {
			/* 将原有的消息清除 */
			mHandler.removeMessages(isHide);
			/* 重新发送消息 */
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A menu key press is consumed, so no options menu opens.
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void tencentLoginEvent(int code) {
		// Ignores code and opens ShareActivity for QQ with the image kept in the path field by the
		// QQ share case.
		Intent mIntent = new Intent(mContext, ShareActivity.class);
		mIntent.putExtra("type", ShareManager.QQ_ZONE_TYPE);
		mIntent.putExtra("fromAct", getClass().getSimpleName());
		mIntent.putExtra("imgPath", path);
		mContext.startActivity(mIntent);
	}

	@Override
	public void tencentLogoutEvent() {}

	@Override
	public void shareToTencentWeiboEvent(int code) {}

	@Override
	public void getUserInfoEvent(int code, String nickName) {}
}
