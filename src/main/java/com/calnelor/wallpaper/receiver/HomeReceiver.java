package com.calnelor.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calnelor.wallpaper.application.MyApplication;

/**
 * home键广播接收：记下离开应用的时刻，并发出消息 505 把应用标为不可见；BaseActivity 回到前台时取消该消息并累计离开的时长
 */
public class HomeReceiver extends BroadcastReceiver {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	/** 按下home键的时刻，0 表示没有离开 */
	public long homeTime = 0;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 505) {
				MyApplication.appVisible = false;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
			homeTime = System.currentTimeMillis();
			mHandler.sendEmptyMessage(505);
		}
	}
}
