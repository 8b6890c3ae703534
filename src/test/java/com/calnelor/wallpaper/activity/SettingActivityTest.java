/*
 * Checks SettingActivity, which is reached from MainActivity's right tab button, and the feedback,
 * recommend and account screens its rows open. open reads the next started intent, asserts its
 * target and builds that activity. The notice, the feedback send and the recommended apps depend
 * on StubServer, so their results are awaited rather than read at once. Tests that stop the server
 * start it again. The last test drives RecommendAdapter directly with three icon URLs. One of them
 * points to a local socket that cuts its response short.
 */
package com.calnelor.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.adapter.RecommendAdapter;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.RecommendInfo;
import com.calnelor.wallpaper.stubserver.StubServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, its notice, clearing the cache, feedback and the recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends FreshProcess {

	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		// This consumes the queued intent, so call it once for each screen started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private SettingActivity openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tabhost_right_button_img_view).performClick();
		return open(main, SettingActivity.class);
	}

	@Test
	public void showsVersionAndNoticeAndOpensItsRows() throws Exception {
		final SettingActivity setting = openSettings();
		assertEquals("版本：1.0", ((TextView) setting.findViewById(R.id.text_version)).getText().toString());
		// The notice comes from the server, so its layout is awaited before its texts and image
		// are read.
		Await.until("the notice", () -> setting.findViewById(R.id.about_placard_layout).isShown());
		assertEquals("公告", ((TextView) setting.findViewById(R.id.about_placard_title)).getText().toString());
		assertEquals("新的壁纸组已经上线", ((TextView) setting.findViewById(R.id.about_placard_content)).getText().toString());
		assertTrue(((ImageView) setting.findViewById(R.id.about_placard_img)).getDrawable() instanceof BitmapDrawable);

		setting.findViewById(R.id.about_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.about_recommend).performClick();
		assertEquals(RecommendActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.about_binding).performClick();
		assertEquals(AccountActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearCacheEmptiesThePictureCacheAfterConfirming() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File picture = new File(MyDirectory.GROUP_PIC, "a.jpg");
		// The file sits in the group picture cache before settings open; cancelling must keep it
		// and confirming must delete it.
		picture.getParentFile().mkdirs();
		assertTrue(picture.createNewFile());
		SettingActivity setting = openSettings();

		setting.findViewById(R.id.about_clean).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel only closes the dialog.
		dialog.findViewById(R.id.dialog_double_button_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(picture.exists());

		setting.findViewById(R.id.about_clean).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_double_button_ok).performClick();
		// the finish toast follows the deletion
		Await.until("the finish toast", () -> ShadowToast.showedToast("缓存已清除"));
		assertFalse(picture.exists());
		// showedToast looks at every toast shown so far, so the in-progress toast can still be
		// checked after the finish toast.
		assertTrue(ShadowToast.showedToast("正在清除缓存…"));
	}

	@Test
	public void feedbackIsSentAndClosesTheScreen() throws Exception {
		final FeedbackActivity feedback = open(openSettingsAndClick(R.id.about_feedback), FeedbackActivity.class);
		TextView counter = (TextView) feedback.findViewById(R.id.feedback_text_size);
		// Only the suggestion counts: its five characters take 500 down to 495, and the contact
		// text does not count.
		assertEquals("还可以输入500字", counter.getText().toString());
		((EditText) feedback.findViewById(R.id.feedback_contact_edit)).setText("qq 12345");
		((EditText) feedback.findViewById(R.id.feedback_suggest_edit)).setText("多一些风景");
		assertEquals("还可以输入495字", counter.getText().toString());

		feedback.findViewById(R.id.settings_right_button_img_view).performClick();
		Await.until("the sent toast", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The first form posted under "12" must carry the contact and the suggestion in the fields
		// acontact and acontents.
		Map<String, String> sent = StubServer.posted("12").get(0);
		assertEquals("qq 12345", sent.get("acontact"));
		assertEquals("多一些风景", sent.get("acontents"));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void feedbackRefusesEmptyTextNoNetworkAndReportsAFailedSend() throws Exception {
		final FeedbackActivity feedback = open(openSettingsAndClick(R.id.about_feedback), FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.feedback_suggest_edit)).setText("  ");
		feedback.findViewById(R.id.settings_right_button_img_view).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.feedback_suggest_edit)).setText("多一些风景");
		ConnectivityManager cm = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the send stops at once with a toast; the old info is kept so it
		// can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		feedback.findViewById(R.id.settings_right_button_img_view).performClick();
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Once the network is back but the server is stopped, the send must fail; finally restarts
		// the server even if the wait fails.
		StubServer.stop();
		try {
			feedback.findViewById(R.id.settings_right_button_img_view).performClick();
			Await.until("the failed toast", () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.start();
		}
		// A failed send leaves the feedback screen open.
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void recommendListsTheAppsWithTheirIconsAndOpensTheStore() throws Exception {
		final RecommendActivity recommend = open(openSettingsAndClick(R.id.about_recommend), RecommendActivity.class);
		final ListView list = (ListView) recommend.findViewById(R.id.recommend_list_view);
		// Four items arrive; items 1 to 3 are the named apps checked below.
		Await.until("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		String[] names = { "天气日历", "美图相册", "读书" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((com.calnelor.wallpaper.entities.RecommendInfo) list.getAdapter().getItem(i + 1)).getName());
		}
		for (final String icon : new String[] { "w4.jpg", "w5.jpg", "w6.jpg" }) {
			// Each icon is awaited as a non-empty file in the recommend directory.
			Await.until("icon " + icon, () -> new File(MyDirectory.RECOMMEND_APPLICATIONS, icon).length() > 0);
		}

		// Position 2 is the second named app; its click opens its store link with ACTION_VIEW.
		shadowOf(list).performItemClick(2);
		Intent store = shadowOf(recommend).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://pic.service-host.example/apk/wallpaper-1.2.0.apk?id=a2", store.getDataString());
	}

	@Test
	public void aRecycledRecommendRowKeepsItsOwnIconAndABrokenIconDownloadLeavesNoFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File icons = new File(MyDirectory.RECOMMEND_APPLICATIONS);
		icons.mkdirs();
		// w5.jpg is placed in the icon directory beforehand, while w4.jpg must be downloaded
		// during the test.
		Files.copy(new File("stubs/server/data/files/pics/w5.jpg").toPath(), new File(icons, "w5.jpg").toPath());
		// A server that drops the connection after 10 of the 1000 bytes it announced
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("pic.service-host.example"));
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// Request lines are read until the blank line that ends the headers.
				while (!request.readLine().isEmpty()) {
				}
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
			} catch (IOException e) {
				// the test fails on the file left
			}
		}).start();
		ArrayList<RecommendInfo> apps = new ArrayList<RecommendInfo>();
		String[] urls = { "http://pic.service-host.example/pics/w4.jpg", "http://pic.service-host.example/pics/w5.jpg",
				"http://pic.service-host.example:" + server.getLocalPort() + "/pics/broken.jpg" };
		for (String url : urls) {
			RecommendInfo app = new RecommendInfo();
			app.setIconImg(url);
			apps.add(app);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		RecommendAdapter adapter = new RecommendAdapter(activity, apps, activity.getLayoutInflater(), list);

		// A fresh row is built for position 1, and its first drawable is kept for the recycling
		// check.
		View row = adapter.getView(1, null, list);
		ImageView icon = (ImageView) row.findViewById(R.id.recommend_app_icon);
		Drawable second = icon.getDrawable();
		// Reusing the row for position 0 must replace the icon.
		adapter.getView(0, row, list);
		assertNotSame(second, icon.getDrawable());
		adapter.getView(1, row, list);
		// Back at position 1, the row's icon is taken again as the one that must survive.
		second = icon.getDrawable();
		// Position 2 gets its own row and starts the broken download; Await.tasks lets the pending
		// loads run before the server closes.
		adapter.getView(2, null, list);
		Await.tasks();
		server.close();
		assertTrue(new File(icons, "w4.jpg").length() > 0);
		// The recycled row must still show position 1's icon once every load has finished, so no
		// late load for position 0 replaced it.
		assertSame(second, icon.getDrawable());
		// The download that was cut short must leave no broken.jpg behind.
		assertFalse(new File(icons, "broken.jpg").exists());
	}

	private SettingActivity openSettingsAndClick(int row) {
		SettingActivity setting = openSettings();
		// The settings screen is returned so that open can read the intent its row started.
		setting.findViewById(row).performClick();
		return setting;
	}
}
