/*
 * Shows a full-screen camera preview or a picture to edit, and lets the user swipe through text
 * watermark pages laid over it before saving or sharing the merged image. The starting mode comes
 * from the COMING_TYPE extra. changeType swaps the camera layout and the edit layout whenever
 * currentType changes. A photo that is taken, cropped or loaded from file ends up in
 * currentBitmap. The ViewPager holds one watermark category at a time, picked from the tools bar,
 * and save merges currentBitmap with the rendered current page. The camera is wired only when the
 * activity starts in camera mode; onResume opens it, and onPause or entering edit mode stops it.
 */
package com.calnelor.wallpaper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.share.OnShareListener;
import com.calnelor.share.ShareManager;
import com.calnelor.share.WeixinUtil;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.adapter.FoodViewPagerAdapter;
import com.calnelor.wallpaper.adapter.MoodViewPagerAdapter;
import com.calnelor.wallpaper.adapter.PlaceViewPagerAdapter;
import com.calnelor.wallpaper.adapter.TextAdapter;
import com.calnelor.wallpaper.adapter.WStatePagerAdapter;
import com.calnelor.wallpaper.adapter.WeatherViewPagerAdapter;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.imagecrop.CropImage;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.FileUtil;
import com.calnelor.wallpaper.utils.SDCardUtil;
import com.calnelor.wallpaper.utils.SwitchKeeperUtil;
import com.calnelor.wallpaper.utils.TextTypeface;
import com.calnelor.wallpaper.utils.ToastUtil;
import com.calnelor.wallpaper.utils.Tracer;
import com.calnelor.wallpaper.view.CameraPreview;
import com.calnelor.wallpaper.view.Wordview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 功能说明： <br>
 * UI界面1: 拍照界面，并提供选取图片编辑 <br>
 * 
 * 用法说明： <br>
 * UI界面2：图片显示界面 UI界面3：给图片加文字修饰 <br>
 */
public class WaterMarkActivity extends Activity implements View.OnClickListener {
	/**
	 * These request codes are case labels in the single switch in onActivityResult, together with
	 * SuCaiKuActivity.REQUEST_CODE_SUCAIKU, so they must differ from one another.
	 */
	public static final int REQUEST_CODE_CROP_IMAGE = 2;
	/**
	 * These are the values of the COMING_TYPE extra, currentType and initType. A value that
	 * matches neither one makes changeType switch no layout.
	 */
	public static final int TYPE_CAMERA = 1;
	public static final int TYPE_EDIT = 2;
	public static final String COMING_TYPE = "coming_type";
	public static final String SUCAI_INDEX = "index";
	public static final String SUCAI_COMING = "sucai_coming";
	/**
	 * A picked image is copied here before cropping, and share passes this directory to save as
	 * the place for the merged image.
	 */
	public static final String TEMP_PHOTO_FILE_DIR = MyDirectory.TEMP_DIR;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	public int FROM_SUCAIKU = 0;
	private static final int PICK_FROM_FILE = 1;
	/**
	 * The category ids are passed as strings to the pager adapters, TextAdapter, SuCaiKuActivity
	 * and GroupWallpaperActivity. setViewPagerAdapter maps each id to its own adapter class.
	 */
	public static final int Category_MOOD = 5;
	public static final int Category_PLACE = 6;
	public static final int Category_WEATHER = 7;
	public static final int Category_FOOD = 8;
	private int sucaiIndex = -1;
	private LayoutInflater inflater;
	// 页面根View

	private RelativeLayout view_root;
	// 相机预览层
	private CameraPreview camera_preview;
	// 拍照
	private ImageView take_photo;
	private ImageView switch_mode, light_switch;
	// 从本地图片中选取
	private Button local_picture;
	// 打开图库
	private Button wallparper_library, tools_choice;
	// 拍照生成的图片 或者是 从本地图片中选取的图片
	private Bitmap currentBitmap;
	/**
	 * currentType is the mode shown now. initType is the mode the activity started in, and it
	 * decides whether cancel or back returns to the camera or finishes.
	 */
	private int currentType = TYPE_CAMERA;
	// topView
	private TextView showTitle;
	private View title_bottom_line;

	// footer tab
	private LinearLayout tools_layout, footer_edit, footer_camera;
	private Button camera_back;
	// 相机设置栏
	private RelativeLayout camera_setting_layout;
	// 编辑页面标题按钮
	private Button edit_cancel, edit_save;
	// 分享按钮
	private Button edit_pengyou, edit_weixin, edit_sina_weibo,
			edit_tenxun_weibo;
	private ViewPager viewpager;
	private ImageView edit_imageView, tool_sucaiku_imv, tool_xinqing_imv,
			tool_tianqi_imv, tool_didian_imv, tool_meishi_imv, left_arrow,
			right_arrow;
	// 分享时保存的图片路径
	private String path;

	private ShareManager mShareManager;
	private Context mContext;
	// 编辑心情时要用到的Adapter
	private WStatePagerAdapter pagerAdapter;
	// 素材库的按钮
	private RelativeLayout tool_sucaiku_layout;
	/********** 屏幕宽高 ***************/
	private int screenWidth;
	/**
	 * The screen size feeds the height-to-width ratio tests and the half-screen height of the text
	 * input popup.
	 */
	private int screenHeight;
	private int currentCategoryId = Category_MOOD;
	/**
	 * playId is the key read by SwitchKeeperUtil in setSucaikuSwitch, and it is sent to
	 * SuCaiKuActivity under the "palyid" extra.
	 */
	private String playId = "1";
	private int initType;
	/**
	 * showTextInput creates a new popup on each call and overwrites this field.
	 */
	PopupWindow subMenuPopWindow;
	private Tracer tracer;
	MyApplication application;

	/**
	 * The order matters. The window features come before the content view, initData sets initType
	 * before initUI reads it to decide whether to wire the camera, and changeType runs only after
	 * initUI has found the views it toggles.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android accepts requestWindowFeature only before setContentView adds content, so this
		// call must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.watermark_layout);
		DisplayMetrics mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		screenWidth = mMetrics.widthPixels;
		screenHeight = mMetrics.heightPixels;
		tracer = new Tracer(WaterMarkActivity.this);
		mContext = this;
		inflater = LayoutInflater.from(mContext);
		initData();
		initUI();
		changeType();
		application = (MyApplication) getApplication();
		if (application != null) {
			// The location client started here is stopped in onDestroy.
			application.mLocationClient.start();
		}

		// The same listener is registered for Sina and QQ Zone. Only its loginSuccess acts, by
		// opening the share screen.
		mShareManager = new ShareManager(mContext);
		mShareManager.setListener(mContext.getApplicationContext(),
				ShareManager.SINA_TYPE, shareListener);
		mShareManager.setListener(mContext.getApplicationContext(),
				ShareManager.QQ_ZONE_TYPE, shareListener);

	}

	/**
	 * Message code for hiding the arrows.
	 */
	final int isHide = 1;

	/**
	 * Any pending hide is removed first, so only the most recent request counts. For example, a
	 * swipe at 0 ms and another at 1500 ms hide the arrows at 3500 ms, not at 2000 ms. A timeout
	 * of 0 schedules nothing.
	 */
	public void hide(int timeout) {
		Message msg = mHandler.obtainMessage(isHide);
		if (timeout != 0) {
			mHandler.removeMessages(isHide);
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * The handler is created as a field initializer while the activity is built on the main
	 * thread, so handleMessage changes the arrow views on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case isHide:
				left_arrow.setVisibility(View.GONE);
				right_arrow.setVisibility(View.GONE);
				break;
			}
		}

	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int temp = intent.getIntExtra(COMING_TYPE, TYPE_CAMERA);
		// Only a change of mode is acted on. A new intent with the same mode, including one with a
		// new "path", is ignored, and so is camera mode when the activity did not start with the
		// camera wired.
		if (temp != currentType && (temp != TYPE_CAMERA || camera_preview != null)) {
			currentType = temp;
			// changeType decodes editPath only when currentBitmap is null, so a bitmap still held
			// from an earlier capture is shown instead of the new path.
			editPath = intent.getStringExtra("path");
			changeType();
		}
	}

	/**
	 * Without a COMING_TYPE extra the activity starts in camera mode. editPath may end up null
	 * when the intent carries no "path".
	 */
	private void initData() {
		Intent intent = getIntent();
		initType = intent.getIntExtra(COMING_TYPE, TYPE_CAMERA);
		editPath = intent.getStringExtra("path");
		currentType = initType;
	}

	private void initUI() {
		showTitle = (TextView) findViewById(R.id.showTitle);
		title_bottom_line = findViewById(R.id.title_bottom_line);
		light_switch = (ImageView) findViewById(R.id.light_switch);
		light_switch.setOnClickListener(this);
		switch_mode = (ImageView) findViewById(R.id.switch_mode);
		switch_mode.setOnClickListener(this);
		// title
		edit_cancel = (Button) findViewById(R.id.edit_cancel);
		edit_cancel.setOnClickListener(this);
		edit_save = (Button) findViewById(R.id.edit_save);
		edit_save.setOnClickListener(this);

		// camera footer
		camera_back = (Button) findViewById(R.id.camera_back);
		wallparper_library = (Button) findViewById(R.id.wallparper_library);
		local_picture = (Button) findViewById(R.id.local_picture);
		tools_choice = (Button) findViewById(R.id.tools_choice);
		camera_back.setOnClickListener(this);
		wallparper_library.setOnClickListener(this);
		local_picture.setOnClickListener(this);
		tools_choice.setOnClickListener(this);
		Typeface heitiFace = TextTypeface.getTypeface(mContext, 1);
		camera_back.setTypeface(heitiFace);
		wallparper_library.setTypeface(heitiFace);
		local_picture.setTypeface(heitiFace);
		tools_choice.setTypeface(heitiFace);
		// edit footer
		edit_pengyou = (Button) findViewById(R.id.edit_pengyou);
		edit_weixin = (Button) findViewById(R.id.edit_weixin);
		edit_sina_weibo = (Button) findViewById(R.id.edit_sina_weibo);
		edit_tenxun_weibo = (Button) findViewById(R.id.edit_tenxun_weibo);
		edit_pengyou.setOnClickListener(this);
		edit_weixin.setOnClickListener(this);
		edit_sina_weibo.setOnClickListener(this);
		edit_tenxun_weibo.setOnClickListener(this);
		tool_sucaiku_layout = (RelativeLayout) findViewById(R.id.tool_sucaiku_layout);
		setSucaikuSwitch();
		/*********************** Tools ************************/
		edit_imageView = (ImageView) findViewById(R.id.edit_imageView);
		tool_sucaiku_imv = (ImageView) findViewById(R.id.tool_sucaiku_imv);
		tool_xinqing_imv = (ImageView) findViewById(R.id.tool_xinqing_imv);
		tool_tianqi_imv = (ImageView) findViewById(R.id.tool_tianqi_imv);
		tool_didian_imv = (ImageView) findViewById(R.id.tool_didian_imv);
		tool_meishi_imv = (ImageView) findViewById(R.id.tool_meishi_imv);
		left_arrow = (ImageView) findViewById(R.id.left_arrow);
		right_arrow = (ImageView) findViewById(R.id.right_arrow);
		view_root = (RelativeLayout) findViewById(R.id.view_root);
		tool_sucaiku_imv.setOnClickListener(this);
		tool_xinqing_imv.setOnClickListener(this);
		tool_tianqi_imv.setOnClickListener(this);
		tool_didian_imv.setOnClickListener(this);
		tool_meishi_imv.setOnClickListener(this);
		left_arrow.setOnClickListener(this);
		right_arrow.setOnClickListener(this);
		camera_setting_layout = (RelativeLayout) findViewById(R.id.camera_setting_layout);

		tools_choice.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tool_xinqinh, 0, 0);

		tools_layout = (LinearLayout) findViewById(R.id.tools_layout);
		footer_edit = (LinearLayout) findViewById(R.id.footer_edit);
		footer_camera = (LinearLayout) findViewById(R.id.footer_camera);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// setViewPagerAdapter sets the arrow visibility, so it must run after left_arrow and
		// right_arrow are found. The "心情" label set next matches the default category,
		// Category_MOOD.
		setViewPagerAdapter();
		tools_choice.setText("心情");
		viewpager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.ToastShort(mContext, "click");
			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// The arrows follow the current item. The first page shows only the right arrow,
				// the last shows only the left, and any other page shows both. With 5 pages,
				// position 4 shows only the left arrow. Each swipe also closes the tools bar and
				// schedules the arrows to hide after 2 seconds.
				int position = viewpager.getCurrentItem();
				if (position == 0) {
					left_arrow.setVisibility(View.GONE);
					right_arrow.setVisibility(View.VISIBLE);
				} else if (pagerAdapter != null
						&& position == (pagerAdapter.getCount() - 1)) {
					right_arrow.setVisibility(View.GONE);
					left_arrow.setVisibility(View.VISIBLE);
				} else {
					left_arrow.setVisibility(View.VISIBLE);
					right_arrow.setVisibility(View.VISIBLE);
				}
				hide(2000);
				tools_layout.setVisibility(View.GONE);
			}

			@Override
			public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// camera_preview stays null unless the activity started in camera mode. Every later camera
		// call is guarded by that null check or by the rule that currentType only becomes
		// TYPE_CAMERA in that case.
		if (initType == TYPE_CAMERA) {
			take_photo = (ImageView) findViewById(R.id.take_photo);
			take_photo.setOnClickListener(this);
			camera_preview = (CameraPreview) findViewById(R.id.camera_preview);
			camera_preview
					.setTakePictureListener(new CameraPreview.TakePictureListener() {
						@Override
						public void takePicture(Bitmap bitmap) {
							// The shutter is disabled in onClick when a photo is requested, and it
							// is enabled again here even when no bitmap arrives. Only a non-null
							// bitmap moves the screen to edit mode, which also stops the camera.
							take_photo.setClickable(true);
							if (bitmap != null) {
								currentBitmap = bitmap;
								currentType = TYPE_EDIT;
								changeType();
							}
						}
					});

		}
	}

	/**
	 * The page's main text view, edit_textview, gets a half-screen popup with the category's
	 * suggestion list. Any other text view gets only the input field, at wrap-content height. The
	 * OK button and a list tap both write into the tapped text view and close the popup.
	 */
	private void showTextInput(final TextView textView) {
		View view = inflater.inflate(R.layout.watermark_text_input, null);
		subMenuPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				screenHeight / 2);
		subMenuPopWindow.setBackgroundDrawable(new BitmapDrawable());
		subMenuPopWindow.setFocusable(true);
		subMenuPopWindow.setOutsideTouchable(true);
		final EditText editText = (EditText) view
				.findViewById(R.id.text_input_editText);
		ListView text_listView = (ListView) view
				.findViewById(R.id.text_listView);
		final TextAdapter textAdapter = new TextAdapter(mContext, String.valueOf(currentCategoryId));
		text_listView.setAdapter(textAdapter);
		ImageView input_ok = (ImageView) view.findViewById(R.id.input_ok);
		// A view inflated with a null parent carries no layout params, so the fallback is built
		// here. Only its height is used, through setHeight; the width stays MATCH_PARENT from the
		// constructor.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 2);
		}
		if (textView.getId() == R.id.edit_textview) {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = screenHeight / 2;
			text_listView.setAdapter(textAdapter);
		} else {
			text_listView.setVisibility(View.GONE);
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		subMenuPopWindow.setHeight(params.height);
		input_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden through editText's window token before dismiss removes
				// the popup window that the token belongs to.
				closeInputMethodManager(editText);
				textView.setText(editText.getText().toString());
				if (subMenuPopWindow != null && subMenuPopWindow.isShowing()) {
					editText.setText("");
					subMenuPopWindow.dismiss();
				}
			}
		});
		text_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen suggestion goes into both the input field and the page's text view,
				// so the page updates without pressing OK.
				editText.setText(textAdapter.getItem(position));
				textView.setText(textAdapter.getItem(position));
				if (subMenuPopWindow != null && subMenuPopWindow.isShowing()) {
					editText.setText("");
					subMenuPopWindow.dismiss();
				}
			}
		});
		if (subMenuPopWindow != null && subMenuPopWindow.isShowing()) {
			subMenuPopWindow.dismiss();
			editText.setText("");
		} else if (subMenuPopWindow != null) {
			// The popup is anchored to the bottom of view_root. The input is prefilled with the
			// current text, and the cursor is moved to its end when that text is non-empty.
			subMenuPopWindow.showAtLocation(view_root, Gravity.BOTTOM, 0, 0);
			String text = textView.getText().toString();
			editText.setText(text);
			if (!TextUtils.isEmpty(text)) {
				editText.setSelection(text.length());
			}
		}
	}

	/**
	 * A null view does nothing. isActive() with no argument reports whether the input method is
	 * active for any view, and only then is a hide requested.
	 */
	private void closeInputMethodManager(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen) {
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private void setSucaikuSwitch() {
		// The material-library button is hidden only when the stored switch for playId reads 0;
		// any other value shows it.
		if (SwitchKeeperUtil.getSwitch(mContext,
				String.valueOf(playId)) == 0) {
			tool_sucaiku_layout.setVisibility(View.GONE);
		} else {
			tool_sucaiku_layout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 取当前页文字控件的bitmap
	 * 
	 */
	public Bitmap getCurrentTextBitmap() {
		Bitmap bitmap = null;
		if (viewpager != null && viewpager.getChildCount() > 0) {
			int currentIndex = viewpager.getCurrentItem();
			for (int i = 0; i < viewpager.getChildCount(); i++) {
				View view = viewpager.getChildAt(i);
				if (view != null) {
					// Each page view must carry its position as an Integer tag. The loop walks
					// only the page views the ViewPager currently keeps as children and takes the
					// one whose tag equals the current item.
					int position = (Integer) view.getTag();
					System.out.println("postion==" + position + " index=="
							+ currentIndex);
					if (currentIndex == position) {
						Wordview wordView = (Wordview) view
								.findViewById(R.id.wordView);
						wordView.buildDrawingCache(true);
						// The drawing cache of that page's Wordview is returned. The result stays
						// null when no child matches.
						bitmap = wordView.getDrawingCache(true);
						if (wordView.getDrawingCache(true) != null) {
							System.out.println("--------" + bitmap.getWidth()
									+ " ------" + bitmap.getHeight());
						}
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * The camera branch relies on camera_preview being non-null, which holds because TYPE_CAMERA
	 * is reached only when the activity started in camera mode. The edit branch picks its image in
	 * this order: currentBitmap, then the file at editPath, then a placeholder drawable.
	 * fitWindowLine runs in both modes.
	 */
	private void changeType() {
		if (currentType == TYPE_CAMERA) {
			camera_setting_layout.setVisibility(View.VISIBLE);
			camera_preview.setVisibility(View.VISIBLE);
			footer_camera.setVisibility(View.VISIBLE);
			footer_edit.setVisibility(View.GONE);
			edit_imageView.setVisibility(View.GONE);
			showTitle.setVisibility(View.GONE);
			// Without a front camera the switch button is removed, and the flash button is pinned
			// to the parent's right edge to take its place.
			if (!camera_preview.isSupportFrontCamera()) {
				switch_mode.setVisibility(View.GONE);
				((RelativeLayout.LayoutParams) light_switch.getLayoutParams())
						.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
		} else if (currentType == TYPE_EDIT) {
			edit_imageView.setVisibility(View.VISIBLE);
			showTitle.setVisibility(View.VISIBLE);
			footer_edit.setVisibility(View.VISIBLE);
			footer_camera.setVisibility(View.GONE);
			tools_layout.setVisibility(View.GONE);
			camera_setting_layout.setVisibility(View.GONE);
			if (currentBitmap != null) {
				edit_imageView.setImageBitmap(currentBitmap);
			} else {
				// decodeFile yields null when the file cannot be decoded, and that falls through
				// to the placeholder image.
				currentBitmap = BitmapFactory.decodeFile(editPath);
				if (currentBitmap != null) {
					edit_imageView.setImageBitmap(currentBitmap);
				} else {
					edit_imageView.setImageResource(R.drawable.test);
				}
			}

			if (camera_preview != null) {
				camera_preview.stopCamera();
			}
			// fitWindowType can override the showTitle visibility set just above, according to the
			// screen ratio.
			fitWindowType();
		}
		fitWindowLine();
	}

	private void fitWindowType() {
		// The title and its line show only on screens taller than 1.63 times their width. For
		// example, 1920/1080 ≈ 1.78 shows them, while 1280/800 = 1.6 hides them.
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
	 * This is the same 1.63 threshold as fitWindowType but touches only the title line, so the
	 * line matches the screen shape in camera mode too, where the title itself is already hidden.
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
	 * isFirst tells the resume right after onCreate apart from later resumes.
	 */
	private boolean isFirst = true;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The first resume opens the camera on a worker thread so the UI thread does not wait on
		// it. It is skipped if the activity is already closing or onPause has already stopped the
		// camera. Later resumes reopen the camera on the main thread after onPause stopped it.
		if (isFirst) {
			isFirst = false;
			if (currentType == TYPE_CAMERA && camera_preview != null) {
				Thread startPreviewThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (!WaterMarkActivity.this.isFinishing()) {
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
				// Later resumes open the camera on the main thread, which waits for the camera to
				// open.
				camera_preview.setCamera();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The camera is stopped on every pause, whatever the mode. onResume reopens it only while
		// currentType is TYPE_CAMERA.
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
			// Arrow taps are clamped to the pager's range. With 4 pages at position 3, the right
			// arrow does nothing, and at position 0 the left arrow does nothing.
			if (pagerAdapter != null && position != 0) {
				viewpager.setCurrentItem(position - 1);
			}
			break;
		case R.id.right_arrow:
			int postion = viewpager.getCurrentItem();
			if (pagerAdapter != null && postion != pagerAdapter.getCount() - 1) {
				viewpager.setCurrentItem(postion + 1);
			}
			break;
		case R.id.camera_back:
			finish();
			break;
		case R.id.wallparper_library:
			if (SDCardUtil.sdCardExists()) {
				Intent intent = new Intent(mContext,GroupWallpaperActivity.class);
				intent.putExtra(GroupWallpaperActivity.INTENT_GROUP_ID, String.valueOf(currentCategoryId));
				intent.putExtra(GroupWallpaperActivity.INTENT_TYPE, 2+"");
				mContext.startActivity(intent);
			} else {
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
			}
			break;
		case R.id.take_photo:
			if (SDCardUtil.sdCardExists()) {
				// The shutter stays unclickable until the TakePictureListener callback runs, so
				// taps in between cannot start a second capture.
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
				// The chosen image comes back in onActivityResult under PICK_FROM_FILE, where it
				// is copied and sent to cropping.
				startActivityForResult(Intent.createChooser(intent, "选择文件"),
						PICK_FROM_FILE);
			} else {
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
			}
			break;
		case R.id.tools_choice:
			if (tools_layout.getVisibility() == View.VISIBLE) {
				tools_layout.setVisibility(View.GONE);
			} else {
				tools_layout.setVisibility(View.VISIBLE);
			}
			break;
 

		case R.id.edit_cancel:
			// Cancel follows the same rule as back: it returns to the camera when the activity
			// started there and is now editing, and finishes otherwise.
			if (initType == TYPE_CAMERA && currentType != TYPE_CAMERA) {
				returnCamera();
			} else {
				finish();
			}
			break;
		case R.id.edit_save:
			System.out.println("save");
			if (SDCardUtil.sdCardExists()) {
				edit_save.setClickable(false);
				// save runs on the UI thread and returns null on failure, so the success toast
				// appears only when a path came back.
				String path = save("");
				if (!TextUtils.isEmpty(path)) {
					ToastUtil.ToastShort(mContext, "保存成功");
				}
				edit_save.setClickable(true);
			} else {
				ToastUtil.ToastShort(mContext, R.string.no_storage_card);
			}
			break;
		case R.id.edit_pengyou:
			// The WeChat check comes before share, so nothing is saved when the client is missing.
			// The return leaves onClick at once.
			if (!WeixinUtil.isWeiXinInstalled(mContext)) {
				Toast.makeText(mContext,
						mContext.getString(R.string.share_no_weixin_client),
						Toast.LENGTH_SHORT).show();
				return;
			}
			share(R.id.edit_pengyou);

			break;
		case R.id.edit_weixin:
			if (!WeixinUtil.isWeiXinInstalled(mContext)) {
				Toast.makeText(mContext,
						mContext.getString(R.string.share_no_weixin_client),
						Toast.LENGTH_SHORT).show();
				return;
			}
			share(R.id.edit_weixin);
			break;
		case R.id.edit_sina_weibo:
			share(R.id.edit_sina_weibo);
			break;
		case R.id.edit_tenxun_weibo:
			share(R.id.edit_tenxun_weibo);
			break;
		case R.id.switch_mode:
			// switchFaceCamera returns the new facing. The flash button is made INVISIBLE, not
			// GONE, for the front camera, so it keeps its place in the layout.
			int result = camera_preview.switchFaceCamera();
			if (result==CameraInfo.CAMERA_FACING_FRONT) {
				light_switch.setVisibility(View.INVISIBLE);
			}else {
				light_switch.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.light_switch:
			// 闪光灯模式：0 关闭，2 常亮，1 自动
			int light = camera_preview.lightSetting();
			// The returned mode only picks the icon. A value other than 0, 1 or 2 leaves the icon
			// unchanged.
			if (light == 0) {
				light_switch.setImageResource(R.drawable.light_random);
			} else if (light == 2) {
				light_switch.setImageResource(R.drawable.light_on);
			} else if (light == 1) {
				light_switch.setImageResource(R.drawable.light_off);
			}
			break;
		case R.id.tool_sucaiku_imv:
			FROM_SUCAIKU = 0;
			Intent sucaiintent = new Intent();
			sucaiintent.setClass(mContext, SuCaiKuActivity.class);
			sucaiintent.putExtra("palyid", playId);
			sucaiintent.putExtra("categoryId", String.valueOf(currentCategoryId));
			
			// 3：素材库返回
			startActivityForResult(sucaiintent, SuCaiKuActivity.REQUEST_CODE_SUCAIKU);
			tools_layout.setVisibility(View.GONE);
			break;
		case R.id.tool_xinqing_imv:
			FROM_SUCAIKU = 0;
			tools_choice.setText("心情");
			tools_choice.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tool_xinqinh, 0, 0);
			// The pager is rebuilt only when the category actually changes, so tapping the current
			// category keeps the page the user is on. The same holds for the other three category
			// buttons.
			if (currentCategoryId != Category_MOOD) {
				currentCategoryId = Category_MOOD;
				setViewPagerAdapter();
			}
			tools_layout.setVisibility(View.GONE);
			break;
		case R.id.tool_tianqi_imv:
			FROM_SUCAIKU = 0;
			tools_choice.setText("天气");
			tools_choice.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tool_tianqih, 0, 0);
			if (currentCategoryId != Category_WEATHER) {
				currentCategoryId = Category_WEATHER;
				setViewPagerAdapter();
				
			}
			tools_layout.setVisibility(View.GONE);
			break;
		case R.id.tool_didian_imv:
			FROM_SUCAIKU = 0;
			tools_choice.setText("地点");
			tools_choice.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tool_didianh, 0, 0);
			if (currentCategoryId != Category_PLACE) {
				currentCategoryId = Category_PLACE;
				setViewPagerAdapter();
			}
			tools_layout.setVisibility(View.GONE);
			break;
		case R.id.tool_meishi_imv:
			FROM_SUCAIKU = 0;
			tools_choice.setText("美食");
			tools_choice.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tool_meishih, 0, 0);
			if (currentCategoryId != Category_FOOD) {
				currentCategoryId = Category_FOOD;
				setViewPagerAdapter();
			}
			tools_layout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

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

		// Only a completed login acts. It opens the share screen with the image path stored by the
		// share call that started the login.
		@Override
		public void loginSuccess(int type) {
			Intent mIntent = new Intent(mContext, ShareActivity.class);
			mIntent.putExtra("type", ShareManager.SINA_TYPE);
			mIntent.putExtra("fromAct", WaterMarkActivity.this.getClass().getSimpleName());
			mIntent.putExtra("imgPath", path);
			mContext.startActivity(mIntent);
		}

		@Override
		public void loginError(int type) {
		}
	};

	private void share(int id) {
		// The merged image is saved first and kept in the field so loginSuccess can reuse it. When
		// saving yields no path, nothing is shared.
		path = save(TEMP_PHOTO_FILE_DIR);

		if (!TextUtils.isEmpty(path)) {
			switch (id) {
			case R.id.edit_pengyou:
				mShareManager.share(mContext, ShareManager.WEIXIN_TYPE_SHARE_TO_GROUP,
						path, " ");
				tracer.trace("1602024","4");
				break;
			case R.id.edit_weixin:
				mShareManager.share(mContext,
						ShareManager.WEIXIN_TYPE_SHARE_TO_FRIEND, path, " ");
				tracer.trace("1602025","4");
				break;
			case R.id.edit_sina_weibo:
				// A user who is not logged in to Sina is sent to login first, and the share screen
				// opens from loginSuccess. A user who is logged in goes to the share screen
				// directly.
				if (!mShareManager.getState(mContext,
						ShareManager.SINA_TYPE)) {
					mShareManager.login(mContext, ShareManager.SINA_TYPE);
				} else {
					Intent mIntent = new Intent(mContext, ShareActivity.class);
					mIntent.putExtra("type", ShareManager.SINA_TYPE);
					mIntent.putExtra("fromAct", this.getClass().getSimpleName());
					mIntent.putExtra("imgPath", path);
					mContext.startActivity(mIntent);
					
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The photo and the rendered watermark page are merged by BitmapUtil.createBitmapEdge and
	 * written out. The merged copy is recycled, while currentBitmap is kept for further edits. The
	 * result is null when there is no page to render, the merge fails or the write returns an
	 * empty path.
	 */
	private String save(String filePath) {
		Bitmap bitmap = getCurrentWatermarkBitmap();
		String path = null;
		if (bitmap != null) {
			Bitmap newBitmap = BitmapUtil.createBitmapEdge(currentBitmap,
					bitmap, false, true);
			if (newBitmap != null) {
				path = BitmapUtil.saveImageToMediaStore(mContext, newBitmap,
						true, filePath);
				newBitmap.recycle();
				if (TextUtils.isEmpty(path)) {
					path = null;
				}
			}
		}
		return path;
	}

	/**
	 * 取当前页水印的bitmap
	 * 
	 */
	private Bitmap getCurrentWatermarkBitmap() {
		Bitmap bitmap = null;
		if (viewpager != null) {
			int index = viewpager.getCurrentItem();
			for (int i = 0; i < viewpager.getChildCount(); i++) {
				View view = viewpager.getChildAt(i);
				// Untagged children are skipped. The child whose Integer tag equals the current
				// item is rendered whole, not just its text view.
				if (view != null && view.getTag() != null) {
					int position = (Integer) view.getTag();
					if (index == position) {
						bitmap = BitmapUtil.getViewBitmap(view);
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * 按当前分类设置ViewPager的Adapter，分类：5 心情，6 地点，7 天气，8 美食
	 */
	private void setViewPagerAdapter() {
		// Each call builds a new adapter, which resets the pager to its first page. The arrows are
		// reset to the first-page state and scheduled to hide.
		if (currentCategoryId == Category_MOOD) {
			pagerAdapter = new MoodViewPagerAdapter(this, screenWidth, String.valueOf(currentCategoryId));
			viewpager.setAdapter(pagerAdapter);
		} else if (currentCategoryId == Category_WEATHER) {
			pagerAdapter = new WeatherViewPagerAdapter(this, screenWidth, String.valueOf(currentCategoryId));
			viewpager.setAdapter(pagerAdapter);
		} 
		if (currentCategoryId == Category_FOOD) {
			pagerAdapter = new FoodViewPagerAdapter(this, screenWidth, String.valueOf(currentCategoryId));
			viewpager.setAdapter(pagerAdapter);
		} 
		if (currentCategoryId == Category_PLACE) {
			pagerAdapter = new PlaceViewPagerAdapter(this, screenWidth, String.valueOf(currentCategoryId));
			viewpager.setAdapter(pagerAdapter);
		}

		// currentCategoryId only ever holds one of the four constants, so pagerAdapter here is the
		// adapter just created. The listeners must be attached again on each rebuild because they
		// belong to the adapter.
		pagerAdapter
				.setOnTextViewOnClickListener(new WStatePagerAdapter.OnTextViewOnClickListener() {
					@Override
					public void onClickListener(int position, TextView textView) {
						showTextInput(textView);
					}
				});
		pagerAdapter
				.setOnViewPagerOnClickListener(new WStatePagerAdapter.OnViewPagerOnClickListener() {

					@Override
					public void onViewPagerClickListener(int position,
							View inflateView) {
						// Tapping a page toggles the tools bar; tapping a text view on it opens
						// the input popup instead.
						if (tools_layout.getVisibility() == View.VISIBLE) {
							tools_layout.setVisibility(View.GONE);
						} else if (tools_layout.getVisibility() != View.VISIBLE) {
							tools_layout.setVisibility(View.VISIBLE);

						}
					}
				});
		left_arrow.setVisibility(View.GONE);
		right_arrow.setVisibility(View.VISIBLE);
		hide(2000);
	}

	@Override
	public void onBackPressed() {
		// Back returns to the camera only when the activity started there and is now editing;
		// otherwise it takes the default back action.
		if (initType == TYPE_CAMERA && currentType != TYPE_CAMERA) {
			returnCamera();
		} else {
			super.onBackPressed();
		}
	}

	private void returnCamera() {
		// changeType makes the preview visible before setCamera reopens it.
		currentType = TYPE_CAMERA;
		changeType();
		if (camera_preview != null) {
			camera_preview.setCamera();
		}
		if (currentBitmap != null) {
			// The image view drops its reference before the bitmap is recycled, so it never draws
			// a recycled bitmap.
			edit_imageView.setImageBitmap(null);
			System.out.println("recycle");
			currentBitmap.recycle();
			currentBitmap = null;
		}
	}

	/**
	 * The initializer is overwritten by initData, which can leave editPath null when the intent
	 * has no "path".
	 */
	private String editPath = "";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (currentBitmap != null) {
			edit_imageView.setImageBitmap(null);
			currentBitmap.recycle();
			currentBitmap = null;
		}
		if (application!=null) {
			application.mLocationClient.stop();
		}
		// Pending arrow-hide messages are dropped so the handler does not touch views after the
		// activity is destroyed.
		if (mHandler!=null) {
			mHandler.removeMessages(isHide);
		}
		// The preview is stopped and the field cleared, so camera calls guarded by the null check
		// are skipped from here on.
		if (camera_preview!=null) {
			camera_preview.stopCamera();
			camera_preview=null;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is first passed to the Tencent SDK so its login and share flows can
		// complete, and then this activity handles its own request codes.
		mShareManager.getTencentOpenUtil().mTencent.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// A picked image goes through three steps: the content is copied to a temp file, CropImage
		// crops it at 3:4, and the crop result becomes currentBitmap in edit mode.
		case PICK_FROM_FILE:
			if (data != null && data.getData() != null) {
				InputStream input = null;
				FileOutputStream output = null;
				File sdcardTemp = null;
				try {
					// The content is copied because CropImage takes a file path through
					// "image-path", while the picker returns a content URI.
					new File(TEMP_PHOTO_FILE_DIR).mkdirs();
					sdcardTemp = new File(TEMP_PHOTO_FILE_DIR,
							TEMP_PHOTO_FILE_NAME);
					output = new FileOutputStream(sdcardTemp);
					input = getContentResolver().openInputStream(data.getData());
					FileUtil.copyStream(input, output);
					output.close();
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
					// On a failed copy sdcardTemp is cleared, so the crop screen is not opened.
					sdcardTemp = null;
				} finally {
					if (output != null)
						try {
							output.close();
						} catch (IOException e) {
						}
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {

						}
					}

				}
				if (sdcardTemp != null && sdcardTemp.exists()) {
					Intent intent = new Intent(WaterMarkActivity.this,
							CropImage.class);
					intent.putExtra("image-path", sdcardTemp.getPath());
					intent.putExtra("scale", true);
					intent.putExtra("aspectX", 3);
					intent.putExtra("aspectY", 4);
					startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
				}
			}
			break;
		case REQUEST_CODE_CROP_IMAGE:
			if (data != null) {
				String path = data
						.getStringExtra("image-path");
				if (path != null) {
					// A non-null path replaces currentBitmap with the cropped file, and the screen
					// moves to edit mode to show it.
					currentBitmap = BitmapFactory.decodeFile(path);
					currentType = TYPE_EDIT;
					changeType();
				}
			}
			break;
		case SuCaiKuActivity.REQUEST_CODE_SUCAIKU:
			System.out.println("--------REQUEST_CODE_SUCAIKU--------");

			// Rebuilding resets the pager for the current category to its first page.
			setViewPagerAdapter();
			break;
		default:
			break;
		}

	}

	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Consuming the menu key's down event means the default menu key handling never runs
	        // on this screen.
	        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
	        	return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }

}
