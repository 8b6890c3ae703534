/*
 * Tracks local log files in TABLE_LOG, keyed by file path, with an upload state of 0 for failed
 * and 1 for uploaded. Every method first has the shared DatabaseHelper call WritableDatabase or
 * ReadableDatabase, then works through the static DatabaseHelper.db field that call sets. No
 * method here closes the database. Typical use is to insert a path, then list the failed logs,
 * then mark a log as uploaded with updateLogUploadState or remove it with delete.
 */
package com.calnelor.wallpaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calnelor.wallpaper.entities.LogEntity;
import com.calnelor.wallpaper.utils.YokaLog;

import java.util.ArrayList;

/**
 * 专门处理日志表
 */
public class LogDBUtil {
	private final static String TAG = "LogDBUtil";
	private static LogDBUtil instance = null;
	private DatabaseHelper databaseHelper;

	private LogDBUtil(Context context) {
		databaseHelper = DatabaseHelper.newInstance(context);
	}

	public static LogDBUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (LogDBUtil.class) {
				if (instance == null) {
					instance = new LogDBUtil(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 插入数据库数据
	 * 
	 * @param logEntity
	 * @return Boolean true 表示插入数据库数据成功，否则false
	 */
	public synchronized boolean insert(LogEntity logEntity) {
		// Returns true whenever the transaction commits, including when the path already existed
		// and nothing was inserted. The row id returned by the insert is not checked. Any
		// exception is logged, and the method returns false.
		boolean isSuccess = false;
		databaseHelper.WritableDatabase();

		if (logEntity != null) {
			DatabaseHelper.db.beginTransaction();
			try {
				// exists calls ReadableDatabase, which reassigns DatabaseHelper.db while this
				// transaction is open. The insert and commit that follow use whatever the field
				// then holds.
				if (!exists(logEntity.getFilePath())) // 如果不存在则插入单条信息
				{
					DatabaseHelper.db.insert(Constant.TABLE_LOG, null, constructLogContentValue(logEntity));
				}
				DatabaseHelper.db.setTransactionSuccessful();
				isSuccess = true;
			} catch (Exception ex) {
				YokaLog.d(TAG, "日志表插入数据出现异常  " + ex.getMessage());
			} finally {
				DatabaseHelper.db.endTransaction();
			}
		}
		return isSuccess;
	}

	/**
	 * 查询数据库所有上传状态为失败的数据日志
	 */
	public ArrayList<LogEntity> selectAllFailedLogs() {
		ArrayList<LogEntity> failedLogList = new ArrayList<LogEntity>();

		databaseHelper.ReadableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append(Constant.TABLE_LOG);
		sql.append(" AS tl");
		// The state is written into the SQL as a literal 0 rather than a bound argument.
		// selectAllSuccessLogs builds the same query with 1.
		sql.append(" WHERE tl.").append(Constant.LOG_UPLOAD_STATE);
		sql.append(" = ").append(0);

		Cursor cursor = DatabaseHelper.db.rawQuery(sql.toString(), null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				String logFileName = cursor.getString(cursor.getColumnIndex(Constant.LOG_FILE_PATH));
				int logUploadState = cursor.getInt(cursor.getColumnIndex(Constant.LOG_UPLOAD_STATE));
				LogEntity logEntity = new LogEntity(logFileName, logUploadState);
				failedLogList.add(logEntity);

				cursor.moveToNext();
			}
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			// With no matching rows the method returns null, not the empty list created above, so
			// callers must check for null.
			return null;
		}
		return failedLogList;
	}

	/**
	 * 查询数据库所有上传状态为成功的数据日志
	 */
	public ArrayList<LogEntity> selectAllSuccessLogs() {
		ArrayList<LogEntity> successLogList = new ArrayList<LogEntity>();

		databaseHelper.ReadableDatabase();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append(Constant.TABLE_LOG);
		sql.append(" AS tl");
		sql.append(" WHERE tl.").append(Constant.LOG_UPLOAD_STATE);
		sql.append(" = ").append(1);

		Cursor cursor = DatabaseHelper.db.rawQuery(sql.toString(), null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String logFileName = cursor.getString(cursor.getColumnIndex(Constant.LOG_FILE_PATH));
				int logUploadState = cursor.getInt(cursor.getColumnIndex(Constant.LOG_UPLOAD_STATE));
				LogEntity logEntity = new LogEntity(logFileName, logUploadState);
				successLogList.add(logEntity);

				cursor.moveToNext();
			}
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
		return successLogList;
	}

	/**
	 * 更新日志 、已经上次成功之后，修改上次状态为成功
	 * 
	 * @param logEntity
	 *            日志
	 * @return
	 */
	public boolean updateLogUploadState(LogEntity logEntity) {
		// Returns false when the entity is null, its path is null, or exists finds no row for the
		// path. Otherwise it returns true without checking how many rows the update changed.
		boolean isSuccess = true;
		databaseHelper.WritableDatabase();
		if (logEntity == null || logEntity.getFilePath() == null || !exists(logEntity.getFilePath()))// 要更新的数据不存在
		{
			isSuccess = false;
		} else {
			ContentValues contentValues = new ContentValues();
			contentValues.put(Constant.LOG_UPLOAD_STATE, 1);
			DatabaseHelper.db.update(Constant.TABLE_LOG, contentValues, Constant.LOG_FILE_PATH + "=?",
					new String[] { logEntity.getFilePath() });
		}
		return isSuccess;
	}

	/**
	 * 通过磁盘路径删除数据库
	 * 
	 * @param filePath
	 *            日志文件本地路径
	 */
	public void delete(String filePath) {
		databaseHelper.WritableDatabase();
		// Deletes every row with this path and reports no result.
		DatabaseHelper.db.delete(Constant.TABLE_LOG, Constant.LOG_FILE_PATH + "=?", new String[] { filePath });
	}

	/**
	 * 日志属性赋值
	 * 
	 * @param logEntity
	 * @return
	 */
	private ContentValues constructLogContentValue(LogEntity logEntity) {
		// Returns null for a null entity. insert only calls it after checking that the entity is
		// not null.
		ContentValues contentValues = null;

		if (logEntity != null) {
			contentValues = new ContentValues();
			contentValues.put(Constant.LOG_FILE_PATH, logEntity.getFilePath());
			contentValues.put(Constant.LOG_UPLOAD_STATE, logEntity.getUploadState());
		}
		return contentValues;
	}

	/**
	 * 日志文件路径判断数据是否存在
	 * 
	 * @param filePath
	 *            日志文件本地路径
	 * @return TRUE 代表已经存在，FALSE 代表不存在
	 */
	public boolean exists(String filePath) {
		// Only the cursor is closed here. The database stays open so that insert's transaction can
		// continue.
		databaseHelper.ReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = DatabaseHelper.db.query(Constant.TABLE_LOG, null, Constant.LOG_FILE_PATH + "=?",
					new String[] { filePath }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
}
