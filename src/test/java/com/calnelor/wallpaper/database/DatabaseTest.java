/*
 * Checks the material, download and log tables through SucaiDbUtil, DownloadManagerDBUtil,
 * LogDBUtil and DownloadContentProvider on a bare Application. Material rows are inserted
 * directly, and their download state is changed through the provider while an observer counts
 * notifications. Tracer writes log lines to a file that LogDBUtil records as failed until
 * updateLogUploadState moves it to the success list.
 */
package com.calnelor.wallpaper.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Environment;

import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.download.DownloadContentProvider;
import com.calnelor.wallpaper.entities.LogEntity;
import com.calnelor.wallpaper.entities.SucaiBean;
import com.calnelor.wallpaper.utils.Tracer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The materials and log tables, on a plain Application so that MyApplication's start-up (push,
 * location, network) stays out of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseTest extends FreshProcess {

	private Application app;

	@Before
	public void freshProcess() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each test starts as a new process would: no helpers made and no database opened yet.
		endProcess();
	}

	/**
	 * A material with the given id, width 640 and a picture URL built from the id.
	 */
	private static SucaiBean bean(String id) {
		SucaiBean bean = new SucaiBean();
		bean.id = id;
		bean.width = 640;
		bean.phourl = "http://img.cdn.example/" + id + ".png";
		return bean;
	}

	@Test
	public void sucaiRowsAreStoredAndDownloadStatesGoThroughTheProvider() {
		SucaiDbUtil dbUtil = SucaiDbUtil.getInstance(app);
		// Rows go in under "5" and "7"; the reads below show that "7" is the key for selectSucai
		// and getAllFinishInfo, and that "5" comes back as the play id.
		assertTrue(dbUtil.insert(new ArrayList<SucaiBean>(Arrays.asList(bean("a"), bean("b"))), "5", "7"));
		Cursor cursor = dbUtil.selectSucai("7");
		assertEquals(2, cursor.getCount());
		cursor.close();

		Robolectric.setupContentProvider(DownloadContentProvider.class, DownloadContentProvider.AUTHORITY);
		// A one-element array lets the anonymous observer count.
		final int[] changes = { 0 };
		app.getContentResolver().registerContentObserver(DownloadContentProvider.SUCAI_CONTENT_URI, true,
				new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						changes[0]++;
					}
				});
		ContentValues values = new ContentValues();
		values.put("DOWNLOADSTATE", 1);
		// State 1 changes one row but is not finished; getAllFinishInfo gives null, not an empty
		// list, when no row of the category is finished.
		assertEquals(1, app.getContentResolver().update(DownloadContentProvider.SUCAI_CONTENT_URI, values, "M_ID=?",
				new String[] { "a" }));
		assertNull(dbUtil.getAllFinishInfo("7"));
		// State 2 marks "a" finished, and its play id and width come back with it.
		values.put("DOWNLOADSTATE", 2);
		app.getContentResolver().update(DownloadContentProvider.SUCAI_CONTENT_URI, values, "M_ID=?",
				new String[] { "a" });
		List<SucaiBean> finished = dbUtil.getAllFinishInfo("7");
		assertEquals(1, finished.size());
		assertEquals("a", finished.get(0).id);
		assertEquals("5", finished.get(0).playId);
		assertEquals(640, finished.get(0).width);
		// Each provider update notified the observer once.
		assertEquals(2, changes[0]);
	}

	@Test
	public void downloadRecordsAreInsertedOnceAndReadThroughTheCursor() {
		DownloadManagerDBUtil dbUtil = DownloadManagerDBUtil.getInstance(app);
		assertTrue(dbUtil.insert("p1"));
		// A second insert of the same path returns false, leaving one record.
		assertTrue(!dbUtil.insert("p1"));
		assertEquals(Arrays.asList("p1"), dbUtil.selectAllDownloadInfo());
		// All-null arguments query every row.
		Cursor cursor = dbUtil.queryData(null, null, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.close();
	}

	@Test
	public void tracerWritesLogLinesAndRecordsTheFileInTheLogTable() throws Exception {
		// A fresh process asks for failed logs before anything opened the database.
		assertNull(LogDBUtil.getInstance(app).selectAllFailedLogs());

		// Storage is mounted before the Tracer writes its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Tracer tracer = new Tracer(app);
		// Each trace is one comma-separated line: the id, a number, then any extra value, for
		// example "1602010,<digits>,4".
		tracer.trace("1602010", "4");
		tracer.trace("1602001");

		// The static handle is cleared before each read, so the read goes through a newly opened
		// database.
		DatabaseHelper.db = null;
		ArrayList<LogEntity> failed = LogDBUtil.getInstance(app).selectAllFailedLogs();
		// Both traces went to one file, recorded once as failed.
		assertEquals(1, failed.size());
		String path = failed.get(0).getFilePath();
		BufferedReader reader = new BufferedReader(new FileReader(path));
		assertTrue(reader.readLine().matches("1602010,\\d+,4"));
		assertTrue(reader.readLine().matches("1602001,\\d+"));
		assertNull(reader.readLine());
		reader.close();

		DatabaseHelper.db = null;
		assertNull(LogDBUtil.getInstance(app).selectAllSuccessLogs());
		// No log is listed as a success before updateLogUploadState; after it, the same file path
		// is.
		assertTrue(LogDBUtil.getInstance(app).updateLogUploadState(failed.get(0)));
		assertEquals(path, LogDBUtil.getInstance(app).selectAllSuccessLogs().get(0).getFilePath());
		LogDBUtil.getInstance(app).delete(path);
		// After delete, the path is no longer recorded.
		assertTrue(!LogDBUtil.getInstance(app).exists(path));
	}
}
