/*
 * Opens the app's single SQLite database through SQLiteOpenHelper and creates all three tables
 * from Constant. Both utility classes get the helper from newInstance. LogDBUtil also goes through
 * the static db field, which WritableDatabase and ReadableDatabase set.
 */
package com.calnelor.wallpaper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private final static String TAG = "DatabaseHelper";
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "wallpaper";
	/**
	 * Shared by every caller: each call to WritableDatabase or ReadableDatabase replaces it, and
	 * LogDBUtil reads it right after making one of those calls.
	 */
	public static SQLiteDatabase db;
	public static DatabaseHelper instanceDbHelper = null;
	
	DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Creates the helper on the first call only. Later calls return that same helper, whatever
	 * context they pass.
	 */
	public static DatabaseHelper newInstance(Context context) {
		if (instanceDbHelper == null) {
			synchronized (DatabaseHelper.class) {
				if (instanceDbHelper == null) {
					instanceDbHelper = new DatabaseHelper(context);
				}
			}
		}
		return instanceDbHelper;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL(Constant.CREATE_TABLE_DOWNLOAD_MANAGER_SENTENCE);//创建下载管理表
		db.execSQL(Constant.CREATE_TABLE_SUCAI_DB_SENTENCE);// 创建素材表
		db.execSQL(Constant.CREATE_TABLE_LOG_SENTENCE);// 创建日志表
		db.setLockingEnabled(false);	
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns the create statements. Because they use IF NOT EXISTS, an upgrade only adds
		// tables that are missing; it does not change tables that already exist.
		onCreate(db);
	}

	public void WritableDatabase() {
		db = this.getWritableDatabase();
	}

	public void ReadableDatabase() {
		db = this.getReadableDatabase();
	}
}
