package com.calnelor.wallpaper.constant;

/**
 * Names mirror the Interface constants one for one, so keep both lists in step; the enum itself
 * holds no code value.
 */
public enum InterfaceType {

	/**
	 * 注册设备信息
	 */
	REGISTER_DEVICE_INFO,

	/**
	 * 上报用户本地信息
	 */
	UPLOAD_LOCAL_INFORMATION,

	/**
	 * 获取APP精选、壁纸广场、视频精选等
	 */
	GET_HOME_PAGE,

	/**
	 * 获取壁纸组图
	 */
	GET_PIC_GROUP,

	/**
	 * 获取本地素材（字体）
	 */
	GET_MATERIAL,

	/**
	 * 根据ID获取数据
	 */
	GET_DATA_BY_ID,

	/**
	 * 获取所有应用、所有壁纸，分页浏览
	 */
	GET_MAIN_DATA,

	/**
	 * 用户反馈
	 */
	FEEDBACK,

	/**
	 * 获取推荐APP列表
	 */
	PUSH_RECOMMENDED,

	/**
	 * 软件推荐接口
	 */
	SOFTWARE_RECOMMENDED,

	/**
	 * 检查升级
	 */
	CHECK_UPDATE,

	/**
	 * Pairs with Interface.CHECK_PLACARD ("130").
	 */
	CHECK_PLACARD,

	/**
	 * 上报自己关注的组图点击量
	 */
	FAVORITE,

	/**
	 * 上传用户下载壁纸记录接口
	 */
	DOWNLOAD_PV,

	/**
	 * 户外导航页点击下载后请求的开关接口
	 */
	SWITCH,

	/**
	 * 图文结合接口
	 */
	PHOTO_TEXT,
	
	/**
	 * 天气上报数据
	 */
	WEATHER,
	
	/**
	 * 异常日志上报
	 */
	UPLOAD_LOG,
	
	/**
	 * 上报推送状态记录
	 */
	PUSH_CALLBACK,
	
	/**
	 * 客户推送消息接收成功后上报
	 */
	PUSH_RECEIVED,

	/**
	 * 获取推荐列表
	 */
	PUSH_MESSAGE,
	/**
	 * pv上报
	 */
	PV,
	/**
	 * 明信片文字
	 */
	POSTCARD_WORDS
}
