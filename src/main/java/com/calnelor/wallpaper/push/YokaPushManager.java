/*
 * Schedules the push work with AlarmManager. One alarm is a one-shot that starts PushService one
 * push cycle ahead, and the other repeats every minute to start PushServiceMonitor. A process-wide
 * singleton holds the PushService PendingIntent so that cancel and restart act on the same alarm.
 */
package com.calnelor.wallpaper.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.calnelor.wallpaper.utils.PushUtil;
import com.calnelor.wallpaper.utils.YokaLog;

/**
 * Push推送
 * 
 */

public class YokaPushManager {
	private static final String TAG = "PushManager";
	private static YokaPushManager pushManager = null;
	/**
	 * Holds the context passed on the first newInstance call; contexts passed later are ignored.
	 */
	private Context context = null;

	private PendingIntent mAlarmSender;

	private YokaPushManager(Context context) {
		this.context = context;
		// Request code 0 with an intent for PushService. An equal PendingIntent built later
		// matches this one, and AlarmManager.cancel relies on that match.
		mAlarmSender = PendingIntent.getService(context, 0, new Intent(context, PushService.class), 0);
	}

	/**
	 * Double-checked locking, so only the first caller builds the instance and later calls skip
	 * the lock.
	 */
	public static YokaPushManager newInstance(Context context) {
		if (pushManager == null) {
			synchronized(YokaPushManager.class) {
				if (pushManager == null) {
					pushManager = new YokaPushManager(context);
				}
			}
		}
		return pushManager;
	}

	/**
	 * 启动推送。
	 */
	public void startPushService() {
		// 当前以毫秒为单位的时间。
		long firstTime = SystemClock.elapsedRealtime();

		YokaLog.d(TAG, "start pushService interval is 1 minutes");
		// 一个push周期后启动
		long triggerTime = firstTime + PushUtil.getPushCycleMinutes(context) * 60 * 1000;

		// ELAPSED_REALTIME_WAKEUP measures time since boot, counting sleep, and wakes the device
		// when the alarm is due. set() replaces any earlier alarm that has the same PendingIntent.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// 单次定时启动PushService
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, mAlarmSender);

	}

	/**
	 * 取消推送。
	 */
	public void cancelPushService() {
		YokaLog.d(TAG, "cancel push service..");
		try {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Failures are logged and swallowed, so restartPushService still goes on to set the
			// new alarm.
			am.cancel(mAlarmSender);
		} catch (Exception e) {
			YokaLog.e(TAG, e.toString());
		}

	}

	/**
	 * 重启推送服务。
	 */
	public void restartPushService(String cause) {

		YokaLog.d(TAG, "Restart pushService interval is " + PushUtil.getPushCycleMinutes(context) + " minutes ->Cause : " + cause);
		cancelPushService();
		// Rebuilt with the same request code and intent, so it matches the alarm that was just
		// cancelled.
		mAlarmSender = PendingIntent.getService(context, 0, new Intent(context, PushService.class), 0);

		// 当前以毫秒为单位的时间。
		long firstTime = SystemClock.elapsedRealtime();

		// Example: with a 30-minute cycle at elapsed time 100,000 ms, the trigger is 1,900,000 ms.
		long triggerTime = firstTime + PushUtil.getPushCycleMinutes(context) * 60 * 1000;

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, mAlarmSender);
	}

	public void startPushMonitor() {
		YokaLog.d(TAG, "Start push service Moniter.");
		// 当前以毫秒为单位的时间。
		long firstTime = SystemClock.elapsedRealtime();

		// 每隔1分钟启动一次
		PendingIntent monitorIntent = PendingIntent.getService(context, 0, new Intent(context, PushServiceMonitor.class), 0);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// The first run fires at once because the trigger is now, then every 60,000 ms. The intent
		// names a different component than mAlarmSender's, so sharing request code 0 does not make
		// the two match.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 60000L, monitorIntent);
	}

}
