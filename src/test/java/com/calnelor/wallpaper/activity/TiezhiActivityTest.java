/*
 * Robolectric tests of TiezhiActivity, which puts stickers from the assets' tiezhi folder on a
 * photo and then saves or shares it. The tests run with native graphics so that pixels of saved
 * and drawn bitmaps can be read. photo writes solid-color PNGs to the cache folder and edit opens
 * one in edit mode; touches and two-finger gestures go straight to the TouchImageView. Colors are
 * compared with near to allow for compression and scaling. ShootingCamera stands in for the
 * camera, so the capture path yields a known 300x400 picture.
 */
package com.calnelor.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.imagecrop.CropImage;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.view.TouchImageView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiezhiActivityTest extends FreshProcess {

	/** A back and a front camera whose shots are a 300x400 green JPEG. */
	@Implements(Camera.class)
	public static class ShootingCamera extends ShadowCamera {
		/**
		 * Hands a freshly encoded shot straight to the JPEG callback. The shutter and raw
		 * callbacks are never called, so the capture finishes inside this call.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			Bitmap shot = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
			shot.eraseColor(Color.GREEN);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// The shot comes with no Camera object, as null.
			jpeg.onPictureTaken(out.toByteArray(), null);
		}

		/**
		 * Registers camera 0 as back-facing and camera 1 as front-facing; the test calls it before
		 * building the activity.
		 */
		public static void install() {
			Camera.CameraInfo back = new Camera.CameraInfo();
			back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			ShadowCamera.addCameraInfo(0, back);
			Camera.CameraInfo front = new Camera.CameraInfo();
			front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(1, front);
		}
	}

	@Before
	public void setUp() {
		// Storage is mounted for every test, since saves and shares write picture files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** An editor's share row: WeChat wants its client, then sends to a friend and to the moments; Sina opens the share screen. */
	static Intent weixinThenSina(Activity activity) {
		activity.findViewById(R.id.edit_weixin).performClick();
		assertEquals(activity.getString(R.string.share_no_weixin_client), ShadowToast.getTextOfLatestToast());
		installWeixin();
		activity.findViewById(R.id.edit_weixin).performClick();
		// edit_weixin sends to a chat session, and edit_pengyou sends to the timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastReq.scene);
		activity.findViewById(R.id.edit_pengyou).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
		activity.findViewById(R.id.edit_sina_weibo).performClick();
		// Callers check the returned intent's type and extras themselves.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		return share;
	}

	/**
	 * Writes a one-color PNG of width x height to the cache folder and returns its path. PNG is
	 * lossless, so the color read back is exact.
	 */
	static String photo(String name, int color, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now, and metaState is 0.
		long t = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event is recycled after dispatch, as obtain took it from the pool.
		event.recycle();
	}

	static boolean near(int color, int expected) {
		// Each of red, green and blue may differ by up to 39 to absorb compression and filtering;
		// alpha is not compared.
		return Math.abs(Color.red(color) - Color.red(expected)) < 40
				&& Math.abs(Color.green(color) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
	}

	/** The one picture in the gallery folder. */
	static Bitmap saved() {
		// Exactly one file must be there, so a test that saves twice, or not at all, fails here.
		File[] saved = new File(MyDirectory.DOWNLOAD_DIR).listFiles();
		assertEquals(1, saved.length);
		return BitmapFactory.decodeFile(saved[0].getPath());
	}

	private TiezhiActivity edit(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TiezhiActivity.class)
				.putExtra(TiezhiActivity.COMING_TYPE, TiezhiActivity.TYPE_EDIT).putExtra("path", path);
		return Robolectric.buildActivity(TiezhiActivity.class, intent).setup().get();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aTappedStickerMovesAndIsSavedWithThePhotoWithoutItsDeleteCross() throws Exception {
		TiezhiActivity activity = edit(photo("p.png", Color.BLUE, 300, 400));
		// An intent without a mode asks for the camera, which an editor opened on a picture lacks.
		activity.onNewIntent(new Intent());
		// The editor stays in edit mode.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_edit).getVisibility());
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.horizontal_listview);
		// The list holds one item per file under assets/tiezhi.
		assertEquals(activity.getAssets().list("tiezhi").length, list.getAdapter().getCount());
		// Item 0 adds tiezhi/1.png; the math below takes it to sit at the view's centre.
		list.performItemClick(null, 0, 0);
		TouchImageView img = (TouchImageView) activity.findViewById(R.id.touchImageView);
		// A pixel inside the sticker, whose color is looked for again at the sticker's new spot.
		int sticker = BitmapUtil.decodesAssetBitmap(activity, "tiezhi/1.png", true).getPixel(60, 60);
		float cx = img.getWidth() / 2f, cy = img.getHeight() / 2f;
		// dragged 150 px right by a finger on its body, off the cross (48 px at xhdpi)
		touch(img, MotionEvent.ACTION_DOWN, cx - 8, cy + 8);
		// The finger moves from cx - 8 to cx + 142, which is 150 px to the right.
		touch(img, MotionEvent.ACTION_MOVE, cx + 142, cy + 8);
		touch(img, MotionEvent.ACTION_UP, cx + 142, cy + 8);

		activity.findViewById(R.id.edit_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Bitmap saved = saved();
		assertEquals(300, saved.getWidth());
		assertEquals(400, saved.getHeight());
		// Factors from view pixels to picture pixels, since the save keeps the picture at 300x400.
		// For example, a 600x800 view gives sx = sy = 0.5.
		float sx = 300f / img.getWidth(), sy = 400f / img.getHeight();
		// The sticker's centre moved from cx to cx + 150, and its old spot shows the blue photo
		// again.
		assertTrue(near(saved.getPixel((int) ((cx + 150) * sx), (int) (cy * sy)), sticker));
		assertTrue(near(saved.getPixel((int) (cx * sx), (int) (cy * sy)), Color.BLUE));
		// where the cross stands, just off the sticker's top-right corner
		float crossX = cx + 150 + 60 + 4, crossY = cy - 60 - 4;
		// The saved picture must be blue there, because only the screen draws the cross.
		assertTrue(near(saved.getPixel((int) (crossX * sx), (int) (crossY * sy)), Color.BLUE));
		// while the screen still shows it
		assertTrue(Color.alpha(BitmapUtil.getViewBitmap(img).getPixel((int) crossX, (int) crossY)) > 0);
	}

	@Test
	@Config(shadows = ShootingCamera.class)
	public void thePictureComesFromTheCameraTheGalleryCroppedAt3To4OrTheLibrary() throws Exception {
		ShootingCamera.install();
		Intent camera = new Intent(RuntimeEnvironment.getApplication(), TiezhiActivity.class);
		// An intent without a mode opens the camera footer.
		final TiezhiActivity activity = Robolectric.buildActivity(TiezhiActivity.class, camera).setup().get();
		final View edit = activity.findViewById(R.id.footer_edit);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_camera).getVisibility());
		// the camera opens on a thread of its own: shoot until a photo comes
		Await.until("the photo", () -> {
			View take = activity.findViewById(R.id.take_photo);
			// The button is clicked only while clickable, and each poll tries again until a shot
			// arrives and the edit footer shows.
			if (take.isClickable()) {
				take.performClick();
			}
			return edit.getVisibility() == View.VISIBLE;
		});
		// The edit image is the 300-pixel-wide camera shot.
		assertEquals(300, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.edit_imageView))
				.getDrawable()).getBitmap().getWidth());
		activity.findViewById(R.id.edit_cancel).performClick();
		// Cancel hides the edit footer again.
		assertEquals(View.GONE, edit.getVisibility());

		activity.findViewById(R.id.local_picture).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser is answered with the file URI of a 600x600 red picture, as a gallery pick
		// would.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(photo("g.png", Color.RED, 600, 600)))));
		// PostcardActivityTest's helper crops the pick to 3:4, after which edit mode opens.
		PostcardActivityTest.crop(activity, 3, 4);
		assertEquals(View.VISIBLE, edit.getVisibility());
		// Back leaves edit mode rather than finishing the screen.
		activity.onBackPressed();
		assertEquals(View.GONE, edit.getVisibility());

		activity.findViewById(R.id.wallparper_library).performClick();
		Intent library = shadowOf(activity).getNextStartedActivity();
		assertEquals(GroupWallpaperActivity.class.getName(), library.getComponent().getClassName());
		// The library opens on group 10 with type 4.
		assertEquals("10", library.getStringExtra(GroupWallpaperActivity.INTENT_GROUP_ID));
		assertEquals("4", library.getStringExtra(GroupWallpaperActivity.INTENT_TYPE));
		// the library's picture is cropped with picture_type 3, which hands it back here
		Intent crop = new Intent(activity, CropImage.class).putExtra("picture_type", 3)
				.putExtra("image-path", photo("w.png", Color.GREEN, 300, 400)).putExtra("aspectX", 3)
				.putExtra("aspectY", 4);
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropImage.findViewById(R.id.crop_confirm).performClick();
		Intent back = shadowOf(cropImage).getNextStartedActivity();
		assertEquals(TiezhiActivity.class.getName(), back.getComponent().getClassName());
		// Robolectric only records the intent, so the test delivers it to the editor with
		// onNewIntent.
		activity.onNewIntent(back);
		assertEquals(View.VISIBLE, edit.getVisibility());
	}

	@Test
	public void twoFingersZoomTheStickerAndItsCrossDeletesIt() throws Exception {
		TiezhiActivity activity = edit(photo("p.png", Color.BLUE, 300, 400));
		((AdapterView<?>) activity.findViewById(R.id.horizontal_listview)).performItemClick(null, 1, 0);
		TouchImageView img = (TouchImageView) activity.findViewById(R.id.touchImageView);
		float cx = img.getWidth() / 2f, cy = img.getHeight() / 2f;
		// Before zooming, the point 90 px right of centre lies outside the second sticker, so the
		// view is transparent there.
		assertEquals(0, Color.alpha(BitmapUtil.getViewBitmap(img).getPixel((int) cx + 90, (int) cy)));
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		// A new PointerProperties has id 0, so the second pointer's id is set to 1.
		ids[1].id = 1;
		// The first finger lands at cx - 5, on the sticker.
		touch(img, MotionEvent.ACTION_DOWN, cx - 5, cy);
		// The second finger goes down as pointer index 1, shifted into the action. The two fingers
		// start 40 px apart, and the move spreads them to 80, doubling their distance.
		img.dispatchTouchEvent(two(ids, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy, 20));
		img.dispatchTouchEvent(two(ids, MotionEvent.ACTION_MOVE, cx, cy, 40));
		img.dispatchTouchEvent(two(ids, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy, 40));
		touch(img, MotionEvent.ACTION_UP, cx - 40, cy);
		// At twice its size the sticker now reaches past cx + 90.
		assertTrue(Color.alpha(BitmapUtil.getViewBitmap(img).getPixel((int) cx + 90, (int) cy)) > 0);

		// the cross sits at the sticker's top-right corner, now twice as far out
		touch(img, MotionEvent.ACTION_DOWN, cx + 120, cy - 120);
		touch(img, MotionEvent.ACTION_UP, cx + 120, cy - 120);
		// A tap on the cross removes the sticker, leaving the centre transparent.
		assertEquals(0, Color.alpha(BitmapUtil.getViewBitmap(img).getPixel((int) cx, (int) cy)));
	}

	/** Two fingers on the row through y, half apart either side of x. */
	private static MotionEvent two(MotionEvent.PointerProperties[] ids, int action, float x, float y, float half) {
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// For example, x = cx and half = 20 put the fingers at cx - 20 and cx + 20.
		at[0].x = x - half;
		at[1].x = x + half;
		at[0].y = at[1].y = y;
		// Arguments after the coordinates: metaState 0, buttonState 0, precisions 1, deviceId 0,
		// edgeFlags 0, source 0, flags 0.
		return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void weixinFriendMomentsSinaAndQzoneShareTheStickeredPhoto() throws Exception {
		TiezhiActivity activity = edit(photo("p.png", Color.BLUE, 300, 400));
		((AdapterView<?>) activity.findViewById(R.id.horizontal_listview)).performItemClick(null, 0, 0);
		// Sina and QZone sign in first, then open the share screen with the saved picture
		Intent share = weixinThenSina(activity);
		// Sina gets type 1, fromAct TiezhiActivity and an imgPath whose saved picture keeps its
		// 300-pixel width.
		assertEquals(1, share.getIntExtra("type", 0));
		assertEquals("TiezhiActivity", share.getStringExtra("fromAct"));
		assertEquals(300, BitmapFactory.decodeFile(share.getStringExtra("imgPath")).getWidth());
		// The tenxun button opens the share screen with type 4 and an existing picture file.
		activity.findViewById(R.id.edit_tenxun_weibo).performClick();
		share = shadowOf(activity).getNextStartedActivity();
		assertEquals(4, share.getIntExtra("type", 0));
		assertTrue(new File(share.getStringExtra("imgPath")).isFile());
	}
}
