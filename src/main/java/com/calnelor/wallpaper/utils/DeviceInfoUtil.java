package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.calnelor.wallpaper.entities.DeviceInfo;

public class DeviceInfoUtil {

	private static final String TAG = "DeviceInfoUtil";
	private static DeviceInfo deviceInfo;

	/**
	 * The first call fills the shared DeviceInfo; MyApplication then records the screen size in
	 * it. The device ID is null where the phone state cannot be read.
	 */
	public static synchronized DeviceInfo getDeviceInfo(Context context) {
		if (deviceInfo == null) {
			DeviceInfo info = new DeviceInfo();
			info.setDeviceModel(Build.MODEL);
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				info.setDeviceID(tm.getDeviceId());
			} catch (Exception e) {
				YokaLog.d(TAG, "getDeviceId failed: " + e);
			}
			try {
				info.setSoftVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (Exception e) {
				YokaLog.d(TAG, "versionName failed: " + e);
			}
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			info.setScreenWidth(dm.widthPixels);
			info.setScreenHeight(dm.heightPixels);
			deviceInfo = info;
		}
		return deviceInfo;
	}
}
