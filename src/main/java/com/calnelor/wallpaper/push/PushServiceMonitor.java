/*
 * Started every minute by the repeating alarm from YokaPushManager.startPushMonitor. It reads the
 * last activation time from PushUtil and asks PushUtil to restart the push service when more than
 * one push cycle plus one minute has passed since then.
 */
package com.calnelor.wallpaper.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import com.calnelor.wallpaper.utils.PushUtil;
import com.calnelor.wallpaper.utils.YokaLog;

public class PushServiceMonitor extends IntentService {

	private static final String TAG = "PushServiceMonitor";

	public PushServiceMonitor() {
		super("PushServiceMonitor");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		YokaLog.w(TAG, "PushService monitor is working!!");

		long activeTime = PushUtil.getActivePushServiceTime(this);

		// Converts minutes to milliseconds; for example, a 30-minute cycle gives 1,800,000 ms.
		long pushCycle = PushUtil.getPushCycleMinutes(this) * 60 * 1000;

		// 允许的误差时间
		long errorLimit = 1000 * 60;

		YokaLog.i(TAG, "CurrentSystemClock = " + SystemClock.elapsedRealtime());
		YokaLog.i(TAG, "ActiveTime = " + activeTime);
		YokaLog.i(TAG, "SystemClock.elapsedRealtime() - activeTime  = " + (SystemClock.elapsedRealtime() - activeTime));
		YokaLog.i(TAG, "PushCycle + errorLimit = " + (pushCycle + errorLimit));

		/*
		 * 当前间隔 > PushCycle + errorLimit
		 */
		if (SystemClock.elapsedRealtime() - activeTime > (pushCycle + errorLimit)) {
			// Example: with a 30-minute cycle the threshold is 1,860,000 ms, so an activation 32
			// minutes ago (1,920,000 ms) triggers a restart. Both sides use elapsedRealtime, so
			// time spent asleep counts.
			PushUtil.newInstance(this).activePushService("Monitor push service may have died , restart push service!");
		}

	}
}
