package com.calnelor.wallpaper.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.calnelor.wallpaper.Manifest;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.utils.FileUtil;
import com.calnelor.wallpaper.utils.YokaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载升级包：把 download_url 下载到外部存储的 fileName.apk，以广播 android.intent.action.updateversion
 * 报告 max、progress（字节），失败时报告 interrupt；升级界面已关闭时，下载完成后交给系统安装。stopService 取消下载。
 */
public class UpdateApkService extends Service {
	private static final String TAG = UpdateApkService.class.getSimpleName();
	public static final String ACTION_UPDATE_VERSION = "android.intent.action.updateversion";

	public static boolean isRunning = false;

	private volatile boolean cancelled = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isRunning && intent != null) {
			isRunning = true;
			final String url = intent.getStringExtra("download_url");
			final File apk = new File(Environment.getExternalStorageDirectory(), intent.getStringExtra("fileName") + ".apk");
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(url, apk);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	private void download(String url, File apk) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			long max = conn.getContentLength();
			InputStream input = conn.getInputStream();
			OutputStream output = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			long progress = 0;
			int percent = -1;
			// An open update screen installs on the last progress broadcast itself.
			boolean screenOpen = false;
			int count;
			try {
				while (!cancelled && (count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
					progress += count;
					// One broadcast per percent.
					if (max > 0 && progress * 100 / max != percent) {
						percent = (int) (progress * 100 / max);
						screenOpen = ((MyApplication) getApplication()).getActivityManager().isOpen(UpdateVersionActivity.class);
						sendProgress(max, progress, false);
					}
				}
			} finally {
				output.close();
				input.close();
			}
			if (cancelled) {
				apk.delete();
			} else if (!screenOpen) {
				install(apk);
			}
		} catch (Exception e) {
			YokaLog.e(TAG, "download failed", e);
			apk.delete();
			if (!cancelled) {
				sendProgress(0, 0, true);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			isRunning = false;
			if (!cancelled) {
				stopSelf();
			}
		}
	}

	private void sendProgress(long max, long progress, boolean interrupt) {
		Intent intent = new Intent(ACTION_UPDATE_VERSION);
		intent.putExtra("max", max);
		intent.putExtra("progress", progress);
		intent.putExtra("interrupt", interrupt);
		sendBroadcast(intent, Manifest.permission.UPDATE_VERSION);
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}
}
