/*
 * Stores the ids of material packages queued for download, one row per id, each stamped with the
 * time it was added. insert adds an id only if isExistId finds no row for it.
 * selectAllDownloadInfo lists the ids newest first, and selectFirstDownloadInfo returns the
 * oldest. Most methods close the database when they finish. The exception is queryData, whose
 * cursor needs the database to stay open.
 */
package com.calnelor.wallpaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理表
 *
 */
public class DownloadManagerDBUtil {
	private final static String TAG = DownloadManagerDBUtil.class.getSimpleName();
	private static DownloadManagerDBUtil instance = null;
	private DatabaseHelper dbHelper;
	 private DownloadManagerDBUtil(Context context) {
		dbHelper = DatabaseHelper.newInstance(context);
	}

	/**
	 * Keeps the context from the first call only, and passes it to the shared DatabaseHelper.
	 */
	public static synchronized DownloadManagerDBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManagerDBUtil(context);
		}
		return instance;
	}
	
	/**
	 * 插入数据库数据
	 * @param magId 素材包id
	 * @return Boolean true 表示插入数据库数据成功，否则false
	 */
	public synchronized boolean insert(String magId)
	{
		// The result is true only when a new row was actually written. An empty id returns false
		// before any transaction starts.
		boolean isSuccess = false;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		
		if (!TextUtils.isEmpty(magId))
		{
			db.beginTransaction();
			try{
				// When the id already exists, nothing is inserted, the empty transaction is still
				// committed, and false is returned.
				if (!isExistId(magId)) //如果不存在则插入单条信息
				{
					long rows = db.insert(Constant.DOWNLOAD_MANAGER, null, createDownloadManagerContentValue(magId));
					if (rows > 0)
					{
						isSuccess = true;
					}
				}
				db.setTransactionSuccessful();
			 }catch(SQLException sqle)
			  {
				 // Returning from inside the try still runs the finally block, so the transaction
				 // ends and the database closes on this path too.
				 return false;
			  }finally
			  {
				  db.endTransaction();
				  db.close();
			  }
		 }
		 return isSuccess;
	}
	

	/**
	 * 查询数据库所有的下载管理记录
	 * @return 素材包id列表，没有记录时为null
	 */
	public List<String>selectAllDownloadInfo()
	{
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor=db.query(Constant.DOWNLOAD_MANAGER, null, null, null, null, null, Constant.DOWNLOAD_TIME+"  DESC");
		String mag="";
		List<String> magList=null;
		// With no rows at all the method returns null, not an empty list. Rows whose id is empty
		// are skipped, so the list can also come back empty.
		if (cursor!=null && cursor.getCount() > 0 )
        {
			 magList=new ArrayList<String>();
	         cursor.moveToFirst();
	        while(!cursor.isAfterLast())
	        {
				mag=cursor.getString(cursor.getColumnIndex(Constant.DOWNLOAD_MAG_ID));
				if(!TextUtils.isEmpty(mag)){	  
				   magList.add(mag);
				}		
				cursor.moveToNext();
	         }
       }
		if(cursor!=null && !cursor.isClosed())
		{
			cursor.close();
		}
		db.close();
	    return magList;
	}
	
	/**
	 * 读取最早的那个记录
	 * @return
	 */
	public String selectFirstDownloadInfo()
	{
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		// Sorting by DOWNLOAD_TIME ascending with a limit of "1" returns only the earliest-added
		// record.
		Cursor cursor=db.query(Constant.DOWNLOAD_MANAGER, null, null, null, null, null, Constant.DOWNLOAD_TIME+"  ASC",  "1");
		String mag=null;
		if (cursor!=null && cursor.getCount() > 0 )
        {
	         if( cursor.moveToFirst())
	         {
				mag=cursor.getString(cursor.getColumnIndex(Constant.DOWNLOAD_MAG_ID));
				// A stored empty id is reported as null, the same as having no record.
				if(TextUtils.isEmpty(mag))
				{	      	  
					mag=null;
				}			
	         }
        }
		if(cursor!=null && !cursor.isClosed())
		{
			cursor.close();
		}
		 db.close();
	     return mag;
	}
	
	/**
	 *  通过素材包id删除记录
	 * @param magId 素材包id
	 * @return
	 */
	public   boolean delete(String magId)
	{
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(magId))
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Removes every row with this id, so true means at least one row was deleted.
			int rows = db.delete(Constant.DOWNLOAD_MANAGER, Constant.DOWNLOAD_MAG_ID+"=?", new String[]{magId});
			db.close();
			if (rows > 0)
			{
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	
	
	/**
	 * 根据素材套餐id判断数据是否存在 
	 * @param id
	 * @return TRUE  代表已经存在，FALSE 代表不存在
	 */
	public boolean isExistId(String id)
	{
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor=null;
		try{
		    cursor=db.query(Constant.DOWNLOAD_MANAGER, null, Constant.DOWNLOAD_MAG_ID+"=?", new String[]{id},null, null, null);
		    if(cursor!=null && cursor.getCount() > 0)
		    {
			   return true;
		    }
		 }finally{
			 if(cursor!=null)
			 {
				cursor.close();
			 }
			 // insert asks inside its open transaction, on the same database: that one closes it.
			 if(!db.inTransaction())
			 {
				db.close();
			 }
		}
		return false;
	}
	
	
	
	
	/**
	 * 下载管理记录属性赋值
	 * @param id
	 * @return
	 */
	private ContentValues createDownloadManagerContentValue(String id)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(Constant.DOWNLOAD_MAG_ID, id);
		// Uses the wall-clock time in milliseconds, which sets the order used by the two select
		// methods.
		contentValues.put(Constant.DOWNLOAD_TIME, System.currentTimeMillis());
		return contentValues;
	}
	
	
	
	 /**
     * 查询数据库
     *
     * @param uri           ur
     * @param projection    需要查询的字段
     * @param selection     过滤条件
     * @param selectionArgs 过滤条件所需字段值
     * @param sortOrder     排序
     * @return 游标, read while the database stays open; the caller closes it
     */
    public  Cursor queryData(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
    	SQLiteDatabase db=dbHelper.getReadableDatabase();
    	// The uri argument is not used; every query reads DOWNLOAD_MANAGER. The database stays
    	// open here so the returned cursor can still be read.
    	return db.query(Constant.DOWNLOAD_MANAGER, projection, selection, selectionArgs, null, null, sortOrder);
    }


    /**
     * 删除数据
     *
     * @param uri           uri
     * @param selection     过滤条件
     * @param selectionArgs 过滤条件所需字段值
     * @return 删除的条数
     */
    public  int deleteData(Uri uri, String selection,
                                  String[] selectionArgs) {
    	SQLiteDatabase db=dbHelper.getWritableDatabase();
		// SQLite deletes all rows when the selection is null, so a null selection empties the
		// table.
		int count = db.delete(Constant.DOWNLOAD_MANAGER, selection, selectionArgs);
		db.close();
		return count; 
    }

    /**
     * 更新数据
     *
     * @param uri           uri
     * @param values        插入的数据
     * @param selection     过滤条件
     * @param selectionArgs 过滤条件所需字段值
     * @return 影响的行数
     */
    public  int updateData(Uri uri, ContentValues values, String selection,
                                  String[] selectionArgs) {
        return 0;
    }

    /**
     * 插入数据
     *
     * @param uri    uri
     * @param values 插入的数据
     * @return 插进去的uri
     */
    public  Uri insertData(Uri uri, ContentValues values) {
      SQLiteDatabase db=dbHelper.getWritableDatabase();
      // Unlike insert, this method does not check whether the id already exists. The values are
      // written exactly as given, and the row id returned by the insert is discarded.
      db.insert(Constant.DOWNLOAD_MANAGER, null, values);
      db.close();
        return null;
    }
}
