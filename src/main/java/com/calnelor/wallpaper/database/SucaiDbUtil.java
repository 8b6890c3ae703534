/*
 * Keeps the SUCAI_DB table of SucaiBean rows in step with the lists handed to insert, and tracks
 * each row's download state. insert clears HIDE on every row and then writes the list back with
 * HIDE 1, so a later deleteOldData removes only rows missing from that list. Download state
 * changes through updateDownloadState, updateData and updateDownloadingToNotDownloadState, and
 * getAllFinishInfo reads rows in state 2. Each method calls ReadableDatabase or WritableDatabase
 * on the helper before it touches the static DatabaseHelper.db.
 */
package com.calnelor.wallpaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calnelor.wallpaper.download.DownloadContentProvider;
import com.calnelor.wallpaper.entities.SucaiBean;

import java.util.ArrayList;
import java.util.List;

public class SucaiDbUtil {

	private static SucaiDbUtil instance = null;

	/**
	 * 数据库管理类对象
	 */
	private DatabaseHelper dbHelper;

	/**
	 * TAG
	 */
	private static final String TAG = "SucaiDbUtil";

	private Context mContext;

	private SucaiDbUtil(Context context) {
		this.mContext = context;
		dbHelper = DatabaseHelper.newInstance(context);
	}

	/**
	 * The first call creates the shared instance and keeps its context. Nothing here resets the
	 * instance, so later calls ignore their context argument.
	 */
	public synchronized static SucaiDbUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SucaiDbUtil(context);
		}
		return instance;
	}

	/**
	 * Writes playId and categoryId into each bean of the caller's list, then upserts each bean by
	 * M_ID. Returns false for a null or empty list, and true once the loop ends without an
	 * SQLException. With duplicate ids the lower index wins because it is written last: for [X as
	 * v1, X as v2], v2 is inserted and then overwritten by v1.
	 */
	public synchronized boolean insert(List<SucaiBean> sucaiList,
			String playId, String categoryId) {

		if (sucaiList == null || sucaiList.size() == 0)
			return false;
		boolean isSuccess = false;
		dbHelper.WritableDatabase();
		DatabaseHelper.db.beginTransaction();
		// This runs inside the transaction, so an SQLException in the loop also rolls back the
		// reset. The reset clears HIDE on rows of every category, not only this categoryId.
		setAllHideState(0);
		try {
			// Walks from the last item to the first. TIME is stamped per row, so the first items
			// tend to get the newest TIME, which is what selectSucai sorts on.
			for (int i = sucaiList.size() - 1; i > -1; i--) {
				SucaiBean news = sucaiList.get(i);
				news.playId = playId;
				news.categoryId = categoryId;
				// The update matches on M_ID alone, so an existing row from another category is
				// moved to this categoryId.
				boolean result = judgeIsExist(news.id);
				if (!result) {
					if (DatabaseHelper.db.insert("SUCAI_DB", null,
							createContentValue(news)) > 0) {
						Log.i(TAG, "insert  success  news id =  " + news.id);
					}
				} else {
					Log.i(TAG, "update  news id =" + news.id);
					DatabaseHelper.db.update("SUCAI_DB",
							createContentValue(news), "M_ID=?",
							new String[] { news.id });
				}
			}

			DatabaseHelper.db.setTransactionSuccessful();
			isSuccess = true;
		} catch (SQLException e) {
			Log.e(TAG, "DB Error in newsList transaction" + e.toString());
		} finally {
			DatabaseHelper.db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * 获取所有下载完成的数据信息
	 */
	public List<SucaiBean> getAllFinishInfo(String categoryId) {
		// Returns null rather than an empty list when categoryId is empty or no row in the
		// category has DOWNLOADSTATE 2. Otherwise returns the finished rows, newest DOWNLOADTIME
		// first. The cursor is closed on every exit.
		List<SucaiBean> downloadInfo = null;
		dbHelper.ReadableDatabase();
		if (TextUtils.isEmpty(categoryId)) {
			return downloadInfo;
		}
		Cursor cursor = null;
		String whereClause = "CATEGORY_ID =?  AND  DOWNLOADSTATE =?";
		String[] whereArgs = new String[] { categoryId,
				String.valueOf(2) };
		try {
			cursor = DatabaseHelper.db.query("SUCAI_DB", null,
					whereClause, whereArgs, null, null, "DOWNLOADTIME DESC");
			if (cursor == null || cursor.getCount() < 1) {
				return downloadInfo;
			}
			downloadInfo = new ArrayList<SucaiBean>();
			int playId_index = 0;
			int categoryId_index = 0;
			int id_index = 0;
			int width_index = 0;
			int height_index = 0;
			int X_index = 0;
			int Y_index = 0;
			int TEXT_HIGHT_index = 0;
			int TEXT_WIDTH_index = 0;
			int publishtime_index = 0;
			int previewurl_index = 0;
			int phourl_index = 0;
			int whetherText_index = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SucaiBean info = new SucaiBean();
				playId_index = cursor.getColumnIndex("PLAY_ID");
				info.playId = cursor.getString(playId_index);
				categoryId_index = cursor.getColumnIndex("CATEGORY_ID");
				info.categoryId = cursor.getString(categoryId_index);
				id_index = cursor.getColumnIndex("M_ID");
				info.id = cursor.getString(id_index);
				width_index = cursor.getColumnIndex("WIDTH");
				info.width = cursor.getInt(width_index);
				height_index = cursor.getColumnIndex("HEIGHT");
				info.height = cursor.getInt(height_index);
				X_index = cursor.getColumnIndex("X");
				info.x = cursor.getDouble(X_index);
				Y_index = cursor.getColumnIndex("Y");
				info.y = cursor.getDouble(Y_index);
				TEXT_HIGHT_index = cursor.getColumnIndex("TEXT_HEIGHT");
				info.texthight = cursor.getDouble(TEXT_HIGHT_index);
				TEXT_WIDTH_index = cursor.getColumnIndex("TEXT_WIDTH");
				info.textwidth = cursor.getDouble(TEXT_WIDTH_index);
				publishtime_index = cursor.getColumnIndex("PUBLISIH_TIME");
				info.publishtime = cursor.getString(publishtime_index);
				previewurl_index = cursor.getColumnIndex("PREVIEW_URL");
				info.previewurl = cursor.getString(previewurl_index);
				phourl_index = cursor.getColumnIndex("PHOURL");
				info.phourl = cursor.getString(phourl_index);
				whetherText_index = cursor.getColumnIndex("WHETHER_TEXT");
				info.whethertext = cursor.getInt(whetherText_index);
				downloadInfo.add(info);
				cursor.moveToNext();
			}
			return downloadInfo;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 判断数据是否存在
	 * <p>
	 * @param id
	 */
	private boolean judgeIsExist(String id) {
		// True when at least one row has this M_ID. The cursor is closed in the finally block
		// before either return.
		dbHelper.ReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = DatabaseHelper.db.query("SUCAI_DB", null,
					"M_ID=?", new String[] { id }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				Log.i(TAG, "ID ==" + id + "has exist");
				return true;
			}
			Log.i(TAG, "!!!!" + id + "not  exist");
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 更新下载URL对象的下载状态
	 * @param orderId
	 * @param state
	 */
	public boolean updateDownloadState(String orderId, int state) {
		// Only state 2 also stamps DOWNLOADTIME, which getAllFinishInfo sorts on; other states
		// keep the old time. Returns true if any row changed. Unlike updateData, it sends no
		// change notification.
		dbHelper.WritableDatabase();
		ContentValues values = new ContentValues();
		values.put("DOWNLOADSTATE", state);
		if (state == 2) {
			values.put("DOWNLOADTIME",
					System.currentTimeMillis());
		}
		int result = DatabaseHelper.db.update("SUCAI_DB", values,
				"M_ID=?", new String[] { orderId });
		return (result <= 0) ? false : true;
	}

	/**
	 * 功能描述 更新.下载中.文件为.未下载.状态 <br>
	 */
	public boolean updateDownloadingToNotDownloadState() {
		// Resets every row in state 1 to 0 across all categories, and returns true if at least one
		// row changed.
		dbHelper.WritableDatabase();
		ContentValues values = new ContentValues();
		values.put("DOWNLOADSTATE", 0);
		int result = DatabaseHelper.db.update(
				"SUCAI_DB",
				values,
				"DOWNLOADSTATE=?",
				new String[] { "1" });
		return result > 0;
	}

	/**
	 * HIDE 1 marks the row as kept by the latest insert. DOWNLOADSTATE and DOWNLOADTIME are not
	 * included, so updating an existing row with these values keeps its download progress.
	 */
	private ContentValues createContentValue(SucaiBean info) {
		ContentValues values = new ContentValues();
		values.put("PLAY_ID", info.playId);
		values.put("CATEGORY_ID", info.categoryId);
		values.put("M_ID", info.id);
		values.put("WIDTH", info.width);
		values.put("HEIGHT", info.height);
		values.put("X", info.x);
		values.put("Y", info.y);
		values.put("TEXT_HEIGHT", info.texthight);
		values.put("TEXT_WIDTH", info.textwidth);
		values.put("PUBLISIH_TIME", info.publishtime);
		values.put("PREVIEW_URL", info.previewurl);
		values.put("PHOURL", info.phourl);
		values.put("WHETHER_TEXT", info.whethertext);
		values.put("TIME", System.currentTimeMillis());
		values.put("HIDE", 1);
		return values;
	}

	/**
	 * 查询素材记录 return Cursor
	 * */
	public Cursor selectSucai(String categoryId) {
		// The caller must close the returned cursor. HIDE is not filtered, so rows hidden by an
		// insert still appear until deleteOldData runs.
		Cursor cursor = null;
		dbHelper.ReadableDatabase();
		cursor = DatabaseHelper.db.query("SUCAI_DB", null,
				"CATEGORY_ID=?",
				new String[] { categoryId }, null, null,
				"TIME DESC");
		return cursor;
	}

	private int setAllHideState(int state) {
		dbHelper.ReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("HIDE", state);
		int result = DatabaseHelper.db.update("SUCAI_DB", values,
				null, null);
		return result;
	}

	/**
	 * 删除隐藏的旧记录 * return int
	 * */
	public int deleteOldData() {
		// Deletes the rows that the latest insert left at HIDE 0. Because insert resets every
		// category, running this after an insert for category a also drops any category b rows
		// that were not in that list. Returns the number of rows deleted.
		int result = 0;
		dbHelper.ReadableDatabase();
		result = DatabaseHelper.db.delete("SUCAI_DB",
				"HIDE=?",
				new String[] { String.valueOf(0) });
		return result;
	}

	/**
	 * @return update result
	 */
	public int updateData(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// values must contain DOWNLOADSTATE; without it getAsInteger returns null and the unboxing
		// below throws NullPointerException. For state 2 a DOWNLOADTIME entry is added to the
		// caller's ContentValues. Observers of SUCAI_CONTENT_URI are notified only when a row
		// changed.
		int value = 0;
		dbHelper.WritableDatabase();
		Integer updateValue = values
				.getAsInteger("DOWNLOADSTATE");
		if (updateValue.intValue() == 2) {
			values.put("DOWNLOADTIME",
					System.currentTimeMillis());
		}
		value = DatabaseHelper.db.update("SUCAI_DB", values,
				selection, selectionArgs);
		if (value > 0) {
			mContext.getContentResolver().notifyChange(
					DownloadContentProvider.SUCAI_CONTENT_URI, null);
		}

		return value;
	}

}
