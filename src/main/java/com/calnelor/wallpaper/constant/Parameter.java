/*
 * Holds request parameter names; PLAY_ID, ACONTENTS and ACONTACT each take one comma-joined
 * string.
 */
package com.calnelor.wallpaper.constant;

/**
 * 参数常量
 * 
 * 
 */
public class Parameter {

	/**
	 * 当前页码
	 */
	public static final String PAGEINDEX = "pageindex";
	/**
	 * 每页大小
	 */
	public static final String PAGESIZE = "pagesize";

	/**
	 * 分类
	 */
	public static final String CATEGORY = "category";

	/**
	 * 应用或者壁纸的Id
	 */
	public static final String ID = "id";
	/**
	 * 组壁纸ID
	 */
	public static final String PHOTO_ID = "phoid";
	/**
	 * 组壁纸分类id
	 */
	public static final String CATEGORY_ID = "categoryid";
	/**
	 * id列表，以“,”分割
	 */
	public static final String PLAY_ID = "playid";
	/**
	 * 上报数据id，以“,”分割
	 */
	public static final String ACONTENTS = "acontents";
	/**
	 * 上报数据的点击量，以“,”分割
	 */
	public static final String ACONTACT = "acontact";
	/**
	 * Capitalised like the response key JsonKey.GetData.SERVER_DATE, unlike the other parameter
	 * names, which are lowercase.
	 */
	public static final String SERVER_DATE = "ServerDate";

}
