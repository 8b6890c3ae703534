/*
 * Covers the main screen's three tabs (elite sets, categories and play), its top bar, the right
 * swipe that leaves, and the exit on a second back. It also covers the action log written on tab
 * changes and uploaded once a log file fills. setUp reads the application and the stored uuid.
 * posted keeps only the server requests whose "hu" equals that uuid, so requests from other runs
 * are ignored. create only creates the activity and records main and tabHost for the helpers,
 * leaving each test to advance the lifecycle. list measures and lays out a list at 480 by 4000 so
 * its rows exist as children.
 */
package com.calnelor.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.database.LogDBUtil;
import com.calnelor.wallpaper.database.SucaiDbUtil;
import com.calnelor.wallpaper.entities.EliteWallpaperStruc;
import com.calnelor.wallpaper.entities.GroupWallpaperStruc;
import com.calnelor.wallpaper.entities.PicGroupStruc;
import com.calnelor.wallpaper.entities.SucaiBean;
import com.calnelor.wallpaper.fragment.EliteFragment;
import com.calnelor.wallpaper.fragment.PicGroupFragment;
import com.calnelor.wallpaper.getDateUtils.GetEliteWallpaperUtil;
import com.calnelor.wallpaper.getDateUtils.GetPicGroupUtil;
import com.calnelor.wallpaper.pulldown.PullDownView;
import com.calnelor.wallpaper.stubserver.StubServer;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.CdnUtil;
import com.calnelor.wallpaper.view.EliteLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen's three tabs, its navigation and the action log of its tab events. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends FreshProcess {

	/**
	 * app and uuid are set in setUp; main and tabHost are set only by create, which must run
	 * before list, footer or any tab switch.
	 */
	private MyApplication app;
	private String uuid;
	private MainActivity main;
	private TabHost tabHost;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// posted calls equals on this value, so the uuid must already be stored when the test
		// starts.
		uuid = app.getSharedPreferences(MyDirectory.SHAREDPREFERENCES, 0).getString("uuid", null);
	}

	/**
	 * Stops after onCreate, so a test can check the cached rows before start and resume trigger
	 * the first network page.
	 */
	private ActivityController<MainActivity> create() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		main = controller.get();
		tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		return controller;
	}

	/** This test's requests of one interface, oldest first. */
	private List<Map<String, String>> posted(String code) {
		// Keeps the server's order, so index 0 is this test's first request for the code.
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> request : StubServer.posted(code)) {
			if (uuid.equals(request.get("hu"))) {
				mine.add(request);
			}
		}
		return mine;
	}

	private ListView list(int fragmentId, int pullDownId) {
		View view = main.getSupportFragmentManager().findFragmentById(fragmentId).getView();
		ListView listView = ((PullDownView) view.findViewById(pullDownId)).getListView();
		// A list that was never laid out has no child views. Measuring exactly 480 by 4000 and
		// laying out builds enough rows for getChildAt, EliteLayout tags and the footer label.
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 4000);
		return listView;
	}

	private static String footer(ListView listView) {
		// The last laid-out child is the footer row, and the first child of that row holds its
		// label.
		ViewGroup footer = (ViewGroup) listView.getChildAt(listView.getChildCount() - 1);
		return ((TextView) footer.getChildAt(0)).getText().toString();
	}

	/**
	 * Sends a down at fromX, a move at the midpoint 20 ms later and an up at toX 40 ms after the
	 * down, all at y 10.
	 */
	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	private void cacheOneEliteSet() {
		// Writes one elite set holding a single picture to the elite cache file, so the tab has
		// rows before any reply arrives.
		ArrayList<GroupWallpaperStruc> pictures = new ArrayList<GroupWallpaperStruc>();
		pictures.add(new GroupWallpaperStruc("9", "5", 240, 360, "2024-01-01", "http://pic.service-host.example/pics/w1.jpg"));
		GetEliteWallpaperUtil.getInstance(app).writeDateToFile(new ArrayList<EliteWallpaperStruc>(
				Collections.singletonList(new EliteWallpaperStruc(pictures, 1, "2024-01-01", 9))),
				MyDirectory.ALL_DATA_CACHE_PATH(app) + "elite");
	}

	@Test
	public void theEliteTabShowsItsCacheThenPagesByTwelveAndOpensACollection() throws Exception {
		cacheOneEliteSet();
		ActivityController<MainActivity> controller = create();
		final ListView listView = list(R.id.elite_fragment, R.id.main_pull_down_view);
		// The cached set fills one row under the pull header, before the first page comes.
		assertEquals(3, listView.getAdapter().getCount());

		controller.start().postCreate(null).resume().visible();
		// 12 sets take 4 rows, between the pull header and the "more" footer.
		Await.until("the first page", () -> listView.getAdapter().getCount() == 6);
		// The first 8001 request asks for page 1 with 12 sets per page.
		assertEquals("1", posted("8001").get(0).get("pageindex"));
		assertEquals("12", posted("8001").get(0).get("pagesize"));
		// Child 1 is the first set's row after the pull header, and its EliteLayout is kept in the
		// view tag. The counts 7 and 3 come from the server's data.
		final EliteLayout first = (EliteLayout) list(R.id.elite_fragment, R.id.main_pull_down_view).getChildAt(1).getTag();
		assertEquals("7", first.fav_first_count.getText().toString());
		assertEquals("3", first.dl_first_count.getText().toString());
		// The picture is fetched through a CDN URL built from the picture URL and the layout's
		// first image width. It is saved under the SD path for that CDN URL in the elite picture
		// directory.
		String cdnUrl = CdnUtil.createCdnUrl("http://pic.service-host.example/pics/w6.jpg", first.firstImgWidth);
		Await.until("the first picture from the CDN",
				() -> new File(BitmapUtil.getSDImagePath(MyDirectory.ELITE_PIC(app), cdnUrl)).exists());

		final PullDownView pullDownView = (PullDownView) listView.getParent();
		// onBottom loads the next page. Page 2 adds two rows, bringing the count to 8, and the
		// footer goes back to "更多". Page 3 is empty and switches the footer to its end label.
		pullDownView.onBottom();
		Await.until("the second page", () -> listView.getAdapter().getCount() == 8 && footer(list(R.id.elite_fragment,
				R.id.main_pull_down_view)).equals("更多"));
		assertEquals("2", posted("8001").get(1).get("pageindex"));
		pullDownView.onBottom();
		Await.until("the empty page", () -> footer(list(R.id.elite_fragment, R.id.main_pull_down_view)).equals("没有更多了"));
		assertEquals("3", posted("8001").get(2).get("pageindex"));
		// A further onBottom after the end sends no request, as the total of 4 after the refresh
		// shows.
		pullDownView.onBottom();

		pullDownView.onPullDown(1000);
		pullDownView.onPullRelease();
		Await.until("the refresh", () -> listView.getAdapter().getCount() == 6 && !pullDownView.isRefreshing());
		// Exactly four requests: pages 1 to 3 plus the refresh, which asks for page 1 again.
		assertEquals(4, posted("8001").size());
		assertEquals("1", posted("8001").get(3).get("pageindex"));

		// Back on the tab within 2 minutes nothing reloads; later it does.
		tabHost.setCurrentTab(1);
		// Coming back to the tab within 2 minutes of the last refresh sends nothing. Moving
		// lastRefreshTime back by 2 minutes and 1 ms makes the next return reload.
		tabHost.setCurrentTab(0);
		assertEquals(4, posted("8001").size());
		tabHost.setCurrentTab(1);
		EliteFragment.lastRefreshTime -= 2 * 60 * 1000 + 1;
		tabHost.setCurrentTab(0);
		Await.until("the reload", () -> posted("8001").size() == 5);

		((EliteLayout) list(R.id.elite_fragment, R.id.main_pull_down_view).getChildAt(1).getTag()).elite_first_iv
				.performClick();
		// Clicking the first picture opens the detail with fromAct "1". The application's
		// wallpaper list must then start with 1001 and 1002.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(WallPaperDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("fromAct"));
		assertEquals("1001", app.getWpaLists().get(0).getId());
		assertEquals("1002", app.getWpaLists().get(1).getId());
	}

	@Test
	public void withTheServerDownTheEliteAndCategoriesTabsKeepTheirCache() throws Exception {
		cacheOneEliteSet();
		GetPicGroupUtil.getInstance(app).writeDateToFile(new ArrayList<PicGroupStruc>(Collections.singletonList(
				new PicGroupStruc("101", "城市夜色", "22", "灯火与街巷", "1", "http://pic.service-host.example/pics/w1.jpg", "0"))));
		// With the server stopped every request fails. The finally starts it again for later
		// tests.
		StubServer.stop();
		try {
			create();
			final PullDownView elite = (PullDownView) list(R.id.elite_fragment, R.id.main_pull_down_view).getParent();
			// Once the failed load stops refreshing, the list still shows the cached set (3 items)
			// and the elite cache still holds its one set.
			Await.until("the failed page", () -> !elite.isRefreshing());
			assertEquals(3, list(R.id.elite_fragment, R.id.main_pull_down_view).getAdapter().getCount());
			assertEquals(1, GetEliteWallpaperUtil.getInstance(app).readDateFromFile(
					MyDirectory.ALL_DATA_CACHE_PATH(app) + "elite").size());
			tabHost.setCurrentTab(1);
			final PullDownView groups = (PullDownView) list(R.id.pic_group_fragment, R.id.group_pull_down_view).getParent();
			Await.until("the failed groups", () -> !groups.isRefreshing());
			// The cached group under the pull header and the title row.
			assertEquals(4, list(R.id.pic_group_fragment, R.id.group_pull_down_view).getAdapter().getCount());
			// The group cache also keeps its one group.
			assertEquals(1, GetPicGroupUtil.getInstance(app).readDateFromFile().size());
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void aFailedReplyKeepsTheEliteListAndARefreshDuringAPageLoadsTheFirstPageAlone() throws Exception {
		cacheOneEliteSet();
		// Only 8001 fails, and only while the screen starts. Await.tasks runs inside the try so
		// that load sees the failure before failing is cleared.
		StubServer.failing = "8001";
		try {
			create().start().postCreate(null).resume().visible();
			Await.tasks();
		} finally {
			StubServer.failing = null;
		}
		final ListView listView = list(R.id.elite_fragment, R.id.main_pull_down_view);
		// The failed reply leaves the cached set: header, one row, footer.
		assertEquals(3, listView.getAdapter().getCount());

		final PullDownView pullDownView = (PullDownView) listView.getParent();
		pullDownView.onPullDown(1000);
		pullDownView.onPullRelease();
		Await.until("the first page", () -> listView.getAdapter().getCount() == 6 && !pullDownView.isRefreshing());
		// A pull while the second page loads: that page stays out of the refreshed list and its cache.
		pullDownView.onBottom();
		pullDownView.onPullDown(1000);
		pullDownView.onPullRelease();
		Await.tasks();
		// Four requests went out: the failed start, the first refresh, page 2 and the second
		// refresh. Only the refresh's 12 sets remain in the list and the cache, and the first
		// cached set has id 1.
		assertEquals(6, list(R.id.elite_fragment, R.id.main_pull_down_view).getAdapter().getCount());
		ArrayList<EliteWallpaperStruc> cached = GetEliteWallpaperUtil.getInstance(app).readDateFromFile(
				MyDirectory.ALL_DATA_CACHE_PATH(app) + "elite");
		assertEquals(4, posted("8001").size());
		assertEquals(12, cached.size());
		assertEquals(1, cached.get(0).getId());
	}

	@Test
	public void aSecondLoadOfTheCategoriesWhileTheFirstRunsListsEachGroupOnce() throws Exception {
		create();
		// The first switch to tab 1 starts one categories load. Ageing lastRefreshTime past 2
		// minutes makes the second switch start another while the first may still run.
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(0);
		PicGroupFragment.lastRefreshTime -= 2 * 60 * 1000 + 1;
		tabHost.setCurrentTab(1);
		Await.tasks();
		// Both loads reached the server. The list and the cache must still hold each of the three
		// groups only once.
		assertEquals(2, posted("8004").size());
		// Three groups under the pull header and the title row.
		assertEquals(6, list(R.id.pic_group_fragment, R.id.group_pull_down_view).getAdapter().getCount());
		assertEquals(3, GetPicGroupUtil.getInstance(app).readDateFromFile().size());
	}

	@Test
	public void theCategoriesTabListsGroupsAndOpensOne() throws Exception {
		create();
		tabHost.setCurrentTab(1);
		// Three groups under the pull header and the title row.
		Await.until("the groups", () -> list(R.id.pic_group_fragment, R.id.group_pull_down_view).getAdapter()
				.getCount() == 6);
		ListView listView = list(R.id.pic_group_fragment, R.id.group_pull_down_view);
		// Child 2 is the first group row after the pull header and the title row, and child 3 is
		// the second group.
		View row = listView.getChildAt(2);
		TextView title = (TextView) row.findViewById(R.id.group_title);
		assertEquals("城市夜色", title.getText().toString());
		// The first group's title is drawn in #22b5ff and the second's in #242228.
		assertEquals(Color.parseColor("#22b5ff"), title.getCurrentTextColor());
		assertEquals("灯火与街巷", ((TextView) row.findViewById(R.id.group_summary)).getText().toString());
		assertEquals("22张", ((TextView) row.findViewById(R.id.group_count)).getText().toString());
		// The thumbnail is the image's background: nothing is drawn over it.
		assertNull(((ImageView) row.findViewById(R.id.group_left_img)).getDrawable());
		assertEquals(Color.parseColor("#242228"),
				((TextView) listView.getChildAt(3).findViewById(R.id.group_title)).getCurrentTextColor());

		// Clicking position 3 opens the second group, "102", with type "1", its title, and
		// INTENT_MEIHAO set.
		listView.performItemClick(listView.getChildAt(3), 3, 0);
		Intent group = shadowOf(main).getNextStartedActivity();
		assertEquals(GroupWallpaperActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("102", group.getStringExtra(GroupWallpaperActivity.INTENT_GROUP_ID));
		assertEquals("1", group.getStringExtra(GroupWallpaperActivity.INTENT_TYPE));
		assertEquals("小清新", group.getStringExtra(GroupWallpaperActivity.INTENT_TITLE_NAME));
		assertTrue(group.getBooleanExtra(GroupWallpaperActivity.INTENT_MEIHAO, false));
	}

	@Test
	public void thePlayTabOpensHeaderPhotosAndPromptsForTheRest() {
		create().start().resume();
		// Tab 2 is the play tab. Its header photo entry starts HeaderPhotoActivity with
		// COMING_TYPE 1, while the other three entries only show the coming-soon toast.
		tabHost.setCurrentTab(2);
		main.findViewById(R.id.header_photo_img).performClick();
		Intent header = shadowOf(main).getNextStartedActivity();
		assertEquals(HeaderPhotoActivity.class.getName(), header.getComponent().getClassName());
		assertEquals(1, header.getIntExtra(HeaderPhotoActivity.COMING_TYPE, 0));
		for (int id : new int[] { R.id.watermark_img, R.id.sticker_img, R.id.postcard_img }) {
			// The toasts are reset before each click, so every entry has to raise its own toast.
			ShadowToast.reset();
			main.findViewById(id).performClick();
			assertEquals("此功能下版发布，敬请期待!", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theTopBarAndARightSwipeLeaveAndBackTwiceExits() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		create().start().postCreate(null).resume().visible();
		// The back image starts the boot screen and the right button starts the settings screen.
		main.findViewById(R.id.tabhost_back_img_view).performClick();
		assertEquals(BootActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.tabhost_right_button_img_view).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Await.until("the first page", () -> list(R.id.elite_fragment, R.id.main_pull_down_view).getChildCount() > 2);
		EliteLayout first = (EliteLayout) list(R.id.elite_fragment, R.id.main_pull_down_view).getChildAt(1).getTag();
		// A short move from 300 to 250 starts nothing. A move from 50 to 300 goes right, starts
		// the boot screen and finishes the main screen.
		fling(first.elite_first_iv, 300, 250);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		fling(first.elite_first_iv, 50, 300);
		assertEquals(BootActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		SucaiBean material = new SucaiBean();
		material.id = "m1";
		// A material in download state 1 is stored before the exit.
		SucaiDbUtil.getInstance(app).insert(Collections.singletonList(material), "5", "1");
		SucaiDbUtil.getInstance(app).updateDownloadState("m1", 1);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only shows the exit toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
		SecurityManager none = System.getSecurityManager();
		// This manager allows every permission but turns System.exit into a SecurityException
		// carrying the status. The exit path can then be seen without ending the test JVM, and the
		// old manager is put back in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		// Started 10 s ago, 6 s of them away from the app: 4 s of use.
		BootActivity.continuedTime = System.currentTimeMillis() - 10000;
		BootActivity.allHomeTime = 6000;
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			throw new AssertionError("a second back within 2 s exits");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(none);
		}
		// After the exit, updateDownloadingToNotDownloadState must return false.
		assertFalse(SucaiDbUtil.getInstance(app).updateDownloadingToNotDownloadState());
		// The action log's current file path is kept in the WALLPAPER_SP preferences; its last
		// line is the one written on exit.
		BufferedReader log = new BufferedReader(new FileReader(app.getSharedPreferences("WALLPAPER_SP", 0)
				.getString("file_path", null)));
		String line;
		String last = null;
		while ((line = log.readLine()) != null) {
			last = line;
		}
		log.close();
		// The last line must have event code 1602001, and its third comma field is the time of
		// use. With 10 s since start less 6 s away, it must be at least 4000 and below 10000.
		assertTrue(last, last.startsWith("1602001,"));
		long used = Long.parseLong(last.split(",")[2].trim());
		assertTrue(last, used >= 4000 && used < 10000);
	}

	@Test
	public void tabEventsAreLoggedAndFullLogFilesUploadedThenRemoved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		create().start().postCreate(null).resume().visible();
		SharedPreferences sp = app.getSharedPreferences("WALLPAPER_SP", 0);
		// Four tab switches each write a line to the current log file.
		for (int tab : new int[] { 1, 2, 0, 1 }) {
			tabHost.setCurrentTab(tab);
		}
		// Five lines fill the first file; the sixth starts the next one and sends the first.
		String full = sp.getString("file_path", null);
		tabHost.setCurrentTab(2);
		// The upload ends when exactly one request with code 14 has been recorded and the full
		// file has been deleted. Its log database entry must be gone too.
		Await.until("the upload", () -> posted("14").size() == 1 && !new File(full).exists());
		assertFalse(LogDBUtil.getInstance(app).exists(full));
		StringBuilder events = new StringBuilder();
		// aLog is URL-encoded, with lines split by "|". The first comma field of each line is the
		// event code, and the last five must be this run's tab events in order.
		for (String line : URLDecoder.decode(posted("14").get(0).get("aLog"), "UTF-8").split("\\|")) {
			events.append(line.split(",")[0]).append(' ');
		}
		// Files an earlier run left unsent go along, before this run's.
		assertTrue(events.toString(), events.toString().endsWith("1602003 1602015 1602005 1602003 1602015 "));
		// The new current file starts with the sixth event's line.
		BufferedReader next = new BufferedReader(new FileReader(sp.getString("file_path", null)));
		assertTrue(next.readLine().startsWith("1602005,"));
		next.close();
	}

	@Test
	public void aFailedLogUploadKeepsTheFullFileForTheNextUpload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		create().start().postCreate(null).resume().visible();
		for (int tab : new int[] { 1, 2, 0, 1 }) {
			tabHost.setCurrentTab(tab);
		}
		String full = app.getSharedPreferences("WALLPAPER_SP", 0).getString("file_path", null);
		// The server stops just before the switch that fills the file, so the upload of that file
		// fails.
		StubServer.stop();
		try {
			tabHost.setCurrentTab(2);
			final AtomicBoolean sent = new AtomicBoolean();
			// The marker runs only after the tasks queued before it on AsyncTask's serial
			// executor. Idling the main looper afterwards delivers their results on the main
			// thread.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> sent.set(true));
			Await.until("the failed upload", () -> sent.get());
			ShadowLooper.idleMainLooper();
		} finally {
			StubServer.start();
		}
		// The failed upload keeps the full file on disk and its entry in the log database.
		assertTrue(new File(full).exists());
		assertTrue(LogDBUtil.getInstance(app).exists(full));
		// Six more switches fill another file. The next upload then removes the kept file, and it
		// is still the only recorded request, since the stopped server recorded none.
		for (int tab : new int[] { 0, 1, 2, 0, 1, 2 }) {
			tabHost.setCurrentTab(tab);
		}
		Await.until("the next upload", () -> posted("14").size() == 1 && !new File(full).exists());
		assertFalse(LogDBUtil.getInstance(app).exists(full));
	}
}
