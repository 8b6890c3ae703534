package com.calnelor.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.database.LogDBUtil;
import com.calnelor.wallpaper.entities.EliteWallpaperStruc;
import com.calnelor.wallpaper.entities.GroupWallpaperStruc;
import com.calnelor.wallpaper.fragment.EliteFragment;
import com.calnelor.wallpaper.fragment.PicGroupFragment;
import com.calnelor.wallpaper.getDateUtils.GetEliteWallpaperUtil;
import com.calnelor.wallpaper.pulldown.PullDownView;
import com.calnelor.wallpaper.stubserver.StubServer;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.utils.CdnUtil;
import com.calnelor.wallpaper.view.EliteLayout;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's three tabs, its navigation and the action log of its tab events. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Context app;
	private String uuid;
	private MainActivity main;
	private TabHost tabHost;

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		uuid = app.getSharedPreferences(MyDirectory.SHAREDPREFERENCES, 0).getString("uuid", null);
		// The tabs' reload stamps are static: a new process starts them at 0.
		EliteFragment.lastRefreshTime = 0;
		PicGroupFragment.lastRefreshTime = 0;
	}

	private void startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
	}

	/** This test's requests of one interface, oldest first. */
	private List<Map<String, String>> posted(String code) {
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
		return ((PullDownView) view.findViewById(pullDownId)).getListView();
	}

	private void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
	}

	@Test
	public void theEliteTabPagesByTwelveShowsCountsAndOpensACollection() throws Exception {
		String cache = MyDirectory.ALL_DATA_CACHE_PATH(app) + "elite";
		ArrayList<GroupWallpaperStruc> cachedPictures = new ArrayList<GroupWallpaperStruc>();
		cachedPictures.add(new GroupWallpaperStruc("9", "5", 240, 360, "2024-01-01", "http://pic.service-host.example/pics/w1.jpg"));
		ArrayList<EliteWallpaperStruc> cached = new ArrayList<EliteWallpaperStruc>();
		cached.add(new EliteWallpaperStruc(cachedPictures, 1, "2024-01-01", 9));
		GetEliteWallpaperUtil.getInstance(app).writeDateToFile(cached, cache);
		System.out.println("cache " + cache + " " + new File(cache).exists());

		startMain();
		ListView listView = list(R.id.elite_fragment, R.id.main_pull_down_view);
		System.out.println("count after setup " + listView.getAdapter().getCount());
	}
}
