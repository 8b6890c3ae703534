/*
 * Exercises the timed pull by PushService, its PushServiceMonitor watchdog, messages from the
 * JPush SDK through PushReceiver, and the PushAppDetailActivity screen. Each test first ends the
 * process and runs the application's onCreate again, which arms the alarms that the tests find by
 * target service. Firing an alarm yields the started service intent, which the test hands to a
 * newly built IntentService. The requests StubServer recorded under "102", "128" and "21" and the
 * posted notifications show what each step did.
 */
package com.calnelor.wallpaper.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.BootActivity;
import com.calnelor.wallpaper.activity.PushAppDetailActivity;
import com.calnelor.wallpaper.activity.RecommendActivity;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.stubserver.StubServer;
import com.calnelor.wallpaper.utils.PushUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

/** The timed pull, its watchdog, pushed messages and the pushed-app screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends FreshProcess {

	/**
	 * One minute in milliseconds, the unit the alarm times are compared in.
	 */
	private static final long MINUTE = 60 * 1000;
	private Application app;

	@Before
	public void freshProcess() throws Exception {
		// Each test starts as a new process would, from the application's own start.
		endProcess();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		// onCreate arms the pull and watchdog alarms that the tests look for.
		app.onCreate();
	}

	/** The alarm set for the service, or null. */
	private ScheduledAlarm alarmFor(Class<?> service) {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			// Matches the class against the component of the intent saved in each alarm's
			// PendingIntent; the first match is returned.
			if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		// Null when no alarm targets the service, as after cancelPushService.
		return null;
	}

	/** Fires the alarm and gives the intent of the service it starts. */
	private Intent fire(ScheduledAlarm alarm) {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).fireAlarm(alarm);
		// Firing sends the PendingIntent, so the service it starts is the next one recorded on the
		// application.
		return shadowOf(app).getNextStartedService();
	}

	private Intent pull() {
		Intent intent = fire(alarmFor(PushService.class));
		// onHandleIntent is called directly on a created service, so the pull runs on the test
		// thread before pull() returns.
		Robolectric.buildIntentService(PushService.class, intent).create().get().onHandleIntent(intent);
		return intent;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Intent opens(Notification notification) {
		// The intent the notification's content PendingIntent would send.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void theAlarmPullsEachMessageStoresAcatAndCycleAndPostsItsNotification() {
		// The first pull is due 5 minutes out, and the watchdog repeats every minute.
		assertEquals(SystemClock.elapsedRealtime() + 5 * MINUTE, alarmFor(PushService.class).triggerAtTime);
		assertEquals(MINUTE, alarmFor(PushServiceMonitor.class).interval);

		// The first pull still rearms 5 minutes out; the 30 minute cycle it stores is first used
		// by the rearm after the second pull.
		pull();
		assertEquals(SystemClock.elapsedRealtime(), (long) PushUtil.getActivePushServiceTime(app));
		assertEquals(SystemClock.elapsedRealtime() + 5 * MINUTE, alarmFor(PushService.class).triggerAtTime);
		assertEquals(30, PushUtil.getPushCycleMinutes(app));
		assertEquals(1714000000001L, (long) PushUtil.getLastTimeStamp(app));
		assertEquals(BootActivity.class.getName(), opens(notifications().get(0)).getComponent().getClassName());

		pull();
		assertEquals(SystemClock.elapsedRealtime() + 30 * MINUTE, alarmFor(PushService.class).triggerAtTime);
		// The second message opens the APK URL with ACTION_VIEW, the third opens
		// RecommendActivity, and the fourth opens the app detail screen with the PushAppDetailInfo
		// extra.
		Intent apk = opens(notifications().get(1));
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals("http://pic.service-host.example/apk/wallpaper-1.2.0.apk", apk.getDataString());
		pull();
		assertEquals(RecommendActivity.class.getName(), opens(notifications().get(2)).getComponent().getClassName());
		pull();
		Intent app3 = opens(notifications().get(3));
		assertEquals(PushAppDetailActivity.class.getName(), app3.getComponent().getClassName());
		assertNotNull(app3.getSerializableExtra("PushAppDetailInfo"));
		// The fifth pull adds no notification, leaving 4.
		pull();
		assertEquals(4, notifications().size());

		// Five pulls made five requests; each sends as acat the timestamp kept by the one before,
		// from "0" on the first to "1714000000004" on the fifth.
		List<Map<String, String>> posted = StubServer.posted("102");
		assertEquals(5, posted.size());
		assertEquals("0", posted.get(0).get("acat"));
		assertEquals("1714000000004", posted.get(4).get("acat"));
		// Neither a device id nor ANDROID_ID under Robolectric.
		assertEquals("0000000000000000", posted.get(0).get("adid"));
	}

	@Test
	public void codeOneStoresOnlyTheCycle() {
		// Writes the timestamp straight into the YOKA_SP preferences under acat, where
		// getLastTimeStamp reads it back unchanged after the pull.
		app.getSharedPreferences("YOKA_SP", Context.MODE_PRIVATE).edit().putLong("acat", 1714000000005L).commit();
		pull();
		assertEquals(30, PushUtil.getPushCycleMinutes(app));
		assertEquals(1714000000005L, (long) PushUtil.getLastTimeStamp(app));
		assertTrue(notifications().isEmpty());
	}

	private static void monitor(Intent intent) {
		// Runs the watchdog's handling on the test thread, as pull() does for PushService.
		Robolectric.buildIntentService(PushServiceMonitor.class, intent).create().get().onHandleIntent(intent);
	}

	@Test
	public void theWatchdogRearmsThePullOnlyWhenTheLastActivationIsOlderThanTheCyclePlusAMinute() {
		// With the pull alarm cancelled, an activation exactly 6 minutes old, the 5 minute cycle
		// plus one, is not yet late, so the watchdog arms nothing.
		YokaPushManager.newInstance(app).cancelPushService();
		PushUtil.newInstance(app).saveActivePushServiceTime(SystemClock.elapsedRealtime() - 6 * MINUTE);
		monitor(fire(alarmFor(PushServiceMonitor.class)));
		assertNull(alarmFor(PushService.class));

		// One millisecond older passes the limit, and the watchdog rearms the pull 5 minutes out.
		PushUtil.newInstance(app).saveActivePushServiceTime(SystemClock.elapsedRealtime() - 6 * MINUTE - 1);
		monitor(fire(alarmFor(PushServiceMonitor.class)));
		assertEquals(SystemClock.elapsedRealtime() + 5 * MINUTE, alarmFor(PushService.class).triggerAtTime);
	}

	/** The JPush custom message of one push, with the server's PT. */
	private static String message(int pt, int type, String pushId) {
		// Only PT, type and push_id vary; the hot_app block fills the app detail screen.
		return "{\"State\":{\"Code\":0,\"Msg\":\"ok\"},\"Contents\":{\"PT\":" + pt
				+ ",\"refresh_date\":9,\"refresh_FQCY\":1,\"url\":\"\",\"title\":\"t" + pushId
				+ "\",\"summary\":\"s\",\"type\":" + type + ",\"push_id\":\"" + pushId + "\",\"hot_app\":"
				+ "{\"hot_title\":\"Album\",\"hot_summary\":\"Sorts photos\",\"hot_app_name\":\"Album app\","
				+ "\"hot_download_url\":\"http://pic.service-host.example/apk/wallpaper-1.2.0.apk\","
				+ "\"hot_thumb_url\":\"http://pic.service-host.example/pics/w5.jpg\","
				+ "\"hot_img_url\":\"http://pic.service-host.example/pics/w4.jpg\",\"hot_score\":4,\"hot_size\":3.5}}}";
	}

	/** Sends the message as the push SDK does and runs the service the receiver starts. */
	private void receive(IntentServiceController<PushReceiver> service, String message) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.calnelor.wallpaper")
				.putExtra(JPushInterface.EXTRA_MESSAGE, message));
		// Idling the main looper delivers the broadcast, and the next started service must be
		// PushReceiver itself.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(PushReceiver.class.getName(), intent.getComponent().getClassName());
		// The caller's controller handles the intent, so one service instance can take several
		// messages before it is destroyed.
		service.get().onHandleIntent(intent);
	}

	@Test
	public void aPushedMessagePassingThePtGateIsTracedAndNotifiedAndTheWakeLockIsReleased() throws Exception {
		IntentServiceController<PushReceiver> service = Robolectric.buildIntentService(PushReceiver.class).create();
		// PT 1 passes and is notified.
		receive(service, message(1, 0, "j1"));
		// PT 2: JPush messages are off.
		receive(service, message(2, 0, "j2"));
		// Destroying the service must leave no wake lock held.
		service.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Only j1 is reported under "128"; the PT 2 message is neither reported nor notified.
		Await.until("PUSH_RECEIVED", () -> StubServer.posted("128").size() == 1);
		assertEquals("j1", StubServer.posted("128").get(0).get("push_id"));
		assertEquals(1, notifications().size());
		Intent boot = opens(notifications().get(0));
		assertEquals(BootActivity.class.getName(), boot.getComponent().getClassName());
		// The notification opens BootActivity, marked as coming from a push and carrying the push
		// id.
		assertTrue(boot.getBooleanExtra("fromPush", false));
		assertEquals("j1", boot.getStringExtra("push_id"));
	}

	@Test
	public void thePushedAppScreenShowsTheAppAndOpensItsDownloadAndMoreApps() throws Exception {
		// Deletes earlier downloads, so the file lengths checked below come from this screen.
		new File(MyDirectory.PUSH_APP_DETAIL, "w4.jpg").delete();
		new File(MyDirectory.PUSH_APP_DETAIL, "w5.jpg").delete();
		// PT 3 with type 3 gives a notification that opens the detail screen.
		receive(Robolectric.buildIntentService(PushReceiver.class).create(), message(3, 3, "j3"));
		PushAppDetailActivity screen = Robolectric.buildActivity(PushAppDetailActivity.class,
				opens(notifications().get(0))).setup().get();

		assertEquals("Album app", ((TextView) screen.findViewById(R.id.push_app_detail_title)).getText().toString());
		assertEquals("Album app", ((TextView) screen.findViewById(R.id.push_app_detail_app_name)).getText().toString());
		assertEquals("Sorts photos",
				((TextView) screen.findViewById(R.id.push_app_detail_app_summary_content)).getText().toString());
		// hot_size 3.5 is shown as text unchanged.
		assertEquals("3.5", ((TextView) screen.findViewById(R.id.push_app_detail_size_content)).getText().toString());
		// The picture w4 and the thumb w5 are downloaded into PUSH_APP_DETAIL in the background,
		// and both image views end with bitmaps.
		Await.until("the picture and icon", () -> new File(MyDirectory.PUSH_APP_DETAIL, "w4.jpg").length() > 0
				&& ((ImageView) screen.findViewById(R.id.push_app_detail_icon)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) screen.findViewById(R.id.push_app_detail_app_image)).getDrawable() instanceof BitmapDrawable);
		assertTrue(new File(MyDirectory.PUSH_APP_DETAIL, "w5.jpg").length() > 0);
		// Opening the screen reports the push id once under "21".
		Await.until("PUSH_CALLBACK", () -> StubServer.posted("21").size() == 1);
		assertEquals("j3", StubServer.posted("21").get(0).get("push_id"));

		// Both the picture and the download button open hot_download_url.
		for (int id : new int[] { R.id.push_app_detail_app_image, R.id.push_app_detail_download_button }) {
			screen.findViewById(id).performClick();
			Intent download = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals("http://pic.service-host.example/apk/wallpaper-1.2.0.apk", download.getDataString());
		}
		// The more-apps button opens RecommendActivity.
		screen.findViewById(R.id.push_app_detail_more_apps_button).performClick();
		assertEquals(RecommendActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
