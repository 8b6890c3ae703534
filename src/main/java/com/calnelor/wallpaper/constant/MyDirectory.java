/*
 * Builds the app's storage paths from the external storage root. Paths that end in a separator are
 * directories, ready for a file name to be appended; APP_DIR, PIC_CACHE, HELP_LAYOUT and
 * PUSH_APP_DETAIL have no trailing separator. For example, with a root of /sdcard, BOOT_PIC is
 * /sdcard/.yoka_wallpaper/PIC_CACHE/BOOT_PIC/.
 */
package com.calnelor.wallpaper.constant;

import android.content.Context;
import android.os.Environment;

import com.calnelor.wallpaper.utils.SDCardUtil;

import java.io.File;

public class MyDirectory {

	/**
	 * Same file name that MyApplication opens for the install UUID.
	 */
	public static final String SHAREDPREFERENCES = "yoka_wallpaper_sp";
	

	
	/**
	 * Evaluated once at class load, so a later change of storage state does not update it or any
	 * path built on it.
	 */
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * 数据存储根目录
	 */
	public static final String APP_DIR = ROOT_DIR + File.separator + ".yoka_wallpaper";
	
	/**
	 * 图片缓存目录
	 */
	public static final String PIC_CACHE = APP_DIR + File.separator + "PIC_CACHE";
	
	/**
	 * 启动页图片目录
	 */
	public static final String BOOT_PIC = PIC_CACHE + File.separator + "BOOT_PIC" + File.separator;
	
	/**
	 * 临时图片目录
	 */
	public static final String TEMP_DIR = PIC_CACHE + File.separator + "TEMP" + File.separator;
	
	/**
     * 素材根目录
     */
	public static final String SUCAI = APP_DIR + File.separator + "SUCAI" + File.separator;
	
	/**
	 * 精选图片目录，无SD卡时使用应用缓存目录
	 * 
	 */
	private static final String ELITE_PIC = PIC_CACHE + File.separator + "ELITE_PIC" + File.separator;
	/**
	 * Uses the external path only when SDCardUtil.sdCardExists returns true. Otherwise it uses an
	 * ELITE_PIC folder under the app cache dir, which also ends in a separator.
	 */
	public static final String ELITE_PIC(Context context) {
		return SDCardUtil.sdCardExists() ? ELITE_PIC : context.getCacheDir().getPath()
				+ File.separator + "ELITE_PIC" + File.separator;
	}
	

	/**
	 * 精选存储路径
	 */
	public static final String RECOMMEND_APPLICATIONS = PIC_CACHE + File.separator + "RecommendApplications" + File.separator;

	/**
	 * 本地数据存放根目录
	 */
	public static final String ALL_DATA_CACHE_PATH(Context context) {
		// Always the internal cache dir plus a trailing separator, with no SD card check.
		return context.getCacheDir().getPath() + File.separator;
	}
	
	/**
	 * 组照片保存路径
	 */
	public static final String GROUP_PIC = PIC_CACHE + File.separator + 
			"GROUP_THUMB" + File.separator;
	
	/**
	 * 组图片里壁纸缩略图保存路径
	 */
	public static final String GROUP_WALLPAPER_THUMB = PIC_CACHE +
			File.separator + "WALLPAPER" + File.separator + "THUMB" +
			File.separator;
	
	/*
	 * 组图里保存的壁纸图片路径
	 */
	public static final String WALLPAPER_PIC = PIC_CACHE +
			File.separator + "WALLPAPER" + File.separator + "All_wallpaper" +
			File.separator;
	/**
	 * 保存用户浏览时有没有出现导航页
	 */
	public static final String HELP_LAYOUT = APP_DIR + File.separator + "help.txt";
	
	/**
	 * 下载的壁纸存放目录
	 */
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath()+"/DCIM/camera";
	
	/**
	 * push推送消息存在本地
	 */
	public static final String PUSH_APP_DETAIL = APP_DIR + File.separator + "PushAppDetail";
}
