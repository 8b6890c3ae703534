/*
 * Shows an update dialog for a new app version and lets the user start, hide or cancel an apk
 * download that UpdateApkService runs. The UpdateEntity and an optional mode come from the
 * launching intent. The flag field (normal or forced) and updateStyle (background or manual)
 * decide the button labels, and whether starting a download closes the dialog or switches it to a
 * progress view. onCreate registers UpdateVersionReceiver before initUI and initData, so progress
 * broadcasts move the bar. When progress reaches max, the receiver builds the apk path from the
 * external storage root and getFileName and opens the installer.
 */
package com.calnelor.wallpaper.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calnelor.wallpaper.Manifest;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.BaseActivity;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.entities.UpdateEntity;
import com.calnelor.wallpaper.utils.NetworkUtil;
import com.calnelor.wallpaper.utils.ToastUtil;
import com.calnelor.wallpaper.utils.Tracer;
import com.calnelor.wallpaper.utils.YokaLog;

import java.io.File;

public class UpdateVersionActivity extends BaseActivity {
	public static final String TAG = UpdateVersionActivity.class.getSimpleName();

	/**
	 * Prefix of the download file name: getFileName appends appVer, so version 2.1 gives
	 * fushimeirong_2.1, and the receiver adds .apk.
	 */
	String appName = "fushimeirong_";
	private String appDes;
	private String appVer;
	private String appPsize;
	private String downloadUrl;
	/**
	 * Read once when the activity is constructed; the receiver looks for the finished apk directly
	 * under this directory.
	 */
	private String path = Environment.getExternalStorageDirectory().toString();
	/**
	 * Compared with updateEntity.getUpdate(); FLAG_FORCE blocks the back key and makes exit call
	 * exitAllActivities.
	 */
	public static final int FLAG_NORMAL = 1;
	public static final int FLAG_FORCE = 2;
	public static final int STYLE_BACKGROUND = 1;
	public static final int STYLE_MANUAL = 2;
	/**
	 * Value of the intent's type extra that opens the dialog straight in progress mode; if the
	 * service is not running then, initData finishes the dialog.
	 */
	public static final int TYPE_DOWNLOAD = 4096;
	TextView appDesTextView;
	TextView versionTextView;
	Button buttonRight;
	Button buttonLeft;
	Button buttonMiddle;
	Context mContext;
	TextView pSizeTextView;
	LinearLayout updateAppDescrLayout;
	LinearLayout updateProgressLayout;
	ProgressBar updateProgressBar;
	TextView titleTextView;
	/**
	 * Stays 0, matching neither FLAG constant, when the intent carries no updateEntity.
	 */
	int flag;
	/**
	 * Stays 0 unless the intent has a mode extra other than -1.
	 */
	int updateStyle;
	/**
	 * Set when a download starts or progress arrives; while true, onKeyDown swallows the back key.
	 */
	boolean isDownloading = false;
	int update_progress_text_num = 0;
	TextView update_progress_text;
	int type;
	UpdateVersionReceiver receiver;
	UpdateEntity updateEntity;
	private Tracer tracer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		mContext = this;
		tracer = new Tracer(this);
		receiver = new UpdateVersionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.updateversion");
		// Only senders holding the app's UPDATE_VERSION permission can deliver progress here;
		// onDestroy unregisters it.
		mContext.registerReceiver(receiver, filter, Manifest.permission.UPDATE_VERSION, null);
		initUI();
		initData();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// Keeps a touch outside the dialog-styled window from dismissing it; the method exists
			// only from API 11.
			setFinishOnTouchOutside(false);
		}
	}
	private void setUiTextView(String desString, String versionString, String pSizeString){
		appDesTextView.setText(desString);
		versionTextView.setText(getString(R.string.update_app_version) + ":" +versionString);
		pSizeTextView.setText(getString(R.string.update_app_pack_size) + ":" +pSizeString);
	}
	private void initUI() {
		buttonLeft = (Button) findViewById(R.id.btn_left);
		buttonRight = (Button) findViewById(R.id.btn_right);
		buttonMiddle = (Button) findViewById(R.id.btn_middle);
		updateAppDescrLayout = (LinearLayout) findViewById(R.id.update_app_descr_layout);
		updateProgressLayout = (LinearLayout) findViewById(R.id.update_progress_layout);
		updateProgressBar = (ProgressBar) findViewById(R.id.update_progress_bar);
		update_progress_text = (TextView) findViewById(R.id.update_progress_text);
		titleTextView = (TextView) findViewById(R.id.dialog_title);
		appDesTextView = (TextView) findViewById(R.id.update_app_des);
		versionTextView = (TextView) findViewById(R.id.update_app_version);
		pSizeTextView = (TextView) findViewById(R.id.update_app_psize);
		ButtonListener buttonListener = new ButtonListener();
		buttonLeft.setOnClickListener(buttonListener);
		buttonRight.setOnClickListener(buttonListener);
		buttonMiddle.setOnClickListener(buttonListener);
	}
	/**
	 * A forced update calls exitAllActivities; any other update closes only this activity.
	 */
	private void exit(){
		if(flag == FLAG_FORCE){
			exitAllActivities();
		}else{
			exitCurrentActivity(this);
		}
	}
	class ButtonListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == buttonLeft) {
				// On the description view with a network, the download starts. Background style
				// with a normal flag then closes the dialog while the service keeps running; any
				// other case switches to the progress view with hide and cancel labels.
				if (updateAppDescrLayout.getVisibility() == View.VISIBLE && NetworkUtil.isConnected(mContext)) {
					// 开启下载
					startService();
					if (updateStyle == STYLE_BACKGROUND && flag == FLAG_NORMAL) {
						tracer.trace("1003058");
						System.out.println("--------后台-------------");
						finish();
					} else {
						updateProgressLayout.setVisibility(View.VISIBLE);
						updateAppDescrLayout.setVisibility(View.GONE);
						buttonLeft.setText(mContext.getResources().getString(R.string.hide_dialog));
						buttonRight.setText(mContext.getResources().getString(R.string.cancel_upate));
						isDownloading = true;
						tracer.trace("1003058");
					}
				} else if (updateAppDescrLayout.getVisibility() != View.VISIBLE) {
					// 点后台的时候进行统计
					tracer.trace("1003060");
					finish();
				} else if (!NetworkUtil.isConnected(mContext)) {
					String msg = getResources().getString(R.string.POOR_NETWORK_STATUS);
					ToastUtil.ToastShort(mContext, msg);
				}
			} else if (v == buttonRight) {
				// The download is stopped only if the progress view is showing; exit runs either
				// way.
				if (updateProgressLayout.getVisibility() == View.VISIBLE) {
					stopService();
				}
				if (updateProgressLayout.getVisibility() != View.VISIBLE && (flag != FLAG_NORMAL || updateStyle == STYLE_BACKGROUND) && flag == FLAG_NORMAL) {
				}
				exit();
			} else if (v == buttonMiddle) {
				// Only visible after a forced download starts. It stops the service and pops every
				// activity in the app's activity manager before finishing.
				if (updateProgressLayout.getVisibility() == View.VISIBLE) {
					stopService();
					MyApplication mApplication = (MyApplication) getApplication();
					mApplication.getActivityManager().popAllActivity();
				}
				finish();
			}
		}
	}

	/**
	 * The service gets the entity, file name and URL. It is started only for a non-empty URL, but
	 * the title and buttons change either way.
	 */
	private void startService() {
		Intent myIntent = new Intent();
		myIntent.setClass(mContext, UpdateApkService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("updateEntity", updateEntity);
		myIntent.putExtras(bundle);
		myIntent.putExtra("fileName", getFileName());
		myIntent.putExtra("download_url", downloadUrl);
		if (downloadUrl.length() != 0) {
			startService(myIntent);
		}
		titleTextView.setText(mContext.getResources().getString(R.string.update_notification_downloading));
		// A forced update leaves only the middle button, so the user cannot hide the dialog and
		// keep using the app.
		if (flag == FLAG_FORCE) {
			buttonRight.setVisibility(View.GONE);
			buttonLeft.setVisibility(View.GONE);
			buttonMiddle.setVisibility(View.VISIBLE);
		}
	}

	private void stopService() {
		Intent myIntent = new Intent();
		myIntent.setClass(mContext, UpdateApkService.class);
		stopService(myIntent);
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The version, size, description, URL and flag are filled only when the extras carry an
		// updateEntity.
		if (bundle != null && bundle.getSerializable("updateEntity") != null) {
			updateEntity = (UpdateEntity) bundle.getSerializable("updateEntity");
			// -1 marks a missing mode, leaving updateStyle unchanged.
			int modeNum = bundle.getInt("mode", -1);
			if (updateEntity != null) {
				appVer = updateEntity.getVersion();
				appPsize = updateEntity.getpSize();
				appDes = updateEntity.getDescription();
				downloadUrl = updateEntity.getUrl();
				flag = updateEntity.getUpdate();
			}
			if (modeNum != -1) {
				updateStyle = modeNum;
			}
		}

		setUiTextView(appDes, appVer, appPsize);
		type = getIntent().getIntExtra("type", 0);
		// UpdateApkService.isRunning lets a reopened dialog show the progress of a download
		// already under way.
		if (type == TYPE_DOWNLOAD || UpdateApkService.isRunning) {
			updateProgressLayout.setVisibility(View.VISIBLE);
			updateAppDescrLayout.setVisibility(View.GONE);
			if (flag == UpdateVersionActivity.FLAG_NORMAL) {
				buttonLeft.setText(mContext.getResources().getString(R.string.hide_dialog));
				buttonRight.setText(mContext.getResources().getString(R.string.cancel_upate));
				titleTextView.setText(mContext.getResources().getString(R.string.update_notification_downloading));
			}
		}
		if (type == TYPE_DOWNLOAD && UpdateApkService.isRunning == false) {
			YokaLog.i(TAG, "!!!!!!!!!finish!!!!!!!!!!!");
			finish();
		}
		// Button labels by case: type 0 + background + normal gives hide; type 0 + forced gives
		// update now / later; type 0 with no service gives update now; TYPE_DOWNLOAD with a
		// running service gives hide.
		if (type != TYPE_DOWNLOAD && updateStyle == UpdateVersionActivity.STYLE_BACKGROUND && flag == UpdateVersionActivity.FLAG_NORMAL) {
			buttonLeft.setText(mContext.getResources().getString(R.string.hide_dialog));
		} else if (type != TYPE_DOWNLOAD && flag == UpdateVersionActivity.FLAG_FORCE) {
			buttonLeft.setText(mContext.getResources().getString(R.string.immediately_update));
			buttonRight.setText(mContext.getResources().getString(R.string.later_update));
		} else if (type != TYPE_DOWNLOAD && UpdateApkService.isRunning == false) {
			buttonLeft.setText(mContext.getResources().getString(R.string.immediately_update));
		} else if (type == TYPE_DOWNLOAD && UpdateApkService.isRunning) {
			buttonLeft.setText(mContext.getResources().getString(R.string.hide_dialog));
		}
	}

	/**
	 * Must give the same name to the service and to the receiver's apk path, or the installer
	 * opens the wrong file.
	 */
	private String getFileName() {
		return appName + appVer;
	}

	private void installApk(String path) {
		YokaLog.i(TAG, "path====" + path);
		File pFile = new File(path);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A file URI with the package-archive MIME type asks the system to install the apk;
		// NEW_TASK lets it start outside this task.
		intent.setDataAndType(Uri.fromFile(pFile), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	// Receives download progress from UpdateApkService and installs the apk when done
	public class UpdateVersionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle =intent.getExtras();
			// An interrupt broadcast closes the dialog through exit, skipping any progress update.
			boolean interrupt = bundle.getBoolean("interrupt");
			if(interrupt){
				exit();
				return;
			}
			// Long extras are cast to int; a missing key reads as 0.
			int max =(int) bundle.getLong("max");
			int progress = (int) bundle.getLong("progress");
			// A max of 0 leaves the bar's previous max in place.
			if (max != 0 && updateProgressBar != null) {
				updateProgressBar.setMax(max);
			}
			if (progress != 0) {
				isDownloading = true;
				if (updateProgressBar != null) {
					updateProgressBar.setProgress(progress);
				}
				// The 100L makes the product long so large byte counts do not overflow; progress
				// 512000 of max 2048000 shows 25%.
				update_progress_text_num = (int) (progress * 100L / max);
				if (update_progress_text != null) {
					update_progress_text.setText(update_progress_text_num + "%");
				}
			}
			// Completion is progress equal to a nonzero max. The installer opens first, then the
			// dialog exits.
			if (updateProgressBar != null && max == progress && progress != 0) {
				String apkPath = path + File.separator + getFileName() + ".apk";
				installApk(apkPath);
				isDownloading = false;
				exit();
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false swallows back during a download or for any forced update.
		if (keyCode == KeyEvent.KEYCODE_BACK && (isDownloading || flag == FLAG_FORCE)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the library can time this screen's session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
