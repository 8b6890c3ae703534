package com.calnelor.wallpaper.constant;

/**
 * 接口Url
 * 
 * 
 */
public class Url {

	/**
	 * 测试服务器的连接地址
	 */
	public static final String TEST_URL = "http://203.0.113.10:9087/service.ashx";
	
	/**
	 * 线上服务器的连接地址
	 */
	public static final String ONLINE_URL = "http://api.service-host.example/service.ashx";
	
	/**
	 * pushService接口测试地址
	 */
	public static final String TEST_PUSH_SERVICE_URL = "http://203.0.113.11:8004/PushService.ashx";
	
	/**
	 * pushService接口线上地址
	 */
	public static final String ONLINE_PUSH_SERVICE_URL = "http://push.service-host.example/PushService.ashx";

	
}
