/*
 * Maps each server operation to its string code; every constant in InterfaceType has a constant of
 * the same name here. The codes are strings and are not in numeric order, so compare them as
 * strings.
 */
package com.calnelor.wallpaper.constant;

/**
 * 接口常量
 * 
 * 
 */
public class Interface {

	/**
	 * 注册设备信息
	 */
	public static final String REGISTER_DEVICE_INFO = "11";

	/**
	 * 上报用户本地信息
	 */
	public static final String UPLOAD_LOCAL_INFORMATION = "104";

	/**
	 * 获取App精选、壁纸广场、视频精选等
	 */
	public static final String GET_HOME_PAGE = "8000";

	/**
	 * 获取壁纸组图
	 */
	public static final String GET_PIC_GROUP = "8004";

	/**
	 * 获取本地素材（字体）
	 */
	public static final String GET_MATERIAL = "8008";

	/**
	 * 根据ID获取数据
	 */
	public static final String GET_DATA_BY_ID = "8005";

	/**
	 * 获取所有应用、所有壁纸，分页浏览
	 */
	public static final String GET_MAIN_DATA = "8001";

	/**
	 * 用户反馈
	 */
	public static final String FEEDBACK = "12";

	/**
	 * 获取推荐APP列表
	 */
	public static final String PUSH_RECOMMENDED = "101";

	/**
	 * 软件推荐接口
	 */
	public static final String SOFTWARE_RECOMMENDED = "25";

	/**
	 * 检查升级
	 */
	public static final String CHECK_UPDATE = "10";
	/**
	 * Placard check; the response fields for it are named in JsonKey.Placard.
	 */
	public static final String CHECK_PLACARD = "130";

	/**
	 * 上报自己关注的组图点击量
	 */
	public static final String FAVORITE = "8002";

	/**
	 * 上传用户下载壁纸记录接口
	 */
	public static final String DOWNLOAD_PV = "8003";

	/**
	 * 户外导航页点击下载后请求的开关接口
	 */
	public static final String SWITCH = "8011";

	/**
	 * 图文结合接口
	 */
	public static final String PHOTO_TEXT = "8009";
	
	/**
	 * 天气上报数据
	 */
	public static final String WEATHER = "2015";
	
	/**
	 * 异常日志上报
	 */
	public static final String UPLOAD_LOG = "14";
	/**
	 * 推送成功率
	 */
	public static final String PUSH_CALLBACK = "21";
	/**
	 * Reported after a push message is received, per InterfaceType.PUSH_RECEIVED.
	 */
	public static final String PUSH_RECEIVED = "128";
	/**
	 * Fetches a recommended list, per the comment on InterfaceType.PUSH_MESSAGE, and is a separate
	 * code from PUSH_RECOMMENDED (101).
	 */
	public static final String PUSH_MESSAGE = "102";

	/**
	 * pv接口
	 */
	public static final String PV = "8010";
	/**
	 * 明信片文字
	 */
	public static final String POSTCARD_WORDS = "8012";
}
