package com.calnelor.wallpaper.constant;

/**
 * 公共参数头
 * 
 * 
 */
public class MyHeader {

	/**
	 * 服务访问控制编码
	 */
	public static final String AGENCY = "ha";
	
	/**
	 * 标识信息
	 */
	public static final String INTERFACE = "hi";
	/**
	 * 客户ID标识
	 */
	public static final String CUSTOMER_ID = "hc";
	/**
	 * 用户唯一ID
	 */
	public static final String USER_ID = "hu";
	/**
	 * 用户设备类型
	 */
	public static final String MODEL = "hmd";
	/**
	 * 用户手机屏幕大小
	 */
	public static final String SCREEN_SIZE = "hsz";
	
	/**
	 * 当前版本号
	 */
	public static final String VERSION = "hv";
	/**
	 * 系统版本
	 */
	public static final String SYSTEM_VERSION = "hsv";
	/**
	 * 用户访问模式
	 */
	public static final String ACCESS_MODE = "ham";
}
