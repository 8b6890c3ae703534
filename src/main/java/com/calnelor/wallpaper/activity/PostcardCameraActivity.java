/*
 * Full-screen camera that shows a live CameraPreview, takes a photo, lets the user keep or discard
 * it and returns the saved file's path to the caller. currentType selects camera or edit mode, and
 * changeType swaps the visible footer, settings bar and image view to match. The preview's picture
 * callback switches to edit mode and stops the camera. Cancel or back in edit mode calls
 * returnCamera, which restarts the camera and recycles the photo. Confirming saves the photo under
 * the temporary directory and finishes with RESULT_OK and the path in IMAGE_CAMERA_PATH.
 */
package com.calnelor.wallpaper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.SDCardUtil;
import com.calnelor.wallpaper.utils.ToastUtil;
import com.calnelor.wallpaper.view.CameraPreview;

import java.io.File;

/**
 * 照相机Activity
 */
public class PostcardCameraActivity extends Activity implements
		View.OnClickListener {

	private Context mContext;
	private ImageView edit_imageView;
	private RelativeLayout camera_setting_layout;
	private LinearLayout footer_edit;
	private LinearLayout footer_camera;
	private ImageView camera_back;
	private ImageView light_switch;
	private ImageView switch_mode;
	private ImageView camera_ok;
	private ImageView camera_cancel;
	private ImageView take_photo;
	private CameraPreview camera_preview;
	/**
	 * The last captured photo, set only when switching to edit mode; it is recycled on returning
	 * to the camera or on destroy, after the image view is cleared.
	 */
	private Bitmap currentBitmap;

	/**
	 * TYPE_CAMERA (1) shows the live preview and its controls; TYPE_EDIT (2) shows the captured
	 * photo with confirm and cancel.
	 */
	private int currentType = TYPE_CAMERA;
	public final static int TYPE_CAMERA = 1;
	public final static int TYPE_EDIT = TYPE_CAMERA + 1;

	// 临时变量
	private int screenWidth;
	private int screenHeight;
	/**
	 * Marks the first onResume, which opens the camera on a separate thread instead of directly.
	 */
	private boolean isFirst = true;

	/**
	 * Result extra key under which the saved photo's path is returned.
	 */
	public static final String IMAGE_CAMERA_PATH = "image_path";
	public static final String SUCAI_COMING = "sucai_coming";
	public static final String SUCAI_INDEX = "index";

	// 存放临时拍过的照片目录
	public final static String TEMP_PHOTO_FILE_DIR = MyDirectory.TEMP_DIR;
	// 存放临时拍过的照片名字
	public final static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these calls come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		setContentView(R.layout.postcard_camera_layout);
		mContext = this;
		DisplayMetrics mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		screenHeight = mMetrics.heightPixels;
		// initUI must run before changeType, which uses the views it looks up.
		initData();
		initUI();
		changeType();

		// 创建临时拍摄的文件目录，做为缓存
		String mString = Environment.getExternalStorageState();
		// The temp directory is created only when external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(mString)) {
			File mFileTempDir = new File(TEMP_PHOTO_FILE_DIR);
			if (!mFileTempDir.exists()) {
				mFileTempDir.mkdirs();
			}
		}
	}

	/**
	 * 初始化变量
	 */
	private void initData() {
		currentType = TYPE_CAMERA;
	}

	/**
	 * 初始UI界面
	 */
	private void initUI() {
		light_switch = (ImageView) findViewById(R.id.light_switch);
		light_switch.setOnClickListener(this);
		
		switch_mode = (ImageView) findViewById(R.id.switch_mode);
		switch_mode.setOnClickListener(this);
		

		camera_cancel = (ImageView) findViewById(R.id.camera_cancel);
		camera_cancel.setOnClickListener(this);

		camera_ok = (ImageView) findViewById(R.id.camera_ok);
		camera_ok.setOnClickListener(this);

		camera_back = (ImageView) findViewById(R.id.camera_back);
		camera_back.setOnClickListener(this);

		edit_imageView = (ImageView) findViewById(R.id.edit_imageView);
		camera_setting_layout = (RelativeLayout) findViewById(R.id.camera_setting_layout);

		footer_edit = (LinearLayout) findViewById(R.id.footer_edit);
		footer_camera = (LinearLayout) findViewById(R.id.footer_camera);
		take_photo = (ImageView) findViewById(R.id.take_photo);
		take_photo.setOnClickListener(this);
		camera_preview = (CameraPreview) findViewById(R.id.camera_preview);
		camera_preview.setTakePictureListener(new CameraPreview.TakePictureListener() {

			@Override
			public void takePicture(Bitmap bitmap) {
				// The shutter is re-enabled on every callback; a null bitmap leaves the activity
				// in camera mode with nothing captured.
				take_photo.setClickable(true);
				if (bitmap != null) {
					currentBitmap = bitmap;
					currentType = TYPE_EDIT;
					changeType();
					// 停止预览
					if (camera_preview != null) {
						// The camera stays stopped while the photo is reviewed; returnCamera
						// starts it again.
						camera_preview.stopCamera();
					}
				}
			}
		});
	}

	/**
	 * 根据currentType状态切换 Camera/Edit 模式
	 */
	private void changeType() {
		if (currentType == TYPE_CAMERA) {
			camera_setting_layout.setVisibility(View.VISIBLE);
			camera_preview.setVisibility(View.VISIBLE);
			footer_camera.setVisibility(View.VISIBLE);
			footer_edit.setVisibility(View.GONE);
			edit_imageView.setVisibility(View.GONE);

			// Without a front camera the switch button is hidden and the light switch is anchored
			// to the parent's right edge in its place.
			if (!camera_preview.isSupportFrontCamera()) {
				// 如果不支持前置摄像头
				switch_mode.setVisibility(View.GONE);
				
				/* 调整光亮设置的右边界 */
				RelativeLayout.LayoutParams rl = 
						(RelativeLayout.LayoutParams) light_switch.getLayoutParams();
				rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}

		} else if (currentType == TYPE_EDIT) {
			edit_imageView.setVisibility(View.VISIBLE);
			footer_edit.setVisibility(View.VISIBLE);
			footer_camera.setVisibility(View.GONE);
			camera_setting_layout.setVisibility(View.GONE);
			if (currentBitmap != null) {
				edit_imageView.setImageBitmap(currentBitmap);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The first resume opens the camera on a background thread and skips it if the activity is
		// already finishing or if onPause has already stopped it. Later resumes open it on the UI
		// thread. onPause always stops it.
		if (isFirst) {
			isFirst = false;
			if (currentType == TYPE_CAMERA && camera_preview != null) {
				// Exceptions from opening the camera are printed and swallowed, so a failed open
				// leaves the screen running without a preview.
				Thread startPreviewThread = new Thread(new Runnable() {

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
			if (currentType == TYPE_CAMERA && camera_preview != null) {
				camera_preview.setCamera();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stopped on every pause in either mode; onResume reopens it only in camera mode.
		if (camera_preview != null) {
			camera_preview.stopCamera();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.camera_back:
			finish();
			break;
		case R.id.take_photo:
			// The shutter stays disabled until the picture callback re-enables it, so a second tap
			// cannot start another capture meanwhile; without a card nothing is captured.
			if (SDCardUtil.sdCardExists()) {
				camera_preview.takePhoto();
				take_photo.setClickable(false);
			} else {
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
			}
			break;
		case R.id.switch_mode:

			// switchFaceCamera returns the facing now in use; the light switch is hidden for the
			// front camera and shown for any other.
			int result = camera_preview.switchFaceCamera();
			if(result==CameraInfo.CAMERA_FACING_FRONT){
				//前置摄像头时隐藏灯光设置
				light_switch.setVisibility(View.INVISIBLE);
			}else{
				light_switch.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.light_switch:
			// lightSetting returns the new light mode as 0, 1 or 2, and the icon is picked to
			// match; any other value leaves the icon unchanged.
			int light = camera_preview.lightSetting();
			if(light == 0){
				//自动
				light_switch.setImageResource(R.drawable.light_random);
			} else if(light == 2){
				//开灯
				light_switch.setImageResource(R.drawable.light_on);
			} else if(light == 1){
				//关灯
				light_switch.setImageResource(R.drawable.light_off);
			}
			break;
		case R.id.camera_ok:
			// Nothing happens without a held photo; if saving yields an empty path the activity
			// stays open in edit mode. The empty Bundle adds no extras to the result.
			if (currentBitmap != null) {
				if (SDCardUtil.sdCardExists()) {
					String path = BitmapUtil.saveImageToMediaStore(mContext,
							currentBitmap, false, MyDirectory.TEMP_DIR);
					if (!TextUtils.isEmpty(path)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.putExtra(IMAGE_CAMERA_PATH, path);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					ToastUtil.ToastShort(mContext, R.string.no_storage_card);
				}
			}
			break;
		case R.id.camera_cancel:
			// Cancel closes the screen in camera mode but in edit mode only discards the photo;
			// onBackPressed follows the same rule.
			if (currentType == TYPE_CAMERA) {
				finish();
			} else {
				returnCamera();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (currentType == TYPE_CAMERA) {
			super.onBackPressed();
		} else {
			returnCamera();
		}
	}

	/**
	 * Switches the views back first and restarts the preview. It then detaches the bitmap from the
	 * image view before recycling it, so the view is not left holding a recycled bitmap.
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
		// Same bitmap cleanup as returnCamera; the preview is then stopped and its field nulled,
		// which the null checks in onPause, onResume and returnCamera allow for.
		if (currentBitmap != null) {
			edit_imageView.setImageBitmap(null);
			currentBitmap.recycle();
			currentBitmap = null;
		}
		if (camera_preview != null) {
			camera_preview.stopCamera();
			camera_preview = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed so it has no effect here.
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
