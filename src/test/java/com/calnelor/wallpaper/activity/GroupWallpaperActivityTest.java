/*
 * Opens the group wallpaper grid for one group id and checks paging, the request parameters, the
 * file cache and the detail launch. It also checks what a refresh during a page load, or a failed
 * reply, leaves in the rows. open resets StubServer before building the activity, so
 * StubServer.posted holds only the current test's requests. Row counts are written as header plus
 * picture rows plus footer, with each grid row holding a left and a right picture.
 */
package com.calnelor.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.entities.GroupWallpaperStruc;
import com.calnelor.wallpaper.getDateUtils.GetGroupWallpaperUtil;
import com.calnelor.wallpaper.pulldown.PullDownView;
import com.calnelor.wallpaper.stubserver.StubServer;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupWallpaperActivityTest extends FreshProcess {

	/**
	 * The type is always "1" and the title is fixed; only the group id varies. Id "999" yields an
	 * empty group.
	 */
	private static GroupWallpaperActivity open(String groupId) {
		StubServer.reset();
		Intent intent = new Intent().putExtra(GroupWallpaperActivity.INTENT_GROUP_ID, groupId)
				.putExtra(GroupWallpaperActivity.INTENT_TYPE, "1").putExtra(GroupWallpaperActivity.INTENT_TITLE_NAME, "城市夜色");
		return Robolectric.buildActivity(GroupWallpaperActivity.class, intent).setup().get();
	}

	@Test
	public void theGridLoadsPagesOfTwentyAndATapOpensTheDetail() throws Exception {
		GroupWallpaperActivity activity = open("101");
		final ListView list = ((com.calnelor.wallpaper.pulldown.PullDownView) activity
				.findViewById(R.id.group_wallpaper_pulldown_view)).getListView();
		final ListAdapter rows = list.getAdapter();
		// A page of 20 pictures fills 10 rows of two, and with the header and footer that makes 12
		// items.
		Await.until("the first page", () -> rows.getCount() == 1 + 10 + 1);
		List<Map<String, String>> asked = StubServer.posted("8005");
		assertEquals("101", asked.get(0).get("id"));
		assertEquals("1", asked.get(0).get("categoryid"));
		assertEquals("20", asked.get(0).get("pagesize"));
		// The first page is also written to a cache file in the cache dir named after the group
		// id, here groupGridView101.
		assertTrue(new File(activity.getCacheDir(), "groupGridView101").length() > 0);

		// The footer loads the next page, then the end of the list.
		View more = ((ViewGroup) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0);
		// The footer row's first child is its text view; clicking it asks for the next page.
		more.performClick();
		final TextView footer = (TextView) more;
		// The second page adds exactly one row, and the footer goes back to its "更多" label once
		// loading ends.
		Await.until("the second page", () -> rows.getCount() == 1 + 11 + 1 && "更多".equals(footer.getText().toString()));
		// Index 1 is the second 8005 request, and it must ask for page 2.
		assertEquals("2", StubServer.posted("8005").get(1).get("pageindex"));
		more.performClick();
		// The third click gets an empty page. The footer switches to its end label while the
		// no-data warning stays hidden.
		Await.until("the end", () -> "没有更多了".equals(footer.getText().toString()));
		assertEquals(View.GONE, activity.findViewById(R.id.group_wallpaper_no_data_warn).getVisibility());

		// The right picture of the second row is the fourth one.
		View row = rows.getView(2, null, list);
		row.findViewById(R.id.group_wpa_right).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallPaperDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("fromAct"));
		assertEquals(3, next.getIntExtra("position", -1));
	}

	@Test
	public void aRefreshWhileAPageLoadsAndAFailedReplyLeaveTheFirstPage() throws Exception {
		GroupWallpaperActivity activity = open("101");
		final PullDownView pullView = (PullDownView) activity.findViewById(R.id.group_wallpaper_pulldown_view);
		final ListAdapter rows = pullView.getListView().getAdapter();
		Await.until("the first page", () -> rows.getCount() == 1 + 10 + 1);
		// A pull while the second page loads: that page stays out of the refreshed grid and its cache.
		((ViewGroup) rows.getView(rows.getCount() - 1, null, pullView.getListView())).getChildAt(0).performClick();
		// Pulling 1000 and releasing starts a refresh while the page requested by the footer click
		// is still in flight.
		pullView.onPullDown(1000);
		pullView.onPullRelease();
		Await.tasks();
		// Three 8005 requests went out (first page, second page, refresh). Yet only 12 items and
		// 20 cached pictures remain, so the late second page landed in neither.
		assertEquals(1 + 10 + 1, rows.getCount());
		List<GroupWallpaperStruc> cached = new GetGroupWallpaperUtil(activity, "1").readDateFromFile("101");
		assertEquals(3, StubServer.posted("8005").size());
		assertEquals(20, cached.size());

		// The finally clears failing, so later tests get normal replies even if the refresh
		// throws.
		StubServer.failing = "8005";
		try {
			pullView.onPullDown(1000);
			pullView.onPullRelease();
			Await.tasks();
		} finally {
			StubServer.failing = null;
		}
		// The failed refresh keeps the first page's rows.
		assertEquals(1 + 10 + 1, rows.getCount());
	}

	@Test
	public void anEmptyGroupShowsTheNoDataWarning() throws Exception {
		final GroupWallpaperActivity activity = open("999");
		Await.until("the warning",
				() -> activity.findViewById(R.id.group_wallpaper_no_data_warn).getVisibility() == View.VISIBLE);
	}
}
