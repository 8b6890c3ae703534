/*
 * Receives JPush broadcast intents that runIntentInService forwards here by class name, after
 * taking a partial wake lock so the CPU keeps running until the work is queued. onHandleIntent
 * runs on the IntentService worker thread and dispatches on the intent action. Registration and
 * notification events are only logged. Custom messages are parsed through PushUtil, traced, mapped
 * by type to an activity or a download link, and posted as a notification. The wake lock is one
 * static object shared by every start, and onDestroy releases it once IntentService has drained
 * its queue.
 */
package com.calnelor.wallpaper.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import cn.jpush.android.api.JPushInterface;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.BootActivity;
import com.calnelor.wallpaper.activity.PushAppDetailActivity;
import com.calnelor.wallpaper.activity.RecommendActivity;
import com.calnelor.wallpaper.utils.PushReceivedTracer;
import com.calnelor.wallpaper.utils.PushUtil;
import com.calnelor.wallpaper.utils.YokaLog;

import org.apache.commons.lang3.StringUtils;

public class PushReceiver extends IntentService{
	private static final String TAG = "PushReceiver";
	private Context mContext;
	/**
	 * Reports the arrival of each parsed push; created once per service instance in onCreate.
	 */
	private PushReceivedTracer mPushReceivedTracer;

	private static final String WAKELOCK_KEY = "FASHION_PUSH";

	/**
	 * Notification相关
	 */
	private NotificationManager mNotificationManager;
	/**
	 * Static because runIntentInService runs outside any service instance, yet onDestroy of the
	 * started instance must release the same lock; null until the first start.
	 */
	private static PowerManager.WakeLock mWakeLock;

	public PushReceiver() {
		super("PushReceiverService2");// 这里调用的是IntentService类的构造方法，设置类名
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// All three fields are set here before any intent is handled, since IntentService calls
		// onCreate before onHandleIntent.
		mContext = this;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mPushReceivedTracer = new PushReceivedTracer(mContext);

		YokaLog.d(TAG, "PushService is open..");
	}

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Dispatch is by action string; only ACTION_MESSAGE_RECEIVED leads to a notification built
		// by this app, and every other action is just logged.
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			YokaLog.d(TAG, "接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			YokaLog.d(TAG, "接收UnRegistration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			YokaLog.d(TAG, "接收到推送下来的自定义消息: " + message);
			// A custom message brings no system notification of its own, so one is built here from
			// the payload.
			messageAnalysis(message, PushUtil.PUSH_FROM_JPUSH);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			YokaLog.d(TAG, "接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			YokaLog.d(TAG, "接收到推送下来的通知的ID: " + notificationId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			YokaLog.d(TAG, "用户点击打开了通知");
		} else {
			YokaLog.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 结束
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static field makes the next runIntentInService create a fresh lock instead
		// of reusing a released one.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * 启动服务所要做的工作.
	 */
	static void runIntentInService(Context context, Intent intent) {
		// Created lazily on the first start; later starts reuse the same lock until onDestroy
		// clears it.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);// 获取电源管理器对象
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);// 配他个锁只有关闭屏幕时cpu继续工作，一般情况下关闭屏幕cpu不转了
			// One release in onDestroy frees the lock however many intents acquired it.
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();
		String packageName = context.getPackageName();
		// The name is built from the app package, so it resolves to this class only while the
		// application package is com.calnelor.wallpaper.
		String className = packageName + ".push.PushReceiver";
		// Retargets the caller's intent at this service while keeping its action and extras, which
		// onHandleIntent reads.
		intent.setClassName(context, className);
		context.startService(intent);
	}

	/*
	 * 消息解析
	 */
	private void messageAnalysis(String msgString, int from) {
		// A null result or type -1 means there is nothing to show, so nothing is traced or posted.
		PushUtil.MsgInfo msg = PushUtil.newInstance(this).messageParsing(msgString, from);
		if (msg == null || msg.type == -1) {
			// 无消息需要显示。
			YokaLog.d(TAG, "Cannot show notification because get response field is null or type is '-1'");
		} else {
			// 汇报一下，push已经到达
			mPushReceivedTracer.tracePush(msg.pushId);

			YokaLog.e(TAG, "提示：收到push！！！！");

			// Types 0, 2 and 3 open an activity in this app with fromPush and push_id extras, and
			// type 1 opens the APK URL. Any other type posts nothing, even though the arrival was
			// already traced.
			switch (msg.type) {
			// 弹出升级提示
			case 1:
				// Without a URL there is nothing for ACTION_VIEW to open, so no notification is
				// shown.
				if (!StringUtils.isBlank(msg.apkUrl)) {
					Uri uri = Uri.parse(msg.apkUrl);
					Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
					// Starting an activity from outside an activity context requires NEW_TASK.
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					showNotification(msg.title, msg.summary, mIntent);
				} else {
					YokaLog.d(TAG, "Type is '1' but cannot show notify because apk url is null");
				}
				break;
			// 跳到首页
			case 0:
				Intent appIntent = new Intent(this, BootActivity.class);
				appIntent.putExtra("fromPush", true);
				appIntent.putExtra("push_id", msg.pushId);
				showNotification(msg.title, msg.summary, appIntent);
				break;
			// 跳到接受页
			case 2:
				Intent recommendIntent = new Intent(this, RecommendActivity.class);
				recommendIntent.putExtra("fromPush", true);
				recommendIntent.putExtra("push_id", msg.pushId);
				showNotification(msg.title, msg.summary, recommendIntent);
				break;
			// 跳到停留页
			case 3:
				Intent pushAppIntent = new Intent(this, PushAppDetailActivity.class);
				pushAppIntent.putExtra("fromPush", true);
				pushAppIntent.putExtra("push_id", msg.pushId);
				// The parsed detail object travels as an extra, so the detail screen gets the
				// pushed content from the intent.
				pushAppIntent.putExtra("PushAppDetailInfo", msg.pushAppDetailInfo);
				showNotification(msg.title, msg.summary, pushAppIntent);
				break;
			}
		}
	}

	/**
	 * Wraps the intent in a tap action, builds the notification and posts it under a random id.
	 */
	private void showNotification(String title, String summary, Intent intent) {
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.app_icon).setTicker(title)
				.setWhen(System.currentTimeMillis());

		// The request code is a random value from 0 to 100, for example 0.456 × 100 rounds to 46.
		// With FLAG_CANCEL_CURRENT, a pending intent that matches this code and intent is
		// cancelled and replaced, so stale extras are not delivered.
		int notificationCode = (int) Math.round(Math.random() * 100);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification = builder.setContentTitle(title).setContentText(summary).setContentIntent(pendingIntent)
				.build();
		// 触发这句代码后状态栏会闪烁一下
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// DEFAULT_ALL enables the default sound, vibration and lights.
		notification.defaults = Notification.DEFAULT_ALL;

		// The id is drawn again, separately from the request code. notify replaces a shown
		// notification only when the ids are equal, so different draws appear as separate entries.
		notificationCode = (int) Math.round(Math.random() * 100);
		mNotificationManager.notify(notificationCode, notification);

		YokaLog.d(TAG, "notify -> title hash code : " + title.hashCode()); // 查看推送消息的hash码
	}

}
