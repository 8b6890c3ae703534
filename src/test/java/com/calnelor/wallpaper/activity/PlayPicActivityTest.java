/*
 * Drives a picture from the wallpaper detail screen through PlayPicActivity, the crop screen and
 * HeaderPhotoActivity. Each screen is built by Robolectric from the intent the screen before it
 * started. The detail button must hand over a non-empty file, and the crop intent must carry that
 * same path with a 3:4 aspect. The other three tiles of PlayPicActivity must each show the same
 * toast. The editor must then open in edit mode, start an activity from its Sina button and send a
 * Weixin request.
 */
package com.calnelor.wallpaper.activity;

import static com.calnelor.wallpaper.activity.WallPaperDetailActivityTest.open;
import static com.calnelor.wallpaper.activity.WallPaperDetailActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.imagecrop.CropImage;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayPicActivityTest extends FreshProcess {

	@Test
	public void theHeaderPhotoTileCropsThePictureIntoTheEditorWhichShares() throws Exception {
		WallPaperDetailActivity detail = open(true, picture("1001", "7", "w6.jpg"), picture("1002", "14", "w1.jpg"));
		WallPaperDetailActivityTest.loaded(detail);
		detail.findViewById(R.id.detail_gifrus_btn).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(PlayPicActivity.class.getName(), next.getComponent().getClassName());
		String path = next.getStringExtra("path");
		// The path doubles as the failure message, so a failure names the file; File.length also
		// returns 0 for a missing file, so this checks that the file exists too.
		assertTrue(path, new File(path).length() > 0);

		PlayPicActivity play = Robolectric.buildActivity(PlayPicActivity.class, next).setup().get();
		for (int tile : new int[] { R.id.watermark_img, R.id.sticker_img, R.id.postcard_img }) {
			// Reset before each tap so the latest toast can only have come from this tile.
			ShadowToast.reset();
			play.findViewById(tile).performClick();
			assertEquals("此功能下版发布，敬请期待!", ShadowToast.getTextOfLatestToast());
		}
		play.findViewById(R.id.header_photo_img).performClick();
		next = shadowOf(play).getNextStartedActivity();
		assertEquals(path, next.getStringExtra("image-path"));
		assertEquals(3, next.getIntExtra("aspectX", 0));
		assertEquals(4, next.getIntExtra("aspectY", 0));
		// Starting the crop finishes the play screen, so the crop is not stacked on top of it.
		assertTrue(play.isFinishing());

		CropImage crop = Robolectric.buildActivity(CropImage.class, next).setup().get();
		crop.findViewById(R.id.crop_confirm).performClick();
		next = shadowOf(crop).getNextStartedActivity();
		assertEquals(HeaderPhotoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(HeaderPhotoActivity.TYPE_EDIT, next.getIntExtra(HeaderPhotoActivity.COMING_TYPE, 0));

		final HeaderPhotoActivity editor = Robolectric.buildActivity(HeaderPhotoActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_imageView).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.footer_edit).getVisibility());

		// The editor's Sina login hands its own name on, and its WeChat share sends no folder name as text.
		Await.until("a share", () -> {
			// The condition may run more than once, so the click is repeated until an activity is
			// queued; peek leaves that intent queued for the check below.
			editor.findViewById(R.id.edit_sina_weibo).performClick();
			return shadowOf(editor).peekNextStartedActivity() != null;
		});
		assertEquals("HeaderPhotoActivity", shadowOf(editor).getNextStartedActivity().getStringExtra("fromAct"));
		installWeixin();
		editor.findViewById(R.id.edit_weixin).performClick();
		assertEquals(" ", WXAPIFactory.lastReq.message.description);
	}
}
