/*
 * Base for the app's screens. On create each screen pushes itself onto the application's activity
 * stack and registers a HomeReceiver, and on destroy it undoes both. On resume it turns the
 * receiver's home timestamp into time spent away and adds it to BootActivity.allHomeTime.
 * exitAllActivities subtracts that total when tracing the session length, then ends the process.
 */
package com.calnelor.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.database.SucaiDbUtil;
import com.calnelor.wallpaper.receiver.HomeReceiver;
import com.calnelor.wallpaper.utils.Tracer;

public abstract class BaseActivity extends FragmentActivity {

	private MyApplication mApplication;

	/** home键广播接收 */
	private HomeReceiver mHomeReceiver = new HomeReceiver();

	/** 用于过滤广播 */
	private IntentFilter mIntentFilter = new IntentFilter(
			Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (MyApplication) getApplication();
		mApplication.getActivityManager().pushActivity(this);
		registerReceiver(mHomeReceiver, mIntentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.appVisible = true;
		// Once the screen is back, any pending messages with what code 505 on the receiver's
		// handler are dropped.
		mHomeReceiver.mHandler
				.removeMessages(505);

		// A nonzero homeTime becomes elapsed time: a stored 10,000 with the clock at 25,000 adds
		// 15,000 ms. Zero adds nothing, and the reset below stops the same span from being counted
		// twice.
		if (mHomeReceiver.homeTime != 0) {
			mHomeReceiver.homeTime = System.currentTimeMillis()
					- mHomeReceiver.homeTime;
		}
		BootActivity.allHomeTime += mHomeReceiver.homeTime;
		mHomeReceiver.homeTime = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.getActivityManager().popActivity(this);
		unregisterReceiver(mHomeReceiver);
	}

	/**
	 * 移除指定Activity
	 */
	public void exitCurrentActivity(Activity activity) {
		mApplication.getActivityManager().popActivity(activity);
	}

	/**
	 * 结束所有Activity
	 */
	public void exitAllActivities() {
		SucaiDbUtil sucaidbUtil = SucaiDbUtil.getInstance(this
				.getApplicationContext());
		// Rows still marked as downloading are reset before System.exit below ends the process.
		sucaidbUtil.updateDownloadingToNotDownloadState();
		mApplication.getActivityManager().popAllActivity();
		Tracer tracer = new Tracer(this);
		tracer.trace(
				"1602001",
				(System.currentTimeMillis() - BootActivity.continuedTime
						- BootActivity.allHomeTime)
						+ " ");
		System.exit(0);
	}

	/**
	 * 屏蔽menu和home键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Menu key presses and Home key releases; every other key goes to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_HOME && event.getAction() == KeyEvent.ACTION_UP)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
