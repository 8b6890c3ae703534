/*
 * Robolectric tests of the share paths opened from the wallpaper detail screen. tapInTheDialog
 * opens that screen on a loaded picture and taps one button of the share dialog, and each test
 * then checks where that button leads. The weixin path is checked through WXAPIFactory.lastReq,
 * the last request handed to the SDK. The sina and qzone paths are followed into ShareActivity
 * through the intent the detail screen started. traced gathers the log lines from the log folder
 * and from the stub server's posts, so a test finds a trace record whether it is still on disk or
 * was already posted.
 */
package com.calnelor.wallpaper.activity;

import static com.calnelor.wallpaper.activity.WallPaperDetailActivityTest.open;
import static com.calnelor.wallpaper.activity.WallPaperDetailActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.share.WeixinUtil;
import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.stubserver.StubServer;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends FreshProcess {

	/** Taps share on the detail screen of a loaded picture, then the dialog's button. */
	static WallPaperDetailActivity tapInTheDialog(int button) throws Exception {
		// The grid opens the detail on the second picture (position 1), so the shown picture is
		// 1002 with w1.jpg, the file that loaded waits for.
		WallPaperDetailActivity detail = open(true, picture("1001", "7", "w6.jpg"), picture("1002", "14", "w1.jpg"));
		// Sharing needs the picture in hand: the weixin request below carries its file path and a
		// thumbnail.
		WallPaperDetailActivityTest.loaded(detail);
		detail.findViewById(R.id.detail_share_btn).performClick();
		// getLatestDialog returns the share dialog that the click just showed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Every dialog button tested here must dismiss the dialog, even when the share then stops,
		// as in the no-client case.
		assertTrue(!dialog.isShowing());
		return detail;
	}

	/** The log lines traced so far, one a line: those still in the log files and those uploaded. */
	static String traced() throws Exception {
		StringBuilder lines = new StringBuilder();
		// listFiles gives null when the Logs folder is missing, and the loop condition treats that
		// as no files.
		File[] files = new File(MyDirectory.APP_DIR, "Logs").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// Each file and upload is wrapped in newlines, so the first and last record of each
			// stand on a line of their own for the matches in the tests.
			lines.append('\n').append(new String(Files.readAllBytes(files[i].toPath()), "UTF-8")).append('\n');
		}
		// Uploads posted under key 14 carry the log text in their aLog field.
		for (Map<String, String> upload : StubServer.posted("14")) {
			lines.append('\n').append(upload.get("aLog")).append('\n');
		}
		// Carriage returns and '|' separators, in runs of any length, each become one newline, so
		// records joined by '|' split into lines; for example "a|b\r\n" gives "a\nb\n\n".
		return lines.toString().replaceAll("[\r|]+", "\n");
	}

	@Test
	public void weixinNeedsItsClientThenGetsThePicture() throws Exception {
		// Clears a request left by an earlier test, so the null check below proves that no request
		// was sent.
		WXAPIFactory.lastReq = null;
		WallPaperDetailActivity detail = tapInTheDialog(R.id.dialog_weixin_button);
		// Without the client installed, the share stops at this toast.
		assertEquals(detail.getString(R.string.share_no_weixin_client), ShadowToast.getTextOfLatestToast());
		assertNull(WXAPIFactory.lastReq);

		// With the client present, the dialog is opened again from the same detail screen.
		installWeixin();
		detail.findViewById(R.id.detail_share_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pengyouquan_button).performClick();
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		// The pengyouquan button targets the timeline scene, and the request carries the picture
		// as a non-empty file on disk plus a non-empty thumbnail.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		String path = ((WXImageObject) req.message.mediaObject).imagePath;
		assertTrue(path, new File(path).length() > 0);
		assertTrue(req.message.thumbData.length > 0);
		// The share must leave a trace record starting with 1602010 at the start of a line.
		assertTrue(traced().contains("\n1602010,"));

		// A text share puts the same string into both the text object and the message description.
		WeixinUtil.sendTextToWeiXin(detail, "夜色真美");
		assertEquals("夜色真美", ((WXTextObject) WXAPIFactory.lastReq.message.mediaObject).text);
		assertEquals("夜色真美", WXAPIFactory.lastReq.message.description);
	}

	@Test
	public void sinaLogsInFirstAndTheShareScreenCountsDownAndSends() throws Exception {
		WallPaperDetailActivity detail = tapInTheDialog(R.id.dialog_sina_button);
		// The sina button starts ShareActivity with type 1 and the caller's simple class name in
		// fromAct.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", 0));
		assertEquals("WallPaperDetailActivity", next.getStringExtra("fromAct"));

		// Robolectric only records the started intent, so the test builds ShareActivity itself
		// from that intent.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
		TextView left = (TextView) share.findViewById(R.id.share_text_size);
		// The counter starts at 140 and drops by one for each character typed: the four-character
		// text leaves 140 - 4 = 136.
		assertEquals("还可以输入140字", left.getText().toString());
		((EditText) share.findViewById(R.id.share_suggest_edit)).setText("夜色真美");
		assertEquals("还可以输入136字", left.getText().toString());
		Bitmap thumb = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_small_img)).getDrawable()).getBitmap();
		// The preview shows the picture as an 80x80 thumbnail.
		assertEquals(80, thumb.getWidth());
		assertEquals(80, thumb.getHeight());

		share.findViewById(R.id.settings_right_button_img_view).performClick();
		// The send button first toasts the in-progress text; idling the main looper runs the
		// queued work that toasts success.
		assertEquals(share.getString(R.string.share_doing), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		// The record must be a whole line: 1602012, a number, then 1. The (?s) flag lets .* cross
		// lines.
		assertTrue(traced().matches("(?s).*\n1602012,\\d+,1\n.*"));
	}

	@Test
	public void qzoneLogsInFirstAndAnAbandonedShareIsTraced() throws Exception {
		WallPaperDetailActivity detail = tapInTheDialog(R.id.dialog_q_zone_button);
		Intent next = shadowOf(detail).getNextStartedActivity();
		// The qzone button starts the share screen with type 4.
		assertEquals(4, next.getIntExtra("type", 0));
		assertEquals("WallPaperDetailActivity", next.getStringExtra("fromAct"));

		ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class, next).setup();
		// The screen is left through back and then torn down, and that abandoned share must still
		// be traced, with 2 as the record's last field.
		share.get().findViewById(R.id.settings_back_img_view).performClick();
		share.pause().stop().destroy();
		// The record may come later, so the test polls until it shows in the files or the uploads.
		Await.until("the trace", () -> traced().matches("(?s).*\n1602013,\\d+,2\n.*"));
	}
}
