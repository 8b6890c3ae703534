/*
 * Lets the user write a message to go with an image and send both to the platform picked by the
 * caller, then records the outcome for the screen the user came from. onCreate reads the
 * "fromAct", "imgPath" and "type" extras and builds a ShareManager with this activity as its
 * Tencent callback. It registers one listener for SINA_TYPE and QQ_ZONE_TYPE. initView wires the
 * title bar, the edit box with its remaining-character counter and a square thumbnail. The right
 * button sets shared, hands the text to ShareManager.share and calls exitCurrentActivity. Results
 * arrive through the listener or shareToTencentWeiboEvent and are posted to mHandler for a toast.
 * Tracer values are "1" for success, "3" for failure and "2", from onDestroy, when the user left
 * without sharing.
 */
package com.calnelor.wallpaper.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.share.OnShareListener;
import com.calnelor.share.ShareManager;
import com.calnelor.share.TencentOpenUtil;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.NetworkUtil;
import com.calnelor.wallpaper.utils.TextTypeface;
import com.calnelor.wallpaper.utils.ToastUtil;
import com.calnelor.wallpaper.utils.Tracer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 分享界面
 *
 * @category com.calnelor.wallpaper.activity
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, TextWatcher, TencentOpenUtil.TencentCallBack{
	
	

	private TextView shareText;//分享内容
	private Typeface lanting;//蓝亭体
	/**
	 * Counter that shows 140 minus the current text length, refreshed on every edit by
	 * afterTextChanged.
	 */
	private TextView textSize;
	/**
	 * Divider in the title bar whose width initView sets to MainActivity.logoWidth.
	 */
	private View line;
	/**
	 * This activity itself, kept for the calls that take a Context.
	 */
	private Context mContext;
	private ShareManager mShareManager;//分享管理器
	
	/** 顶部标题栏 */
	private RelativeLayout topBar;
	/** 左按钮 */
	private ImageView backButton;
	/** 右按钮 */
	private ImageView rightButton;
	/** 要分享的小图 */
	private ImageView shareSmallImg;
	/** 分享文字区域 */
	private LinearLayout mLinearLayout;
	/** 编辑框 */
	private EditText shareEditText;
	/** 输入长度 */
	private int overage = 140;
	/** 图片地址 */
	private String imgPath;
	/** 从哪来 */
	private String fromAct;
	/** 类型 */
	private int type;
	/** 以统计 */
	private Tracer tracer;
	/** 是否已分享了 */
	private boolean shared;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_share);
		tracer = new Tracer(mContext);
		// Cleared on each creation so that onDestroy records a cancellation unless the share
		// button is pressed during this instance.
		shared = false;
		fromAct = getIntent().getStringExtra("fromAct");
		imgPath = getIntent().getStringExtra("imgPath");
		// Defaults to -1 when the extra is absent; onDestroy only traces when type equals
		// SINA_TYPE or QQ_ZONE_TYPE.
		type = getIntent().getIntExtra("type", -1);
		// Passing this as the Tencent callback routes QQ_ZONE_TYPE share results to
		// shareToTencentWeiboEvent.
		mShareManager = new ShareManager(mContext,this);
		// The same listener is registered for both platforms, but its methods only trace SINA_TYPE
		// results, so QQ_ZONE_TYPE outcomes are traced in shareToTencentWeiboEvent instead.
		mShareManager.setListener(mContext, ShareManager.SINA_TYPE, l);
		mShareManager.setListener(mContext, ShareManager.QQ_ZONE_TYPE, l);
		lanting = TextTypeface.getTypeface(this, 1);
		// Must come after the extras are read, because initView uses imgPath to build the
		// thumbnail.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);  
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs only when the share button was never pressed, so each code from the matching branch
		// gets "2"; a fromAct value that matches none of the four screens records nothing.
		if(!shared){
			if(type==ShareManager.SINA_TYPE){
				if(fromAct.equals(BootActivity.class.getSimpleName())){
					tracer.trace("1602008","2");//来自启动界面
				}else if(fromAct.equals(WallPaperDetailActivity.class.getSimpleName())){
					tracer.trace("1602012","2");//来自壁纸
				}else if(fromAct.equals(HeaderPhotoActivity.class.getSimpleName())){
					tracer.trace("1602038","2");//来自相框
				}else if(fromAct.equals(WaterMarkActivity.class.getSimpleName())){
					tracer.trace("1602026","2");//来自水印
				}
			}else if(type==ShareManager.QQ_ZONE_TYPE){
				if(fromAct.equals(BootActivity.class.getSimpleName())){
					tracer.trace("1602009","2");//来自启动界面分享到腾讯微博
				}else if(fromAct.equals(WallPaperDetailActivity.class.getSimpleName())){
					tracer.trace("1602013","2");//来自壁纸分享到腾讯微博
				}else if(fromAct.equals(HeaderPhotoActivity.class.getSimpleName())){
					tracer.trace("1602039","2");//来自相框分享到腾讯微博
				}else if(fromAct.equals(WaterMarkActivity.class.getSimpleName())){
					tracer.trace("1602027","2");//来自水印分享到腾讯微博
				}
			}
		}
	}
	
	/** 分享结果 */
	private final int SHARE_SUCCESS = 501;
	private final int SHARE_ERROR = 502;
	/** 分享结果处理 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Share callbacks only send SHARE_SUCCESS or SHARE_ERROR here, so the toast is raised
			// on the thread the Handler was created on, which is the activity's main thread.
			switch (msg.what) {
			case SHARE_SUCCESS:
				Toast.makeText(ShareActivity.this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
				break;
			case SHARE_ERROR:
				Toast.makeText(ShareActivity.this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	

	private void initView() {
		//标题栏
		topBar = (RelativeLayout) findViewById(R.id.about_top_bar);
		topBar.setOnClickListener(this);
		backButton = (ImageView) topBar.findViewById(R.id.settings_back_img_view);
		backButton.setOnClickListener(this);
		rightButton = (ImageView) topBar.findViewById(R.id.settings_right_button_img_view);
		rightButton.setOnClickListener(this);
		mLinearLayout = (LinearLayout) findViewById(R.id.share_text_layout);
		mLinearLayout.setOnClickListener(this);
		line = topBar.findViewById(R.id.settings_line);
		ViewGroup.LayoutParams lParams = line.getLayoutParams();
		line.getLayoutParams();
		// Matches the divider to the width stored in MainActivity.logoWidth.
		lParams.width = MainActivity.logoWidth;
		line.setLayoutParams(lParams);
		shareSmallImg = (ImageView) findViewById(R.id.share_small_img);
		shareEditText = (EditText) findViewById(R.id.share_suggest_edit);
		shareEditText.addTextChangedListener(this);
		textSize = (TextView) findViewById(R.id.share_text_size);
		String format = getString(R.string.share_text_size);
		// With the edit box still empty this shows 140 - 0 = 140; the format string is passed
		// through Html.fromHtml, so it may carry markup.
		String simpleResult = String.format(format, overage-shareEditText.getText().toString().length());
		textSize.setText(Html.fromHtml(simpleResult));
		shareText = (TextView) findViewById(R.id.share_text);
		textSize.setTypeface(lanting);
		shareText.setTypeface(lanting);
		shareEditText.setTypeface(lanting);
		// Gives the edit box focus so typing goes straight into the message.
		shareEditText.requestFocus();
		// Without an image path no thumbnail is set; otherwise the file is decoded and cut to a
		// square before being shown.
		if (!TextUtils.isEmpty(imgPath)) {
			Bitmap resizeBm = BitmapUtil.cutSquareBitmap(BitmapUtil.getBitmapByFile(imgPath,0,0,0),80);
			shareSmallImg.setImageBitmap(resizeBm);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String format = getString(R.string.share_text_size);
		String simpleResult = String.format(format, overage-s.length());
		textSize.setText(Html.fromHtml(simpleResult));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.CUPCAKE) 
	@Override
	public void onClick(View v) {
		// Tapping the title bar or the text area hides the soft keyboard, using the window token
		// of whichever view holds focus.
		switch (v.getId()) {
		case R.id.about_top_bar:
			InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.share_text_layout:
			InputMethodManager inputMethodManager1 = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.settings_back_img_view:
			exitCurrentActivity(this);
			break;
		case R.id.settings_right_button_img_view:
			// Without a connection the user only gets a toast, and shared stays false, so leaving
			// later still counts as a cancellation.
			if (!NetworkUtil.isConnected(mContext)) {
				String msg = getResources().getString(R.string.POOR_NETWORK_STATUS);
				ToastUtil.ToastShort(mContext, msg);
				return;
			}

			// Set before sharing so onDestroy does not record the cancellation code for a share
			// that was started.
			shared = true;
			mShareManager.share(this, type, imgPath, shareEditText.getText().toString());
			Toast.makeText(this, getString(R.string.share_doing), Toast.LENGTH_SHORT).show();
			// The screen closes at once; the success or error toast comes later through mHandler
			// when the platform reports back.
			exitCurrentActivity(this);
			break;

		default:
			break;
		}
	}

	/** 判断是否真的是图片 */
	private boolean isReallyPic(String filePath){
		// Decodes the whole file with BitmapFactory and treats a null result as "not an image"; a
		// decoded bitmap is recycled at once because only the check is needed.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(fis);
		if(bitmap == null){
			return false;
		}else{
			bitmap.recycle();
			return true;
		}
	}

	/** 分享结果 */
	OnShareListener l = new OnShareListener() {

		@Override
		public void shareSuccess(int platform) {
			// The toast is posted for either platform, but only SINA_TYPE successes are traced
			// here with value "1".
			mHandler.sendEmptyMessage(SHARE_SUCCESS);
			if (platform == ShareManager.SINA_TYPE) {
				if(fromAct.equals(BootActivity.class.getSimpleName())){
					tracer.trace("1602008","1");//来自启动界面
				}else if(fromAct.equals(WallPaperDetailActivity.class.getSimpleName())){
					tracer.trace("1602012","1");//来自壁纸
				}else if(fromAct.equals(HeaderPhotoActivity.class.getSimpleName())){
					tracer.trace("1602038","1");//来自相框
				}else if(fromAct.equals(WaterMarkActivity.class.getSimpleName())){
					tracer.trace("1602026","1");//来自水印
				}
			}
		}

		@Override
		public void shareError(int platform) {
			// Same pattern as shareSuccess, with value "3" for a failed SINA_TYPE share.
			mHandler.sendEmptyMessage(SHARE_ERROR);
			if (platform == ShareManager.SINA_TYPE) {
				if(fromAct.equals(BootActivity.class.getSimpleName())){
					tracer.trace("1602008","3");//来自启动界面
				}else if(fromAct.equals(WallPaperDetailActivity.class.getSimpleName())){
					tracer.trace("1602012","3");//来自壁纸
				}else if(fromAct.equals(HeaderPhotoActivity.class.getSimpleName())){
					tracer.trace("1602038","3");//来自相框
				}else if(fromAct.equals(WaterMarkActivity.class.getSimpleName())){
					tracer.trace("1602026","3");//来自水印
				}
			}
		}

		// Login and logout outcomes are not used by this screen.
		@Override
		public void loginSuccess(int platform) {

		}

		@Override
		public void loginError(int platform) {

		}

		@Override
		public void logoutSuccess(int platform) {

		}

		@Override
		public void logoutError(int platform) {

		}
	};



	/** 腾讯登录 */
	@Override
	public void tencentLoginEvent(int state) {

	}

	/** 腾讯注销 */
	@Override
	public void tencentLogoutEvent() {

	}

	/** 腾讯  分享结果 */
	@Override
	public void shareToTencentWeiboEvent(int state) {
		// A state of 0 counts as success and any other value as failure; the codes traced match
		// the QQ_ZONE_TYPE branch of onDestroy.
		if(state==0){
			mHandler.sendEmptyMessage(SHARE_SUCCESS);
			if(fromAct.equals(BootActivity.class.getSimpleName())){
				tracer.trace("1602009","1");//来自启动界面分享到腾讯微博
			}else if(fromAct.equals(WallPaperDetailActivity.class.getSimpleName())){
				tracer.trace("1602013","1");//来自壁纸分享到腾讯微博
			}else if(fromAct.equals(HeaderPhotoActivity.class.getSimpleName())){
				tracer.trace("1602039","1");//来自相框分享到腾讯微博
			}else if(fromAct.equals(WaterMarkActivity.class.getSimpleName())){
				tracer.trace("1602027","1");//来自水印分享到腾讯微博
			}
		}else{
			mHandler.sendEmptyMessage(SHARE_ERROR);
			if(fromAct.equals(BootActivity.class.getSimpleName())){
				tracer.trace("1602009","3");//来自启动界面分享到腾讯微博
			}else if(fromAct.equals(WallPaperDetailActivity.class.getSimpleName())){
				tracer.trace("1602013","3");//来自壁纸分享到腾讯微博
			}else if(fromAct.equals(HeaderPhotoActivity.class.getSimpleName())){
				tracer.trace("1602039","3");//来自相框分享到腾讯微博
			}else if(fromAct.equals(WaterMarkActivity.class.getSimpleName())){
				tracer.trace("1602027","3");//来自水印分享到腾讯微博
			}
		}
	}

	/** 腾讯  获取用户信息 */
	@Override
	public void getUserInfoEvent(int state, String nickName) {
		
	}
	
	/** 腾讯回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the activity result to the Tencent object held by ShareManager, which needs it
		// to finish a share started from this screen.
		super.onActivityResult(requestCode, resultCode, data);
		// 在调用SDK相应方法，加入以下代码。
		mShareManager.getTencentOpenUtil().mTencent.onActivityResult(requestCode, resultCode, data);
	}
	
}
