package com.calnelor.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.stubserver.StubServer;
import com.calnelor.wallpaper.utils.DeviceInfoUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The base of the tests that run the app. They share one JVM, and the app's static state within a
 * Robolectric sandbox, yet each starts as a new process of the app would: with the stand-in server
 * up, no singleton that keeps an earlier test's application, nothing that an earlier test saved in
 * the external storage that MyDirectory fixed at its first load, and the device's media store.
 */
public abstract class FreshProcess {

	/** The app's static fields that a new process starts empty (class.field, below the app's package). */
	private static final String[] STATICS = { "database.DatabaseHelper.db", "database.DatabaseHelper.instanceDbHelper",
			"database.DownloadManagerDBUtil.instance", "database.SucaiDbUtil.instance", "database.LogDBUtil.instance",
			"getDateUtils.GetPicGroupUtil.instance", "getDateUtils.GetEliteWallpaperUtil.instance",
			"getDateUtils.GetEliteWallpaperUtil.serverDate", "getDateUtils.GetHomePageUtil.instance",
			"push.YokaPushManager.pushManager", "push.PushReceiver.mWakeLock", "utils.PushUtil.pushUtil",
			"utils.MyActivityManager.instance", "utils.Network.instance", "utils.DeviceInfoUtil.deviceInfo",
			"utils.FavoriteDownloadUtil.lastTime", "utils.FavoriteDownloadUtil.toastCache",
			"fragment.EliteFragment.lastRefreshTime", "fragment.EliteFragment.dataList",
			"fragment.PicGroupFragment.lastRefreshTime", "fragment.PlayPicFragment.mContext", "activity.MainActivity.tracer",
			"activity.MainActivity.startTime", "activity.BootActivity.continuedTime", "activity.BootActivity.allHomeTime",
			"application.MyApplication.appVisible", "update.UpdateApkService.isRunning" };

	@BeforeClass
	public static void startTheServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopTheServer() {
		StubServer.stop();
	}

	/** Drops what an earlier test's threads, still at work, kept of its application. */
	@Before
	public void startProcess() throws Exception {
		dropStatics();
		// The screen size that MyApplication.onCreate recorded in the one DeviceInfo.
		DeviceInfoUtil.getDeviceInfo(RuntimeEnvironment.getApplication());
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
	}

	/** Drops what the app kept in statics and saved in the external storage, as the end of its process would. */
	@After
	public void endProcess() throws Exception {
		dropStatics();
		delete(new File(MyDirectory.ROOT_DIR));
	}

	private static void dropStatics() throws Exception {
		for (String name : STATICS) {
			int dot = name.lastIndexOf('.');
			Field field = Class.forName("com.calnelor.wallpaper." + name.substring(0, dot))
					.getDeclaredField(name.substring(dot + 1));
			field.setAccessible(true);
			Class<?> type = field.getType();
			if (List.class.isAssignableFrom(type)) {
				((List<?>) field.get(null)).clear();
			} else {
				field.set(null, type == boolean.class ? (Object) false : type == long.class ? (Object) 0L : null);
			}
		}
		WXAPIFactory.lastReq = null;
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Installs a WeChat client that can share to the moments too. */
	public static void installWeixin() {
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		weixin.versionCode = 0x21020001;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
	}

	/** The device's media store: one table of the columns the gallery save writes. */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, mime_type TEXT, _data TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
