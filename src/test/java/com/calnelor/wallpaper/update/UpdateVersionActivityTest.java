/*
 * Drives the app's update flow under Robolectric: the check at start, the manual check from the
 * settings screen, the automatic check, the update screen and the download service, with
 * StubServer answering posts to interface 10. Each test sets the installed version through
 * DeviceInfoUtil before a check, and the @After method puts it back to 1.0 so the next test's
 * check at start finds no newer version. Checks run as background tasks, so each check is followed
 * by Await.tasks before the started activity or the latest toast is read. Two tests swap the JVM's
 * security manager or default crash handler and put it back in finally blocks, and one replaces
 * Network's static instance by reflection.
 */
package com.calnelor.wallpaper.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.SettingActivity;
import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.stubserver.StubServer;
import com.calnelor.wallpaper.utils.CheckUpdateUtil;
import com.calnelor.wallpaper.utils.DeviceInfoUtil;
import com.calnelor.wallpaper.utils.Network;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The update check at start and from the settings screen, the update screen and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionActivityTest extends FreshProcess {

	private Application app;
	/**
	 * Preferences under MyDirectory.SHAREDPREFERENCES, holding the uuid sent as hu and the
	 * notice_day and soft_version values that decide whether an automatic check prompts.
	 */
	private SharedPreferences sp;

	/** Waits for the start-up check of this test's install, which runs as version 1.0, the newest. */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences(MyDirectory.SHAREDPREFERENCES, 0);
		// The post from the check at start is found by this install's uuid in hu and upgrademode
		// 1; the manual check posts upgrademode 2, as the first test asserts.
		final String uuid = sp.getString("uuid", null);
		Await.until("the check at start", () -> {
			for (Map<String, String> check : StubServer.posted("10")) {
				if (uuid.equals(check.get("hu")) && "1".equals(check.get("upgrademode"))) {
					return true;
				}
			}
			return false;
		});
		// Lets the reply be handled before asserting; since 1.0 is the newest, no update screen
		// may have been started, and reading it here also keeps one from leaking into a test.
		Await.tasks();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@After
	public void installedVersion() {
		// The device info is shared, and later checks read this value as the installed version.
		DeviceInfoUtil.getDeviceInfo(app).setSoftVersion("1.0");
	}

	/**
	 * Sets the installed version, taps the check on the settings screen, waits for the reply and
	 * builds the update screen from the intent the check started, so a test gets the screen a user
	 * would.
	 */
	private UpdateVersionActivity checkFromSettings(String installed) throws Exception {
		DeviceInfoUtil.getDeviceInfo(app).setSoftVersion(installed);
		final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.about_check).performClick();
		Await.tasks();
		Intent prompt = shadowOf(setting).getNextStartedActivity();
		assertEquals(UpdateVersionActivity.class.getName(), prompt.getComponent().getClassName());
		return Robolectric.buildActivity(UpdateVersionActivity.class, prompt).setup().get();
	}

	private static String text(UpdateVersionActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void manualCheckShowsTheUpdateAndDownloadsAndInstallsIt() throws Exception {
		// 0.9.5 is below the server's 1.0, so the manual check offers an update.
		final UpdateVersionActivity screen = checkFromSettings("0.9.5");
		assertEquals("2", StubServer.posted("10").get(StubServer.posted("10").size() - 1).get("upgrademode"));
		assertEquals("新增明信片功能", text(screen, R.id.update_app_des));
		assertEquals("最新版本:1.0", text(screen, R.id.update_app_version));
		assertEquals("安装包大小:0.02M", text(screen, R.id.update_app_psize));

		// The left button only records UpdateApkService as started; nothing downloads until the
		// service is built and run below.
		screen.findViewById(R.id.btn_left).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateApkService.class.getName(), start.getComponent().getClassName());
		assertTrue(screen.findViewById(R.id.update_progress_layout).isShown());

		// Past 21 MB the percentage must not overflow.
		app.sendBroadcast(new Intent(UpdateApkService.ACTION_UPDATE_VERSION).putExtra("max", 30000000L)
				.putExtra("progress", 25000000L));
		// 25000000 * 100 / 30000000 is 83 after integer division; the product 2500000000 is above
		// the int range, which is where the 21 MB bound comes from (about 21474836 * 100).
		Await.until("83%", () -> "83%".equals(text(screen, R.id.update_progress_text)));

		// Runs the recorded service by hand with start id 1, so the package really is fetched from
		// StubServer.
		Robolectric.buildService(UpdateApkService.class, start).create().startCommand(0, 1);
		final ProgressBar bar = (ProgressBar) screen.findViewById(R.id.update_progress_bar);
		// The package is 20480 bytes, which is also the 0.02M shown above: 20480 / 1048576 is
		// about 0.0195, rounded to two places.
		Await.until("the whole package", () -> bar.getMax() == 20480 && bar.getProgress() == 20480);
		assertEquals("100%", text(screen, R.id.update_progress_text));
		File apk = new File(Environment.getExternalStorageDirectory(), "fushimeirong_1.0.apk");
		assertEquals(20480, apk.length());
		// Once written, the file is handed to the installer as a VIEW intent with the APK mime
		// type, and the screen closes.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(screen.isFinishing());
		Await.until("the end of the download", () -> !UpdateApkService.isRunning);
		// After the service has ended, no second install intent may appear.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aBackgroundDownloadInstallsOnceTheScreenIsClosed() throws Exception {
		DeviceInfoUtil.getDeviceInfo(app).setSoftVersion("0.9.5");
		// The screen opened by the automatic check closes as soon as the download starts;
		// destroying it before the service runs shows the install does not need the screen.
		ActivityController<UpdateVersionActivity> screen = Robolectric.buildActivity(UpdateVersionActivity.class,
				automaticCheck()).setup();
		screen.get().findViewById(R.id.btn_left).performClick();
		assertTrue(screen.get().isFinishing());
		screen.destroy();
		Robolectric.buildService(UpdateApkService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Await.until("the end of the download", () -> !UpdateApkService.isRunning);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		UpdateVersionActivity screen = checkFromSettings("0.9.5");
		screen.findViewById(R.id.btn_left).performClick();
		assertNotNull(shadowOf(app).getNextStartedService());
		// Once the download starts, the right button becomes the cancel button; pressing it stops
		// the service and closes the screen.
		assertEquals("取消更新", ((Button) screen.findViewById(R.id.btn_right)).getText().toString());
		screen.findViewById(R.id.btn_right).performClick();
		assertEquals(UpdateApkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void forcedUpdateBlocksBackAndExitsWhenDeclined() throws Exception {
		// 0.8 gets a forced update: the right button reads as a deferral, and back is swallowed,
		// with onKeyDown returning false and the screen staying open.
		UpdateVersionActivity screen = checkFromSettings("0.8");
		assertEquals("以后再说", ((Button) screen.findViewById(R.id.btn_right)).getText().toString());
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(screen.isFinishing());

		SecurityManager before = System.getSecurityManager();
		// Declining a forced update calls System.exit; this manager turns the exit into an
		// exception carrying the status, and its empty checkPermission allows everything else,
		// including restoring the old manager.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			screen.findViewById(R.id.btn_right).performClick();
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restoring in finally keeps a failed assertion here from blocking exit in later
			// tests.
			System.setSecurityManager(before);
		}
		assertTrue(screen.isFinishing());
	}

	@Test
	public void manualCheckReportsNoUpdateAndAFailure() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The installed 1.0 is the newest, so the manual check shows the no-update toast.
		setting.findViewById(R.id.about_check).performClick();
		Await.tasks();
		assertEquals("您当前使用的是最新版本", ShadowToast.getTextOfLatestToast());

		// With the server down, the same check shows the network failure toast and opens no
		// screen; the server is restarted in finally so later tests have it.
		StubServer.stop();
		try {
			setting.findViewById(R.id.about_check).performClick();
			Await.tasks();
		} finally {
			StubServer.start();
		}
		assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	/** The app's Network, answering the update checks with the given reply. */
	private static void replyToChecks(final String reply) throws Exception {
		// Replaces the singleton by reflection; update checks get the given reply, and every other
		// interface type still goes to the server.
		Field instance = Network.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, new Network() {
			public String requestByPostMethod(Context context, Map<String, String> params, Object extra,
					InterfaceType type) {
				return type == InterfaceType.CHECK_UPDATE ? reply : super.requestByPostMethod(context, params, extra, type);
			}
		});
	}

	@Test
	public void aReplyWithoutContentsUrlOrDaysIsAFailure() throws Exception {
		final List<Throwable> crashes = new Vector<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A parse failure on a background thread would not fail the test by itself, so uncaught
		// exceptions are collected and the list must be empty at the end.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
			// A nonzero State code with no Contents shows the network failure toast, and the
			// automatic check stays silent.
			replyToChecks("{\"State\":{\"Code\":1,\"Msg\":\"failed\"}}");
			setting.findViewById(R.id.about_check).performClick();
			Await.tasks();
			assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
			assertNull(automaticCheck());

			// Contents without a Url gives the toast for no valid version.
			replyToChecks("{\"State\":{\"Code\":0},\"Contents\":{\"Update\":1,\"Version\":\"1.1\"}}");
			setting.findViewById(R.id.about_check).performClick();
			Await.tasks();
			assertEquals("无有效更新版本", ShadowToast.getTextOfLatestToast());
			assertNull(automaticCheck());

			// The same version again, days after its prompt, with no ExpiredDays.
			sp.edit().putLong("notice_day", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).putString("soft_version", "1.1")
					.commit();
			// Four days would prompt again with the server's normal reply, as the automatic test
			// shows; with no ExpiredDays in the reply the same age gives no prompt.
			replyToChecks("{\"State\":{\"Code\":0},\"Contents\":{\"Update\":1,\"Version\":\"1.1\",\"Url\":"
					+ "\"http://pic.service-host.example/apk/wallpaper-1.2.0.apk\"}}");
			assertNull(automaticCheck());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing the printed list makes a failure show each crash's message.
		assertEquals("[]", crashes.toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Runs one automatic check and returns the activity it started, or null; reading the next
	 * started activity also consumes it, so each call sees only its own prompt.
	 */
	private Intent automaticCheck() throws Exception {
		new CheckUpdateUtil(app).automaticCheckUpdate();
		Await.tasks();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void automaticCheckPromptsFirstOnAnotherVersionAfterTheDaysOrWhenForced() throws Exception {
		DeviceInfoUtil.getDeviceInfo(app).setSoftVersion("0.9.5");
		// The first sight of a new version prompts in background mode and records that version as
		// soft_version.
		Intent prompt = automaticCheck();
		assertEquals(UpdateVersionActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals(UpdateVersionActivity.STYLE_BACKGROUND, prompt.getIntExtra("mode", 0));
		assertEquals("1.0", sp.getString("soft_version", null));

		// Same version, prompted a moment ago: no prompt.
		assertNull(automaticCheck());
		// Two days after the prompt is still too soon.
		sp.edit().putLong("notice_day", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
		assertNull(automaticCheck());
		// Four days is past the wait, so it prompts again and starts a new wait, which is why the
		// next check is silent.
		sp.edit().putLong("notice_day", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
		assertNotNull(automaticCheck());
		assertNull(automaticCheck());
		// A stored version other than the server's counts as a new one and prompts at once.
		sp.edit().putString("soft_version", "0.9").commit();
		assertNotNull(automaticCheck());

		// Installed 0.8 gets a forced update, which prompts on every check whatever the days.
		DeviceInfoUtil.getDeviceInfo(app).setSoftVersion("0.8");
		assertNotNull(automaticCheck());
		assertNotNull(automaticCheck());

		// A failed automatic check shows neither a screen nor a toast.
		StubServer.stop();
		try {
			assertNull(automaticCheck());
		} finally {
			StubServer.start();
		}
		assertNull(ShadowToast.getLatestToast());
	}
}
