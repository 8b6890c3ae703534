/*
 * Shows whether the Sina and QQ share accounts are logged in and lets the user toggle each one
 * through ShareManager. Each login, logout or user-info event, whether from the OnShareListener or
 * the TencentCallBack methods, posts a delayed message to mHandler with the platform type in arg1.
 * The handler then redraws that platform's name label and switch image through checkAccountStatus.
 * Tapping a switch logs in when logged out, or else opens a logout dialog that stores the platform
 * in platformType for its OK button. onActivityResult forwards results to the Tencent object so
 * the QQ login can finish.
 */
package com.calnelor.wallpaper.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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
import com.calnelor.wallpaper.utils.NetworkUtil;
import com.calnelor.wallpaper.utils.TextTypeface;

/**
 * 账号绑定页面
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener,TencentOpenUtil.TencentCallBack {

	private String TAG = this.getClass().getSimpleName();

	private Context mContext;

	/** 顶部布局 */
	private RelativeLayout topBar;

	/** 返回按钮 */
	private ImageView backButton;

	/** 右按钮 */
	private ImageView rightButton;

	private TextView sinaUserName;

	private TextView qqUserName;

	private ImageView sinaSwitch;// 新浪账号开关

	private ImageView qqSwitch;// qq账号开关

	private ShareManager mShareManager;

	private View line;
	
	private Dialog logoutDialog;
	
	/**
	 * Platform chosen by the most recent showLogoutDialog; it is -1 until a dialog has been
	 * opened, and the dialog's OK button reads it.
	 */
	private int platformType=-1;
	
	/**
	 * QQ nickname delivered by getUserInfoEvent; while it is empty, a logged-in QQ account shows
	 * the default username text.
	 */
	private String nickName="";
	
	/**
	 * Shared by both platforms; only login and logout successes trigger a delayed redraw of the
	 * matching row, and errors and share results are ignored.
	 */
	OnShareListener l=new OnShareListener() {

		@Override
		public void shareSuccess(int type) {
		}

		@Override
		public void shareError(int type) {
		}

		@Override
		public void logoutSuccess(int type) {
			Message mMessage=mHandler.obtainMessage();
			mMessage.arg1=type;
			mHandler.sendMessageDelayed(mMessage, 1000);
		}

		@Override
		public void logoutError(int type) {
		}

		@Override
		public void loginSuccess(int type) {
			Message mMessage=mHandler.obtainMessage();
			mMessage.arg1=type;
			mHandler.sendMessageDelayed(mMessage, 1500);
		}

		@Override
		public void loginError(int type) {
		}
	};
	/**
	 * Created without an explicit Looper, so it runs on the thread that built the activity; arg1
	 * must be SINA_TYPE or QQ_ZONE_TYPE, because other values match no case in checkAccountStatus.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			checkAccountStatus(msg.arg1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_account);
		// ShareManager must exist before the listeners are set and before initView, whose status
		// checks query it.
		mShareManager=new ShareManager(mContext, this);
		mShareManager.setListener(mContext, ShareManager.SINA_TYPE, l);
		mShareManager.setListener(mContext, ShareManager.QQ_ZONE_TYPE, l);
		mShareManager.getUserName(mContext, ShareManager.QQ_ZONE_TYPE);
		// initView runs after setContentView because its findViewById lookups need the inflated
		// layout.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		topBar = (RelativeLayout) findViewById(R.id.about_top_bar);
		backButton = (ImageView) topBar
				.findViewById(R.id.settings_back_img_view);
		backButton.setOnClickListener(this);
		rightButton = (ImageView) topBar
				.findViewById(R.id.settings_right_button_img_view);
		rightButton.setVisibility(View.GONE);
		sinaUserName = (TextView) findViewById(R.id.account_user_name_01);
		qqUserName = (TextView) findViewById(R.id.account_user_name_02);

		sinaSwitch = (ImageView) findViewById(R.id.account_switch_01);
		sinaSwitch.setOnClickListener(this);
		qqSwitch = (ImageView) findViewById(R.id.account_switch_02);
		qqSwitch.setOnClickListener(this);
		line = topBar.findViewById(R.id.settings_line);
		// The divider under the top bar is resized to the width held in MainActivity.logoWidth.
		ViewGroup.LayoutParams lParams = line.getLayoutParams();
		line.getLayoutParams();
		lParams.width = MainActivity.logoWidth;
		line.setLayoutParams(lParams);
		// Initial redraw of both rows from the stored login state; later changes arrive through
		// mHandler.
		checkAccountStatus(ShareManager.SINA_TYPE);
		checkAccountStatus(ShareManager.QQ_ZONE_TYPE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_back_img_view:
			exitCurrentActivity(AccountActivity.this);
			break;
		case R.id.account_switch_01:
			// Without a network the tap only shows a toast and leaves the login state unchanged.
			if (!NetworkUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
			} else {
				boolean state=mShareManager.getState(this, ShareManager.SINA_TYPE);
				if (state) {// 已经登录
					showLogoutDialog(ShareManager.SINA_TYPE);
				} else {// 未登录
					mShareManager.login(this, ShareManager.SINA_TYPE);
				}
			}
			break;
		case R.id.account_switch_02:
			if (!NetworkUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
			} else {
				boolean state=mShareManager.getState(mContext, ShareManager.QQ_ZONE_TYPE);
				if (state) {// 已经登录
					showLogoutDialog(ShareManager.QQ_ZONE_TYPE);
				} else {// 未登录
					mShareManager.login(this, ShareManager.QQ_ZONE_TYPE);
				}
			}
			break;
		// OK acts on whichever platform showLogoutDialog stored; the dialog closes once logout is
		// requested, and the row updates later when the logout callback posts its message.
		case R.id.dialog_double_button_ok:	
			logoutAccount(platformType);
			logoutDialog.cancel();
			break;
		case R.id.dialog_double_button_cancel:
			logoutDialog.cancel();
			break;
		}
	}

	private void checkAccountStatus(int type) {
		switch (type) {
		case ShareManager.SINA_TYPE:
			boolean sinaState=mShareManager.getState(this,type);
			if (sinaState) {// 已经登录
				// An empty Sina name shows the default username text instead.
				if (mShareManager.getUserName(this,type).length() == 0) {
					sinaUserName.setText(getString(R.string.account_def_username));
				} else {
					sinaUserName.setText(mShareManager.getUserName(this,type));
				}
				sinaSwitch.setImageDrawable(getResources().getDrawable(
						R.drawable.switch_on));
			} else {
				sinaUserName.setText(getString(R.string.account_sina_title));
				sinaSwitch.setImageDrawable(getResources().getDrawable(
						R.drawable.switch_off));
			}
			break;

		case ShareManager.QQ_ZONE_TYPE:
			boolean qqState=mShareManager.getState(mContext,type);
			if (qqState) {// 已经登录
				// The QQ name comes from the nickName field rather than from ShareManager, so it
				// stays at the default text until getUserInfoEvent has filled it.
				if (nickName.length() != 0) {
					qqUserName.setText(nickName);
				} else {
					qqUserName.setText(getString(R.string.account_def_username));
				}
				qqSwitch.setImageDrawable(getResources().getDrawable(
						R.drawable.switch_on));
			} else {
				qqUserName.setText(getString(R.string.account_qq_title));
				qqSwitch.setImageDrawable(getResources().getDrawable(
						R.drawable.switch_off));
			}
			break;
		}
	}
	
	private void showLogoutDialog(int type){
		// Stored first so that the OK click, handled later in onClick, knows which account to log
		// out.
		platformType=type;
		View logoutDialogView=View.inflate(this, R.layout.dialog_double_button, null);
		// Alpha 215 out of 255 leaves the background about 84% opaque.
		logoutDialogView.getBackground().setAlpha(215);
		TextView title=(TextView) logoutDialogView.findViewById(R.id.dialog_double_button_title);
		TextView left_button=(TextView) logoutDialogView.findViewById(R.id.dialog_double_button_ok_text);
		TextView right_button=(TextView) logoutDialogView.findViewById(R.id.dialog_double_button_cancel_text);
		TextView description=(TextView) logoutDialogView.findViewById(R.id.dialog_double_button_description);
		title.setText(getString(R.string.account_logout_title));
		description.setText(getString(R.string.account_logout_content));
		description.setTypeface(TextTypeface.getTypeface(this, 1));
		left_button.setText(getString(R.string.account_logout_ok));
		right_button.setText(getString(R.string.account_logout_cancel));
		LinearLayout ok=(LinearLayout) logoutDialogView.findViewById(R.id.dialog_double_button_ok);
		ok.setOnClickListener(this);
		LinearLayout cancel=(LinearLayout) logoutDialogView.findViewById(R.id.dialog_double_button_cancel);
		cancel.setOnClickListener(this);
		// The dialog is shown before its window content is replaced with the custom view, which
		// carries the OK and cancel handlers set above.
		logoutDialog = new AlertDialog.Builder(this).show();
		logoutDialog.getWindow().setContentView(logoutDialogView);
	}
	
	private void logoutAccount(int type){
		mShareManager.logout(this,type);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Every result goes to the Tencent object regardless of requestCode, so a QQ login
			// started from this screen can complete.
			mShareManager.getTencentOpenUtil().mTencent.onActivityResult(requestCode,resultCode, data);
	}

	@Override
	public void tencentLoginEvent(int code) {
		// The result code is ignored; the QQ row is redrawn after one second from the stored login
		// state.
		Message mMessage=mHandler.obtainMessage();
		mMessage.arg1=ShareManager.QQ_ZONE_TYPE;
		mHandler.sendMessageDelayed(mMessage, 1000);
	}

	@Override
	public void tencentLogoutEvent() {
		Message mMessage=mHandler.obtainMessage();
		mMessage.arg1=ShareManager.QQ_ZONE_TYPE;
		mHandler.sendMessageDelayed(mMessage, 1000);
	}

	@Override
	public void shareToTencentWeiboEvent(int code) {
	}

	@Override
	public void getUserInfoEvent(int code,String nickName) {
		// The nickname is stored before the message is posted, so the redraw half a second later
		// reads it.
		this.nickName=nickName;
		Message mMessage=mHandler.obtainMessage();
		mMessage.arg1=ShareManager.QQ_ZONE_TYPE;
		mHandler.sendMessageDelayed(mMessage, 500);
	}
}
