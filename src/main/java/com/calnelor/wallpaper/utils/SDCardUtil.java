/*
 * Reports whether external storage is mounted by comparing the storage state string.
 */
package com.calnelor.wallpaper.utils;

import android.os.Environment;

/**
 * 判断SDcard是否存在
 */
public class SDCardUtil {
	
	public static boolean sdCardExists(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
