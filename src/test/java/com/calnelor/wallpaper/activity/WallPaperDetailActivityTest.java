/*
 * Robolectric tests of WallPaperDetailActivity against the stub server, with the screen opened the
 * way the group grid opens it, on the second of two pictures. open resets the server, sets the
 * storage state and hands the pictures to MyApplication before building the activity. loaded waits
 * for the shown picture's bitmap and for its background save. ShareActivityTest reuses open,
 * picture and loaded. toast reads the text view of the custom toast layout used for download
 * messages.
 */
package com.calnelor.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.adapter.WallPaperAdapter;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.entities.GroupWallpaperStruc;
import com.calnelor.wallpaper.stubserver.StubServer;
import com.calnelor.wallpaper.utils.CdnUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallPaperDetailActivityTest extends FreshProcess {

	/** The detail screen as the group grid opens it, on the second of the given pictures. */
	static WallPaperDetailActivity open(boolean card, GroupWallpaperStruc... pictures) {
		// Clears the server's record of posts, so counts such as posted(...).size() start at zero
		// for this screen.
		StubServer.reset();
		// card picks mounted or removed storage, which decides where a download goes.
		ShadowEnvironment.setExternalStorageState(card ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
		ArrayList<GroupWallpaperStruc> list = new ArrayList<GroupWallpaperStruc>();
		for (GroupWallpaperStruc picture : pictures) {
			list.add(picture);
		}
		((MyApplication) RuntimeEnvironment.getApplication()).setWpaLists(list);
		// Position 1 makes the shown page pictures[1].
		Intent intent = new Intent().putExtra("fromAct", "2").putExtra("position", 1);
		return Robolectric.buildActivity(WallPaperDetailActivity.class, intent).setup().get();
	}

	static GroupWallpaperStruc picture(String id, String likes, String name) {
		// Every picture is 240x400 with the same timestamp; only the id, the like count and the
		// file name vary.
		return new GroupWallpaperStruc(id, likes, 240, 400, "2024-05-20 10:00:00",
				"http://pic.service-host.example/pics/" + name);
	}

	/** Waits until the current picture is in the adapter's cache and its file, saved in the background, is written. */
	static void loaded(WallPaperDetailActivity activity) throws Exception {
		final ViewPager pager = activity.getViewPager();
		final WallPaperAdapter adapter = (WallPaperAdapter) pager.getAdapter();
		// The cache key is the CDN URL for the screen width, built from w1.jpg, so loaded only
		// works when w1.jpg is the picture shown.
		final String url = CdnUtil.createCdnUrl("http://pic.service-host.example/pics/w1.jpg", adapter.device.getScreenWidth());
		Await.until("the picture", () -> adapter.getBitmapByUrl(url, adapter.device.getScreenWidth(),
				adapter.device.getScreenHeight()) != null);
		// The save task went to AsyncTask's serial executor before the cache held the picture.
		final AtomicBoolean saved = new AtomicBoolean();
		// The serial executor runs tasks in order, so this marker runs only after the save task
		// queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> saved.set(true));
		Await.until("the picture saved", saved::get);
	}

	static String toast() {
		// The download toasts put their text in the download_warn view of a custom layout.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.download_warn)).getText().toString();
	}

	@Test
	public void aTapTogglesTheBarsALikeCountsAndADownloadSavesOnce() throws Exception {
		final WallPaperDetailActivity activity = open(true, picture("1001", "7", "w6.jpg"), picture("1002", "14", "w1.jpg"));
		// Opening posts the shown picture once under key 8010, with its id 1002 and category 2.
		Await.until("the view report", () -> StubServer.posted("8010").size() == 1);
		assertEquals("1002", StubServer.posted("8010").get(0).get("phoid"));
		assertEquals("2", StubServer.posted("8010").get(0).get("categoryid"));
		// The count comes from the picture's likes field, here 14.
		assertEquals("14 Likes", activity.getLikeCount().getText().toString());

		ViewPager pager = activity.getViewPager();
		View page = pager.findViewWithTag(1);
		// A tap on the picture hides the bars, and a second tap shows them again.
		page.findViewById(R.id.wallpaper_img).performClick();
		assertEquals(View.INVISIBLE, activity.getBottomLayout().getVisibility());
		assertEquals(View.INVISIBLE, activity.getLikeCount().getVisibility());
		page.findViewById(R.id.wallpaper_img).performClick();
		assertEquals(View.VISIBLE, activity.getRightTopfav().getVisibility());

		activity.findViewById(R.id.detail_fav_btn).performClick();
		// Liking raises the count by one, from 14 to 15, once the server answers; the toast writes
		// "likes" in lower case.
		Await.until("the new count", () -> activity.getLikeCount().getText().toString().equals("15 Likes"));
		TextView likes = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.likes_count);
		assertEquals("15 likes", likes.getText().toString());
		// the heart shows the liked state in its background, with no image drawn over it
		assertEquals(R.drawable.detail_right_top_liked, shadowOf(activity.getRightTopfav().getBackground()).getCreatedFromResId());
		assertNull(activity.getRightTopfav().getDrawable());

		// The download needs the loaded picture. The second tap finds the file already there, and
		// only the first download is posted.
		loaded(activity);
		activity.findViewById(R.id.detail_download_btn).performClick();
		assertEquals("保存成功", toast());
		Await.until("the download count", () -> StubServer.posted("8003").size() == 1);
		assertEquals("1002", StubServer.posted("8003").get(0).get("phoid"));
		activity.findViewById(R.id.detail_download_btn).performClick();
		assertEquals("文件已存在", toast());
	}

	@Test
	public void withoutAStorageCardThePictureGoesToTheAppCache() throws Exception {
		WallPaperDetailActivity activity = open(false, picture("1001", "7", "w6.jpg"), picture("1002", "14", "w1.jpg"));
		activity.findViewById(R.id.detail_download_btn).performClick();
		// Before the picture loads, the download is refused and no cache file is made.
		assertEquals("图片加载中,请完成后再操作!", toast());
		assertFalse(new File(activity.getCacheDir(), "temp.jpg").exists());
		loaded(activity);
		activity.findViewById(R.id.detail_download_btn).performClick();
		assertTrue(toast().startsWith("保存成功"));
		// Without a card the picture is written to temp.jpg in the app cache folder.
		assertTrue(new File(activity.getCacheDir(), "temp.jpg").length() > 0);
	}

	@Test
	public void aPictureThatNeverLoadsIsNotSavedOrPlayedAndAnUnknownLikeFails() throws Exception {
		// Picture 9999 points at none.jpg, which never loads, so downloads and the gifrus button
		// are refused.
		final WallPaperDetailActivity activity = open(true, picture("1001", "7", "w6.jpg"), picture("9999", "0", "none.jpg"));
		activity.findViewById(R.id.detail_download_btn).performClick();
		assertEquals("图片加载中,请完成后再操作!", toast());
		activity.findViewById(R.id.detail_gifrus_btn).performClick();
		assertEquals("图片加载中，请完成后再操作", toast());
		// No screen is started for the unloaded picture.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.right_top_fav).performClick();
		// Liking an id the server does not know fails, leaving the count at 0 and posting no
		// download.
		Await.until("the failure", () -> "喜欢失败".equals(toast()));
		assertEquals("0 Likes", activity.getLikeCount().getText().toString());
		assertEquals(0, StubServer.posted("8003").size());
	}
}
