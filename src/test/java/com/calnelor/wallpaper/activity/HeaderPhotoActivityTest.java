/*
 * Tests the header photo screen across its three ways in. One is camera mode with a shot. Another
 * is a local picture through a chooser and the crop screen. The third is a wallpaper library
 * picture through the group screen and the crop screen, delivered back as a new intent. It then
 * covers the edit mode's frame pager, built from downloaded materials and asset frames, and saving
 * and sharing the framed photo. ShotCamera stands in for Robolectric's camera shadow so that
 * takePicture hands back real JPEG bytes and the last previewing camera stays reachable.
 * freshProcess mounts external storage and registers a back and a front camera before each test.
 * editing is the shared check that the screen reached edit mode with a decoded photo.
 */
package com.calnelor.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.database.SucaiDbUtil;
import com.calnelor.wallpaper.entities.SucaiBean;
import com.calnelor.wallpaper.imagecrop.CropImage;
import com.calnelor.wallpaper.pulldown.PullDownView;
import com.calnelor.wallpaper.utils.BitmapUtil;
import com.calnelor.wallpaper.view.CameraPreview;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeaderPhotoActivityTest.ShotCamera.class)
public class HeaderPhotoActivityTest extends FreshProcess {

	/** Robolectric's camera, whose shot is a real JPEG. */
	@Implements(Camera.class)
	public static class ShotCamera extends ShadowCamera {
		/**
		 * Holds the most recent camera to start a preview. It is static so Await lambdas and later
		 * assertions can reach the live camera even after the activity reopens it.
		 */
		static ShotCamera last;

		@Implementation
		protected void startPreview() {
			super.startPreview();
			// Set only after the shadow's own startPreview has run, so whoever reads last sees a
			// camera whose preview has started.
			last = this;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Calls the JPEG callback at once, on the caller's thread, with fresh bytes. The
			// shutter and raw callbacks are never called, and null is passed as the camera.
			jpeg.onPictureTaken(jpeg(), null);
		}
	}

	@Before
	public void freshProcess() throws Exception {
		// Mounted storage is the starting state for every test; the local picture test switches it
		// to removed to reach the no-card path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Camera.CameraInfo back = new Camera.CameraInfo();
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Camera 0 keeps the default facing value, which is back-facing, and camera 1 faces front.
		// The switch test reads these ids through getLastOpenedCameraId.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
	}

	/**
	 * Produces the bytes of a blank 30 by 40 ARGB bitmap compressed as JPEG at quality 100. Every
	 * photo, picked picture and material file in these tests uses them.
	 */
	static byte[] jpeg() {
		Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Creates the parent directories, writes the bytes and returns the same path, so a call can be
	 * used inline where a path is needed.
	 */
	static String file(String path, byte[] data) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		out.write(data);
		out.close();
		return path;
	}

	/**
	 * Passes the mode under COMING_TYPE and the photo under "path", then runs the full setup. It
	 * returns the controller so a test can deliver a new intent later.
	 */
	private static ActivityController<HeaderPhotoActivity> open(int comingType, String path) {
		Intent intent = new Intent().putExtra(HeaderPhotoActivity.COMING_TYPE, comingType)
				.putExtra("path", path);
		return Robolectric.buildActivity(HeaderPhotoActivity.class, intent).setup();
	}

	private static boolean editing(Activity activity) {
		// The photo: decoded from a file that is there or from a shot, not the placeholder.
		Drawable photo = ((ImageView) activity.findViewById(R.id.edit_imageView)).getDrawable();
		// False while the edit footer is hidden or the edit image still shows the test placeholder
		// drawable. The cast to BitmapDrawable below is reached only after both checks pass.
		if (activity.findViewById(R.id.footer_edit).getVisibility() != View.VISIBLE
				|| icon(activity, R.id.edit_imageView) == R.drawable.test) {
			return false;
		}
		ShadowBitmap bitmap = shadowOf(((BitmapDrawable) photo).getBitmap());
		// A bitmap decoded from a path counts only if that file is non-empty; one decoded from
		// bytes counts only if the byte array is non-empty.
		return bitmap.getCreatedFromPath() != null ? new File(bitmap.getCreatedFromPath()).length() > 0
				: bitmap.getCreatedFromBytes().length > 0;
	}

	/**
	 * Returns the resource id the ImageView's current drawable was created from, as recorded by
	 * its shadow. The flash icon and the placeholder are compared through it.
	 */
	private static int icon(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theCameraPreviewsSwitchesCyclesTheFlashAndAShotIsEdited() throws Exception {
		final HeaderPhotoActivity activity = open(HeaderPhotoActivity.TYPE_CAMERA, null).get();
		CameraPreview preview = (CameraPreview) activity.findViewById(R.id.camera_preview);
		// With no real surface, surfaceCreated is called by hand. The wait ends when a ShotCamera
		// reports previewing, and camera 0, the back one, must be the one opened.
		preview.surfaceCreated(preview.getHolder());
		Await.until("the preview", () -> ShotCamera.last != null && ShotCamera.last.isPreviewing());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		// Switching to camera 1, the front one, makes the flash button invisible while keeping its
		// space; switching back shows it again.
		activity.findViewById(R.id.switch_mode).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.light_switch).getVisibility());
		activity.findViewById(R.id.switch_mode).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.light_switch).getVisibility());

		// Each click on the flash button moves it one step through random, off and on, then back
		// to random.
		assertEquals(R.drawable.light_random, icon(activity, R.id.light_switch));
		activity.findViewById(R.id.light_switch).performClick();
		assertEquals(R.drawable.light_off, icon(activity, R.id.light_switch));
		activity.findViewById(R.id.light_switch).performClick();
		assertEquals(R.drawable.light_on, icon(activity, R.id.light_switch));
		activity.findViewById(R.id.light_switch).performClick();
		assertEquals(R.drawable.light_random, icon(activity, R.id.light_switch));

		ShotCamera camera = ShotCamera.last;
		// The shot arrives through ShotCamera's JPEG callback. Edit mode is polled rather than
		// asserted right after the click, and the camera that took the shot must end up released.
		activity.findViewById(R.id.take_photo).performClick();
		Await.until("the photo in edit mode", () -> editing(activity));
		assertTrue(camera.isReleased());

		// Back from the edit mode returns to a running camera, then closes the screen.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_camera).getVisibility());
		// Back from edit mode has to open a new camera instance, not the released one, and that
		// camera must be previewing.
		assertTrue(ShotCamera.last != camera && ShotCamera.last.isPreviewing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aLocalPictureIsCroppedAtThreeByFourAndEdited() throws Exception {
		final HeaderPhotoActivity activity = open(HeaderPhotoActivity.TYPE_CAMERA, null).get();
		// With storage removed, the local picture button shows the no-card toast and starts
		// nothing. Storage is mounted again before the second click.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity.findViewById(R.id.local_picture).performClick();
		assertEquals(activity.getString(R.string.no_storage_card), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		activity.findViewById(R.id.local_picture).performClick();
		// The started intent is a chooser that wraps an ACTION_GET_CONTENT intent in EXTRA_INTENT.
		// The test answers it with a file URI for a real JPEG in the cache dir.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		String picked = file(activity.getCacheDir() + "/picked.jpg", jpeg());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(picked))));

		// The picked picture then goes to CropImage at the temp photo path with a 3 by 4 aspect
		// ratio.
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		assertEquals(HeaderPhotoActivity.TEMP_PHOTO_FILE_DIR + HeaderPhotoActivity.TEMP_PHOTO_FILE_NAME,
				crop.getStringExtra("image-path"));
		assertEquals(3, crop.getIntExtra("aspectX", 0));
		assertEquals(4, crop.getIntExtra("aspectY", 0));
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropImage.findViewById(R.id.crop_confirm).performClick();
		// CropImage's result intent after confirming is handed back to the header screen as the
		// crop result, which must bring it to edit mode.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropImage).getResultIntent());
		assertTrue(editing(activity));
	}

	@Test
	public void aPictureOfTheWallpaperLibraryIsCroppedAndArrivesAsANewIntent() throws Exception {
		ActivityController<HeaderPhotoActivity> controller = open(HeaderPhotoActivity.TYPE_CAMERA, null);
		HeaderPhotoActivity activity = controller.get();
		activity.findViewById(R.id.wallparper_library).performClick();
		Intent library = shadowOf(activity).getNextStartedActivity();
		// The library button opens the group screen with type "3" and group id "9", which match
		// the play and category ids used for materials below.
		assertEquals("3", library.getStringExtra(GroupWallpaperActivity.INTENT_TYPE));
		assertEquals("9", library.getStringExtra(GroupWallpaperActivity.INTENT_GROUP_ID));

		final GroupWallpaperActivity group = Robolectric.buildActivity(GroupWallpaperActivity.class, library)
				.setup().get();
		final ListView list = ((PullDownView) group.findViewById(R.id.group_wallpaper_pulldown_view)).getListView();
		// More than two items means at least one picture row between header and footer. Item 1 is
		// the first picture row, and its left picture is clicked.
		Await.until("the pictures", () -> list.getAdapter().getCount() > 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.group_wpa_left).performClick();
		final Intent[] crop = new Intent[1];
		// The crop intent is polled and captured through a one-element array, because a lambda
		// cannot assign a local. It must carry picture_type 2.
		Await.until("the crop", () -> (crop[0] = shadowOf(group).getNextStartedActivity()) != null);
		assertEquals(2, crop[0].getIntExtra("picture_type", 0));

		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop[0]).setup().get();
		cropImage.findViewById(R.id.crop_confirm).performClick();
		// Confirming this crop starts the header screen again instead of returning a result. The
		// controller therefore delivers that intent with newIntent to the activity already open,
		// which must end in edit mode.
		Intent back = shadowOf(cropImage).getNextStartedActivity();
		assertEquals(HeaderPhotoActivity.class.getName(), back.getComponent().getClassName());
		controller.newIntent(back);
		assertTrue(editing(activity));
	}

	/**
	 * Builds a material whose text box sits at x 0.1 and y 0.5, with a text area of 0.8 by 0.25 of
	 * a 300 by 400 frame. It is stored under "3" and "9", the ids the library intent carries, and
	 * then given download state 2.
	 */
	private static SucaiBean finished(String id, String url) {
		SucaiBean bean = new SucaiBean();
		bean.id = id;
		bean.x = 0.1;
		bean.y = 0.5;
		bean.width = 300;
		bean.height = 400;
		bean.textwidth = 0.8;
		bean.texthight = 0.25;
		bean.phourl = url;
		SucaiDbUtil.getInstance(RuntimeEnvironment.getApplication()).insert(Arrays.asList(bean), "3", "9");
		SucaiDbUtil.getInstance(RuntimeEnvironment.getApplication()).updateDownloadState(id, 2);
		return bean;
	}

	@Test
	public void framesAreTheDownloadedMaterialsThenTheAssetsWithTheirTabs() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The "switch" preference key "3" is set to 1 before the editor opens.
		app.getSharedPreferences("switch", Context.MODE_PRIVATE).edit().putInt("3", 1).commit();
		String url = "http://pic.service-host.example/pics/frame1.png";
		// Only f1 has an image file at the SD path for its URL. "gone" is stored with the same
		// download state but no file, and the pager count below leaves it out.
		file(BitmapUtil.getSDImagePath(MyDirectory.SUCAI, url), jpeg());
		finished("f1", url);
		finished("gone", "http://pic.service-host.example/pics/none.png");
		String photo = file(app.getCacheDir() + "/photo.jpg", jpeg());
		HeaderPhotoActivity activity = open(HeaderPhotoActivity.TYPE_EDIT, photo).get();
		// An intent without a mode asks for the camera, which an editor opened on a picture lacks.
		activity.onNewIntent(new Intent());
		assertTrue(editing(activity));

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// One page comes from materials (f1 only) and three from asset frames.
		assertEquals(1 + 3, pager.getAdapter().getCount());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.viewpage_tabs)).getChildAt(0);
		// The tab strip has one child more than the pager has pages. Child 0 opens the material
		// library, clicked further down, and the other children carry images, checked at both
		// ends.
		assertEquals(1 + 4, tabs.getChildCount());
		assertTrue(((ImageView) tabs.getChildAt(1)).getDrawable() != null);
		assertTrue(((ImageView) tabs.getChildAt(4)).getDrawable() != null);
		// The text box is the material's text part: 300 x 0.8 by 400 x 0.25, at 30, 200.
		TextView text = (TextView) pager.findViewWithTag(0).findViewById(R.id.edit_textview);
		ViewGroup.MarginLayoutParams box = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
		assertEquals(Arrays.asList(240, 100, 30, 200),
				Arrays.asList(box.width, box.height, box.leftMargin, box.topMargin));

		View strip = activity.findViewById(R.id.viewpage_tabs);
		// Each click on tools_choice toggles the tab strip between gone and visible.
		activity.findViewById(R.id.tools_choice).performClick();
		assertEquals(View.GONE, strip.getVisibility());
		activity.findViewById(R.id.tools_choice).performClick();
		assertEquals(View.VISIBLE, strip.getVisibility());

		tabs.getChildAt(0).performClick();
		// The library is started for a result with play id "3" and category id "9". A second
		// finished material, f2, with its file, is added before the result comes back. An empty OK
		// intent is then enough for the pager to grow to two material pages plus three assets.
		Intent library = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SuCaiKuActivity.class.getName(), library.getComponent().getClassName());
		assertEquals("3", library.getStringExtra(SuCaiKuActivity.PLAY_ID));
		assertEquals("9", library.getStringExtra(SuCaiKuActivity.CATEGORY_ID));
		String url2 = "http://pic.service-host.example/pics/frame2.png";
		file(BitmapUtil.getSDImagePath(MyDirectory.SUCAI, url2), jpeg());
		finished("f2", url2);
		shadowOf(activity).receiveResult(library, Activity.RESULT_OK, new Intent());
		assertEquals(2 + 3, pager.getAdapter().getCount());
	}

	@Test
	public void theFramedPhotoIsSavedAndSharedWhenTheNetworkIsUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String photo = file(app.getCacheDir() + "/photo.jpg", jpeg());
		HeaderPhotoActivity activity = open(HeaderPhotoActivity.TYPE_EDIT, photo).get();

		activity.findViewById(R.id.edit_save).performClick();
		// The save toast and exactly one file in the download directory show that the framed photo
		// was written once.
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new File(MyDirectory.DOWNLOAD_DIR).list().length);

		// The helper from TiezhiActivityTest returns the weibo share intent, which must carry type
		// 1 and an image path that exists. The other weibo button must start an intent with type
		// 4.
		Intent sina = TiezhiActivityTest.weixinThenSina(activity);
		assertEquals(1, sina.getIntExtra("type", 0));
		assertTrue(new File(sina.getStringExtra("imgPath")).exists());
		activity.findViewById(R.id.edit_tenxun_weibo).performClick();
		assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));

		// With no active network, each of the four share buttons shows the poor-network toast.
		// lastReq is reset first so the earlier shares do not count, and it stays null with no
		// activity started, so nothing was sent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WXAPIFactory.lastReq = null;
		for (int id : new int[] { R.id.edit_weixin, R.id.edit_pengyou, R.id.edit_sina_weibo, R.id.edit_tenxun_weibo }) {
			activity.findViewById(id).performClick();
			assertEquals(activity.getString(R.string.POOR_NETWORK_STATUS), ShadowToast.getTextOfLatestToast());
		}
		assertNull(WXAPIFactory.lastReq);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Opened for editing, cancel closes the screen.
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.edit_cancel).performClick();
		assertTrue(activity.isFinishing());
	}
}
