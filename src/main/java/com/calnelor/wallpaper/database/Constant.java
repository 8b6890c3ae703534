/*
 * Holds the table names, column names and CREATE TABLE statements for three SQLite tables:
 * material entries, download-manager records and log-file records. DatabaseHelper runs the three
 * create statements. DownloadManagerDBUtil and LogDBUtil use the names to build their queries and
 * row values. Every statement uses IF NOT EXISTS, so running it again on an existing database
 * leaves the tables and their rows in place.
 */
package com.calnelor.wallpaper.database;

/**
 * 数据库表名、列名及建表语句
 */
public class Constant {

	
	/**素材数据库的变量**/
	static final String ID = "_id";
	/**
	 * Name of the material table. In its create statement every column name is wrapped in square
	 * brackets, and the auto-increment key is the package-private ID column.
	 */
	public static final String TABLE_SUCAI_DB = "SUCAI_DB";
	public static final String SUCAI_PLAY_ID = "PLAY_ID";//素材包ID
	public static final String SUCAI_CATEGORY_ID = "CATEGORY_ID";//素材所属的分组id
	public static final String SUCAI_ID = "M_ID";//素材id
	/**
	 * X and Y are stored as DOUBLE fractions, while WIDTH and HEIGHT below are stored as INTEGER
	 * pixel sizes.
	 */
	public static final String SUCAI_X ="X";// 素材显示在X轴(占图片的百分比）
	public static final String SUCAI_Y ="Y";// 素材显示在Y轴(占图片的百分比）
	public static final String SUCAI_TEXT_WIDTH ="TEXT_WIDTH";//文字素材的宽高（占图片的百分比值）
	public static final String SUCAI_TEXT_HEIGHT ="TEXT_HEIGHT";	
	public static final String SUCAI_WIDTH = "WIDTH";//素材原始宽，(素材分组提供)
	public static final String SUCAI_HEIGHT = "HEIGHT";//素材原始高
	public static final String SUCAI_PUBLISIH_TIME = "PUBLISIH_TIME";//发布时间
	public static final String SUCAI_PREVIEW_URL = "PREVIEW_URL";//本地预览图或者素材内容原始URL (客户端下载后更新该值)
	public static final String SUCAI_PHOURL = "PHOURL";// 缩略图或者素材文件名(服务器同步列表的时候获取)	
	
	/**
	 * In the create statement, WHETHER_TEXT, HIDE and DOWNLOADSTATE are declared INTEGER(0) or
	 * INTEGER(1). SQLite reads the number in parentheses as part of the type name, not as a
	 * default value, so these columns hold NULL unless the inserted values set them.
	 */
	public static final String SUCAI_WHETHER_TEXT = "WHETHER_TEXT";// 是否是文字素材
	public static final String SUCAI_HIDE = "HIDE";// 是否隐藏
	public static final String SUCAI_DOWNLOADSTATE="DOWNLOADSTATE";    //下载状态（用户获取素材包数据时下载素材包后面的图片资源）
	/**
	 * DOWNLOADTIME and TIME are the only material columns with a DEFAULT. Both default to 0 when
	 * an insert leaves them out.
	 */
	public static final String SUCAI_DOWNLOADTIME ="DOWNLOADTIME";		
	public static final String SUCAI_TIME = "TIME";//更新时间
	
	/**创建数据库表**/
	public static final String CREATE_TABLE_SUCAI_DB_SENTENCE=
			"CREATE TABLE IF NOT EXISTS "+TABLE_SUCAI_DB+
			"(["+
					ID+"] INTEGER PRIMARY KEY AUTOINCREMENT,["+
					SUCAI_PLAY_ID+"] VARCHAR NOT NULL,["+
					SUCAI_CATEGORY_ID+"] VARCHAR NOT NULL,["+
					SUCAI_ID+"] VARCHAR NOT NULL,["+
					SUCAI_X+"] DOUBLE,["+
					SUCAI_Y+"] DOUBLE,["+
					SUCAI_TEXT_WIDTH+"] DOUBLE,["+
					SUCAI_TEXT_HEIGHT+"] DOUBLE,["+
					SUCAI_WIDTH +"] INTEGER,["+
					SUCAI_HEIGHT+"] INTEGER,["+
					SUCAI_PUBLISIH_TIME+"] VARCHAR ,["+
					SUCAI_PREVIEW_URL+"] VARCHAR ,["+	
					SUCAI_PHOURL+"] VARCHAR ,["+	
					SUCAI_WHETHER_TEXT +"] INTEGER(0),["+
					SUCAI_HIDE +"] INTEGER(1),["+
					SUCAI_DOWNLOADSTATE+"] INTEGER(0),["+    //下载状态（用户获取素材包数据时下载素材包后面的图片资源）
					SUCAI_DOWNLOADTIME+"] LONG DEFAULT (0),["+    //下载完成的时间
					SUCAI_TIME +"] LONG DEFAULT (0)"+
			")";
	
	/**下载管理的表**/
	public static final String DOWNLOAD_MANAGER ="DOWNLOAD_MANAGER";   //下载管理表
	/**
	 * Holds the material package id. The column has no UNIQUE constraint, so
	 * DownloadManagerDBUtil.insert keeps one row per id by checking isExistId first.
	 */
	public static final String DOWNLOAD_MAG_ID = "DOWNLOAD_MAG_ID";
	/**
	 * Filled with System.currentTimeMillis() when a record is created. Sorting on it DESC lists
	 * the newest record first, and sorting ASC finds the oldest.
	 */
	public static final String DOWNLOAD_TIME = "DOWNLOAD_TIME";
	/**
	 * A record holds only an id and a time. Any other detail about the download is stored
	 * elsewhere.
	 */
	public static final String CREATE_TABLE_DOWNLOAD_MANAGER_SENTENCE=
				"CREATE TABLE IF NOT EXISTS "+DOWNLOAD_MANAGER+
				"(["+
					ID+"] INTEGER PRIMARY KEY AUTOINCREMENT,["+
				    DOWNLOAD_MAG_ID+"] VARCHAR NOT NULL,["+
				    DOWNLOAD_TIME +"] LONG DEFAULT (0)"+ //时间记录为下载管理加入的时间
				")";
	
	
	
	/**日志表**/
	public static final  String TABLE_LOG = "TABLE_LOG";//日志数据库表名称
	/**
	 * LogDBUtil uses this path as the lookup key for exists, update and delete. Because of NOT
	 * NULL ON CONFLICT FAIL, inserting a row with a null path fails that statement.
	 */
	public static final  String LOG_FILE_PATH = "LOG_FILE_PATH";//日志本地文件路径(用于区分日志文件)
	/**
	 * LogDBUtil reads rows with state 0 as failed and 1 as uploaded. updateLogUploadState only
	 * ever writes 1.
	 */
	public static final  String LOG_UPLOAD_STATE = "LOG_UPLOAD_STATE";//日志文件上次状态，1、代表上传成功；0、代表上次失败
	/**
	 * 创建日志表语句
	 */
	public static final String CREATE_TABLE_LOG_SENTENCE ="CREATE TABLE IF NOT EXISTS "+TABLE_LOG+
			   "(["+
			        ID+"] INTEGER PRIMARY KEY AUTOINCREMENT,["+
			        LOG_FILE_PATH+ "] VARCHAR NOT NULL ON CONFLICT FAIL,["+
			        LOG_UPLOAD_STATE+"] INTEGER NOT NULL ON CONFLICT FAIL"+  
			   ")";
}
