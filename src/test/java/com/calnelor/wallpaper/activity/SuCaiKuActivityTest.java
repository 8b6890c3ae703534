/*
 * A Robolectric test of SuCaiKuActivity's material grid. It seeds one local record, opens the
 * screen for play 3 and category 9, and waits for the server's materials to join it. The helpers
 * state and tap find rows by their M_ID column in the adapter's cursor, so the test follows one
 * row's DOWNLOADSTATE by id, not by position. Leaving the screen must return RESULT_OK and, once
 * it is destroyed, leave no content observers on the material URI.
 */
package com.calnelor.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.database.SucaiDbUtil;
import com.calnelor.wallpaper.download.DownloadContentProvider;
import com.calnelor.wallpaper.entities.SucaiBean;
import com.calnelor.wallpaper.stubserver.StubServer;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.CdnUtil;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuCaiKuActivityTest extends FreshProcess {

	/**
	 * Returns the DOWNLOADSTATE of the row whose M_ID is id, or -1 when no row matches. The test
	 * expects 1 right after a tap, 2 once the file is in and 0 after a failure.
	 */
	private static int state(ListAdapter grid, String id) {
		for (int i = 0; i < grid.getCount(); i++) {
			Cursor row = (Cursor) grid.getItem(i);
			if (id.equals(row.getString(row.getColumnIndex("M_ID")))) {
				return row.getInt(row.getColumnIndex("DOWNLOADSTATE"));
			}
		}
		return -1;
	}

	/**
	 * Clicks the row with that M_ID and does nothing if no row matches.
	 */
	private static void tap(GridView grid, String id) {
		for (int i = 0; i < grid.getCount(); i++) {
			Cursor row = (Cursor) grid.getAdapter().getItem(i);
			if (id.equals(row.getString(row.getColumnIndex("M_ID")))) {
				// getView with a null convert view builds the row's view without relying on a
				// laid-out child, and the position is passed again as the id.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
	}

	@Test
	public void theGridAddsTheServersMaterialsAndATapDownloadsOne() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// A material stored for the same play and category, so it shows in the grid; its download
		// is expected to fail below.
		SucaiBean lost = new SucaiBean();
		lost.id = "lost";
		lost.phourl = "http://pic.service-host.example/pics/none.png";
		SucaiDbUtil.getInstance(RuntimeEnvironment.getApplication()).insert(Arrays.asList(lost), "3", "9");

		Intent intent = new Intent().putExtra(SuCaiKuActivity.PLAY_ID, "3").putExtra(SuCaiKuActivity.CATEGORY_ID, "9");
		ActivityController<SuCaiKuActivity> screen = Robolectric.buildActivity(SuCaiKuActivity.class, intent).setup();
		SuCaiKuActivity activity = screen.get();
		final GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// The seeded record plus the server's materials make three rows.
		Await.until("the server's materials", () -> grid.getCount() == 3);
		// The request posted under key 8008 carries the play id from the intent.
		assertEquals("3", StubServer.posted("8008").get(0).get("playid"));
		// The first row's view is built so its thumbnail load starts.
		grid.getAdapter().getView(0, null, grid);
		// The thumbnail is stored under the CDN URL built for half the screen width, so the grid
		// must use the same key for this file to appear.
		final String thumb = BitmapUtil.getSDImagePath(MyDirectory.SUCAI,
				CdnUtil.createCdnUrl("http://pic.service-host.example/pics/preview1.png",
				activity.getResources().getDisplayMetrics().widthPixels / 2));
		Await.until("a thumbnail", () -> new File(thumb).length() > 0);

		tap(grid, "m91");
		((Cursor) grid.getAdapter().getItem(0)).requery();
		assertEquals(1, state(grid.getAdapter(), "m91"));
		// State 2 marks a finished download, after which the frame file sits in the material
		// folder.
		Await.until("the download", () -> state(grid.getAdapter(), "m91") == 2);
		assertTrue(new File(BitmapUtil.getSDImagePath(MyDirectory.SUCAI,
				"http://pic.service-host.example/pics/frame1.png")).length() > 0);
		tap(grid, "lost");
		// A failed download sets the row back to state 0.
		Await.until("the failed download", () -> state(grid.getAdapter(), "lost") == 0);

		activity.findViewById(R.id.finish).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		screen.destroy();
		// Destroying the screen must also unregister its observer on the material URI.
		assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(DownloadContentProvider.SUCAI_CONTENT_URI)
				.isEmpty());
	}
}
