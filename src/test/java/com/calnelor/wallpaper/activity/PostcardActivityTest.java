/*
 * Exercises PostcardActivity and the screens it starts: the landscape camera, the wallpaper
 * library, the gallery chooser, the crop screen and the blessing chooser, plus the card's stamp,
 * preview, save and share buttons. Each hand-off is played by hand. The test reads the next
 * started intent and builds the target activity from it. It then returns that activity's result
 * with receiveResult or onNewIntent. pick opens the picture popup and taps one of its buttons.
 * crop confirms a CropImage with the expected aspect and passes its result back; the camera and
 * gallery paths both use it.
 */
package com.calnelor.wallpaper.activity;

import static com.calnelor.wallpaper.activity.TiezhiActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.imagecrop.CropImage;
import com.calnelor.wallpaper.stubserver.StubServer;
import com.calnelor.wallpaper.view.CameraPreview;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostcardActivityTest extends FreshProcess {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static PostcardActivity postcard() {
		// setup runs create, start and resume, so the layout and its click listeners exist before
		// any tap.
		return Robolectric.buildActivity(PostcardActivity.class).setup().get();
	}

	/** Taps a button of the picture popup. */
	private static void pick(PostcardActivity activity, int button) {
		activity.findViewById(R.id.pick_image).performClick();
		// The popup is taken as the application's latest popup window, so it must be the most
		// recent one opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		// A button tap must also dismiss the popup.
		assertTrue(!popup.isShowing());
	}

	/** Confirms the crop that activity asked for and hands its result back. */
	static void crop(Activity activity, int aspectX, int aspectY) {
		// The crop must be the next started activity, so call this right after the step that
		// starts it.
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		assertEquals(aspectX, crop.getIntExtra("aspectX", 0));
		assertEquals(aspectY, crop.getIntExtra("aspectY", 0));
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropImage.findViewById(R.id.crop_confirm).performClick();
		// The intent the crop screen set as its result on confirm is delivered back to the caller
		// with RESULT_OK.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropImage).getResultIntent());
	}

	private static Bitmap picture(PostcardActivity activity) {
		// The chosen picture is the background of R.id.image, not its drawable, so the cast needs
		// a bitmap background.
		return ((BitmapDrawable) activity.findViewById(R.id.image).getBackground()).getBitmap();
	}

	@Test
	@Config(shadows = TiezhiActivityTest.ShootingCamera.class)
	public void theCameraShootsRetakesSwitchesAndFlashesAndItsPhotoIsCroppedAt4To3() throws Exception {
		TiezhiActivityTest.ShootingCamera.install();
		PostcardActivity activity = postcard();
		pick(activity, R.id.btn_1);
		Intent shoot = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostcardCameraActivity.class.getName(), shoot.getComponent().getClassName());
		// the manifest holds the camera in landscape, which Robolectric leaves to the test
		RuntimeEnvironment.setQualifiers("+land");
		final PostcardCameraActivity camera = Robolectric.buildActivity(PostcardCameraActivity.class, shoot)
				.setup().get();
		// In landscape both buttons must be square and lie within the window's width.
		for (int id : new int[] { R.id.camera_back, R.id.take_photo }) {
			View button = camera.findViewById(id);
			int[] at = new int[2];
			button.getLocationInWindow(at);
			assertTrue(at[0] >= 0 && at[0] + button.getWidth() <= camera.getWindow().getDecorView().getWidth()
					&& button.getWidth() == button.getHeight());
		}
		ImageView light = (ImageView) camera.findViewById(R.id.light_switch);
		camera.findViewById(R.id.switch_mode).performClick();
		assertEquals(View.INVISIBLE, light.getVisibility());
		camera.findViewById(R.id.switch_mode).performClick();
		assertEquals(View.VISIBLE, light.getVisibility());
		// Three taps step the flash icon through off, on and random, in that order.
		light.performClick();
		assertEquals(R.drawable.light_off, shadowOf(light.getDrawable()).getCreatedFromResId());
		light.performClick();
		assertEquals(R.drawable.light_on, shadowOf(light.getDrawable()).getCreatedFromResId());
		light.performClick();
		assertEquals(R.drawable.light_random, shadowOf(light.getDrawable()).getCreatedFromResId());

		final View ok = camera.findViewById(R.id.footer_edit);
		// The condition may run repeatedly, so it taps take_photo only while that button is
		// clickable and holds once the confirm footer shows.
		Await.Condition shot = () -> {
			View take = camera.findViewById(R.id.take_photo);
			if (take.isClickable()) {
				take.performClick();
			}
			return ok.getVisibility() == View.VISIBLE;
		};
		Await.until("the photo", shot);
		// Cancelling hides the footer, so the same condition has to shoot again for the retake.
		camera.findViewById(R.id.camera_cancel).performClick();
		assertEquals(View.GONE, ok.getVisibility());
		Await.until("the photo again", shot);
		camera.findViewById(R.id.camera_ok).performClick();
		assertTrue(camera.isFinishing());
		// The camera's result is fed back by hand, after which PostcardActivity must start a 4:3
		// crop.
		shadowOf(activity).receiveResult(shoot, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
		crop(activity, 4, 3);
		assertEquals(View.GONE, activity.findViewById(R.id.pick_image).getVisibility());
		Bitmap picture = picture(activity);
		// The third argument is a tolerance, so 4 times the height may differ from 3 times the
		// width by up to one width; for 400 by 300, both sides give 1200.
		assertEquals(4 * picture.getHeight(), 3 * picture.getWidth(), picture.getWidth());
	}

	@Test
	public void aPauseBeforeTheCameraHasOpenedLeavesItClosed() throws Exception {
		// Only create and start run here, so resume can be called while the preview's lock is
		// held.
		ActivityController<PostcardCameraActivity> controller = Robolectric.buildActivity(PostcardCameraActivity.class)
				.create().start();
		CameraPreview preview = (CameraPreview) controller.get().findViewById(R.id.camera_preview);
		final Thread[] opener = new Thread[1];
		// the first resume's thread waits for the preview until the screen has paused
		synchronized (preview) {
			// resume starts the opening thread, which cannot get past the preview while this block
			// holds its monitor.
			controller.resume();
			Await.until("the opening thread", () -> {
				// The opener is any thread with a frame from an inner class of
				// PostcardCameraActivity; the scan repeats until one shows up.
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					for (StackTraceElement frame : thread.getStackTrace()) {
						if (frame.getClassName().startsWith(PostcardCameraActivity.class.getName() + "$")) {
							opener[0] = thread;
						}
					}
				}
				return opener[0] != null;
			});
			// pause runs while the opener is still held up, so the screen has paused before any
			// camera is opened.
			controller.pause();
		}
		// Leaving the block frees the opener; join waits for it to end so the field read below
		// sees what it did.
		opener[0].join();
		// camera is a private field of CameraPreview, read by reflection; null means the late
		// opener left no camera behind.
		Field camera = CameraPreview.class.getDeclaredField("camera");
		camera.setAccessible(true);
		assertNull(camera.get(preview));
	}

	@Test
	public void aPictureComesFromTheLibraryOrTheGallery() throws Exception {
		PostcardActivity activity = postcard();
		pick(activity, R.id.btn_2);
		Intent library = shadowOf(activity).getNextStartedActivity();
		assertEquals(GroupWallpaperActivity.class.getName(), library.getComponent().getClassName());
		assertEquals("10", library.getStringExtra(GroupWallpaperActivity.INTENT_GROUP_ID));
		assertEquals("5", library.getStringExtra(GroupWallpaperActivity.INTENT_TYPE));
		// The library pick is played by starting a CropImage directly: picture_type 4, a 400 by
		// 300 green file and a 4:3 aspect.
		Intent crop = new Intent(activity, CropImage.class).putExtra("picture_type", 4)
				.putExtra("image-path", photo("w.png", Color.GREEN, 400, 300)).putExtra("aspectX", 4)
				.putExtra("aspectY", 3);
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropImage.findViewById(R.id.crop_confirm).performClick();
		// The confirmed crop starts PostcardActivity rather than returning a result, so its intent
		// reaches the open screen through onNewIntent.
		Intent back = shadowOf(cropImage).getNextStartedActivity();
		assertEquals(PostcardActivity.class.getName(), back.getComponent().getClassName());
		activity.onNewIntent(back);
		assertTrue(TiezhiActivityTest.near(picture(activity).getPixel(10, 10), Color.GREEN));
		assertEquals(View.GONE, activity.findViewById(R.id.pick_image).getVisibility());

		// Once a picture is set, the pick button is gone and a tap on the picture itself reopens
		// the popup.
		activity.findViewById(R.id.image).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_3).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser returns a file Uri to a 600 by 600 red photo, which still has to go through
		// a 4:3 crop.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(photo("g.png", Color.RED, 600, 600)))));
		crop(activity, 4, 3);
		assertTrue(TiezhiActivityTest.near(picture(activity).getPixel(10, 10), Color.RED));
	}

	@Test
	public void theNamesAndAChosenBlessingGoOnTheCardWithThePenAfterIt() throws Exception {
		assertEquals(2130837596, R.drawable.icon_blessing_pen);
		PostcardActivity activity = postcard();
		((EditText) activity.findViewById(R.id.toname)).setText("小明");
		((EditText) activity.findViewById(R.id.yourname)).setText("小红");
		TextView content = (TextView) activity.findViewById(R.id.content);
		// Before a blessing is chosen, the card text already holds exactly one image span.
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);

		content.performClick();
		Intent choose = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChoiceBlessingActivity.class.getName(), choose.getComponent().getClassName());
		ChoiceBlessingActivity blessing = Robolectric.buildActivity(ChoiceBlessingActivity.class, choose)
				.setup().get();
		final ExpandableListView list = (ExpandableListView) blessing.findViewById(R.id.expandablelist);
		// The adapter is polled until it has two groups.
		Await.until("the blessings", () -> list.getExpandableListAdapter().getGroupCount() == 2);
		list.expandGroup(0);
		list.expandGroup(1);
		// Expanding group 1 has collapsed group 0, so at most one group is open.
		assertTrue(!list.isGroupExpanded(0));
		// Flat position 3 counts the two group headers, then the rows of the open group 1, so it
		// picks that group's second line.
		list.performItemClick(null, 3, 1); // group 0, group 1, its two lines
		blessing.findViewById(R.id.confirm).performClick();
		shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(blessing).getResultIntent());
		// currentContentTxt holds the blessing alone, while the shown text starts with it and
		// still has its one image span.
		assertEquals("岁岁平安，年年有今日", activity.currentContentTxt);
		assertTrue(content.getText().toString().startsWith("岁岁平安，年年有今日"));
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
	}

	@Test
	public void aFailedLoadOfBlessingsSaysSoAndATapRetries() throws Exception {
		// The server is stopped before the screen is built, so the first load fails.
		StubServer.stop();
		ChoiceBlessingActivity blessing = Robolectric.buildActivity(ChoiceBlessingActivity.class).setup().get();
		Await.until("the failure", () -> "载入失败，请点击重试".equals(blessing.empty.getText().toString()));
		// The server is restarted before the tap, so the retry can succeed.
		StubServer.start();
		blessing.empty.performClick();
		final ExpandableListView list = (ExpandableListView) blessing.findViewById(R.id.expandablelist);
		Await.until("the blessings", () -> list.getExpandableListAdapter().getGroupCount() == 2);
	}

	@Test
	public void theStampCyclesThePreviewShowsTheCardAndTheFirstSaveIsSealed() throws Exception {
		PostcardActivity activity = postcard();
		ImageView stamp = (ImageView) activity.findViewById(R.id.stamps);
		// Five taps run from stamp2 through stamp5 and wrap to stamp1, so the cycle has length
		// five.
		int[] cycle = { R.drawable.icon_stamp2, R.drawable.icon_stamp3, R.drawable.icon_stamp4,
				R.drawable.icon_stamp5, R.drawable.icon_stamp1 };
		for (int icon : cycle) {
			stamp.performClick();
			assertEquals(icon, shadowOf(stamp.getDrawable()).getCreatedFromResId());
		}

		activity.findViewById(R.id.btn_preview).performClick();
		View preview = activity.findViewById(R.id.layout_preview);
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview_image)).getDrawable())
				.getBitmap());
		// Back while the preview is up is consumed (onKeyDown returns true) and hides the preview.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, preview.getVisibility());

		activity.findViewById(R.id.edit_save).performClick();
		ImageView seal = (ImageView) activity.findViewById(R.id.seal);
		assertEquals(View.VISIBLE, seal.getVisibility());
		assertNotNull(seal.getAnimation());
		// 2000 ms of main-looper time lets the seal animation and the save finish before the toast
		// and the file are checked.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(MyDirectory.DOWNLOAD_DIR).listFiles();
		// The first save must write exactly one file into the download directory.
		assertEquals(1, saved.length);
	}

	@Test
	public void weixinFriendMomentsAndSinaShareTheCard() throws Exception {
		PostcardActivity activity = postcard();
		// Before Weixin is installed, the share only shows the no-client toast.
		activity.findViewById(R.id.edit_weixin).performClick();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(activity.getString(R.string.share_no_weixin_client), ShadowToast.getTextOfLatestToast());
		installWeixin();
		activity.findViewById(R.id.edit_weixin).performClick();
		// 600 ms of looper time lets each share send its request; the scene in lastReq tells a
		// chat share from a moments share.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastReq.scene);
		activity.findViewById(R.id.edit_pengyou).performClick();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);

		activity.findViewById(R.id.edit_sina_weibo).performClick();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("PostcardActivity", share.getStringExtra("fromAct"));
		// The Sina share hands over a saved image of the card, whose width must match
		// layout_source.
		Bitmap card = BitmapFactory.decodeFile(share.getStringExtra("imgPath"));
		View source = activity.findViewById(R.id.layout_source);
		assertEquals(source.getWidth(), card.getWidth());
	}
}
