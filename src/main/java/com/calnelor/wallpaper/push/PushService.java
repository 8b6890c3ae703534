/*
 * Started by the alarm that YokaPushManager sets. Each run records the time it woke, calls
 * PushUtil.activePushService, pulls a pending message, and posts it as a notification. The mapping
 * from type to target matches PushReceiver's, but the targets get no fromPush or push_id extras
 * and no arrival is traced. Notifications are keyed by title hash, so a new push with the same
 * title replaces the one already shown.
 */
package com.calnelor.wallpaper.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.BootActivity;
import com.calnelor.wallpaper.activity.PushAppDetailActivity;
import com.calnelor.wallpaper.activity.RecommendActivity;
import com.calnelor.wallpaper.utils.PushUtil;
import com.calnelor.wallpaper.utils.YokaLog;

import org.apache.commons.lang3.StringUtils;

public class PushService extends IntentService {

	private static final String TAG = "PushService";
	/**
	 * Notification相关
	 */
	private NotificationManager mNotificationManager;
	private Context mContext;

	public PushService() {
		super("FashionPushService");// 这里调用的是IntentService类的构造方法，设置类名
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set in onCreate, which always runs before onHandleIntent.
		mContext = this;
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		YokaLog.d(TAG, "PushService is open..");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// 记录启动发生时间，只要是唤醒了PushService就记录
		long relativeTime = SystemClock.elapsedRealtime();
		// Saved on every wake-up, before the message check, so the recorded time advances even
		// when nothing is pending.
		PushUtil.newInstance(mContext).saveActivePushServiceTime(relativeTime);

		// Runs before pullMessage on every wake-up, whatever the pull later returns.
		PushUtil.newInstance(mContext).activePushService("push service opening the will to activate every time!");

		// 获取消息
		PushUtil.MsgInfo msg = PushUtil.newInstance(mContext).pullMessage();

		// A null result or type -1 posts nothing.
		if (msg == null || msg.type == -1) {
			// 无消息需要显示。
			YokaLog.d(TAG, "Cannot show notification because get response field is null or type is '-1'");
		} else {
			// Types not listed fall out of the switch without a notification.
			switch (msg.type) {
			// 弹出升级提示
			case 1:
				if (!StringUtils.isBlank(msg.apkUrl)) {
					Uri uri = Uri.parse(msg.apkUrl);
					Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					showNotification(msg.title, msg.summary, mIntent);
				} else {
					YokaLog.d(TAG, "Type is '1' but cannot show notify because apk url is null");
				}
				break;
			// 跳到首页
			case 0:
				// No push extras are attached here, unlike the same case in PushReceiver.
				Intent appIntent = new Intent(PushService.this, BootActivity.class);
				showNotification(msg.title, msg.summary, appIntent);
				break;
			// 跳到接受页
			case 2:
				Intent recommendIntent = new Intent(PushService.this, RecommendActivity.class);
				showNotification(msg.title, msg.summary, recommendIntent);
				break;
			// 跳到停留页
			case 3:
				Intent pushAppIntent = new Intent(PushService.this, PushAppDetailActivity.class);
				pushAppIntent.putExtra("PushAppDetailInfo", msg.pushAppDetailInfo);
				showNotification(msg.title, msg.summary, pushAppIntent);
				break;
			}
		}
	}

	private void showNotification(String title, String summary, Intent intent) {
		Notification.Builder builder = new Notification.Builder(PushService.this).setSmallIcon(R.drawable.app_icon).setTicker(title)
				.setWhen(System.currentTimeMillis());

		// The request code is random, from 0 to 100. FLAG_CANCEL_CURRENT replaces a matching
		// pending intent so the new intent's extras are the ones delivered.
		int notificationCode = (int) Math.round(Math.random() * 100);
		PendingIntent pendingIntent = PendingIntent.getActivity(PushService.this, notificationCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification = builder.setContentTitle(title).setContentText(summary).setContentIntent(pendingIntent)
				.build();
		// 触发这句代码后状态栏会闪烁一下
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;

		// 用title hash代码，好区分每个push
		mNotificationManager.notify(title.hashCode(), notification);

		// The hash logged here is the same value used as the notification id.
		YokaLog.d(TAG, "notify -> title hash code : " + title.hashCode()); // 查看推送消息的hash码

	}

}
