/*
 * Checks MyApplication's start-up on a 360x640 dp xhdpi screen: the screen size it records, the
 * uuid it keeps, the device registration, the boot pictures BootActivity shows, and the switches
 * and photo texts kept by the boot screen. Calling app.onCreate() again plays a later launch in
 * the same process. Registrations are counted from the requests StubServer recorded under "11"
 * whose "hu" matches the kept uuid.
 */
package com.calnelor.wallpaper.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.activity.BootActivity;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.PhotoText;
import com.calnelor.wallpaper.stubserver.StubServer;
import com.calnelor.wallpaper.utils.DeviceInfoUtil;
import com.calnelor.wallpaper.utils.PhotoTextKeeperUtil;
import com.calnelor.wallpaper.utils.RegisterDeviceInfoUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start: the kept uuid, the one registration, the screen size, the boot pictures and the start-up loaders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyApplicationTest extends FreshProcess {

	@Test
	public void startKeepsTheUuidRegistersOnceAndShowsTheDownloadedBootPictures() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		final SharedPreferences sp = app.getSharedPreferences(MyDirectory.SHAREDPREFERENCES, 0);
		String uuid = sp.getString("uuid", null);
		// At xhdpi, 360 dp is 720 px and 640 dp is 1280 px.
		assertEquals(720, DeviceInfoUtil.getDeviceInfo(app).getScreenWidth());
		assertEquals(1280, DeviceInfoUtil.getDeviceInfo(app).getScreenHeight());
		// Registration runs in the background, so the test waits for the success state before the
		// second start.
		Await.until("the registration", () -> sp.getInt(RegisterDeviceInfoUtil.REGISTER_STATE, -1)
				== RegisterDeviceInfoUtil.REGISTER_SUCCESS);

		// The next launch keeps the uuid and does not register again.
		app.onCreate();
		assertEquals(uuid, sp.getString("uuid", null));
		// Removing the boot picture folder means the files checked below were written during this
		// test.
		delete(new File(MyDirectory.BOOT_PIC));
		final ImageView image = (ImageView) Robolectric.buildActivity(BootActivity.class).setup().get()
				.findViewById(R.id.boot_image);
		Await.until("a boot picture", () -> image.getDrawable() != null);
		// A tall screen gets the pictures of category 2, scaled by the CDN to the screen width.
		assertTrue(new File(MyDirectory.BOOT_PIC + "b3.jpg").exists());
		assertTrue(new File(MyDirectory.BOOT_PIC + "b4.jpg").exists());
		assertEquals(720, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Both starts together made one registration.
		assertEquals(1, registrationsOf(uuid));
	}

	@Test
	public void aFailedRegistrationIsStoredAndTriedAgainAtTheNextStart() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		final SharedPreferences sp = app.getSharedPreferences(MyDirectory.SHAREDPREFERENCES, 0);
		Await.until("the registration", () -> sp.getInt(RegisterDeviceInfoUtil.REGISTER_STATE, -1)
				== RegisterDeviceInfoUtil.REGISTER_SUCCESS);
		// A first start with the server down.
		sp.edit().remove(RegisterDeviceInfoUtil.REGISTER_STATE).commit();
		// With the state removed and the server stopped, the next start registers again and stores
		// REGISTER_FAILED.
		StubServer.stop();
		try {
			app.onCreate();
			Await.until("the failure", () -> sp.getInt(RegisterDeviceInfoUtil.REGISTER_STATE, -1)
					== RegisterDeviceInfoUtil.REGISTER_FAILED);
		} finally {
			// Restarted in finally, so a failed wait still leaves the server up.
			StubServer.start();
		}
		// This start sees the failed state and tries again, so the uuid ends with two
		// registrations: the first start's and the retry.
		app.onCreate();
		Await.until("the retry", () -> sp.getInt(RegisterDeviceInfoUtil.REGISTER_STATE, -1)
				== RegisterDeviceInfoUtil.REGISTER_SUCCESS);
		String uuid = sp.getString("uuid", null);
		assertEquals(2, registrationsOf(uuid));
	}

	/** The REGISTER_DEVICE_INFO requests that the server got from this device. */
	private static int registrationsOf(String uuid) {
		int registrations = 0;
		for (Map<String, String> request : StubServer.posted("11")) {
			// Counts a request only when its "hu" field equals the uuid.
			registrations += uuid.equals(request.get("hu")) ? 1 : 0;
		}
		return registrations;
	}

	@Test
	public void theBootScreenKeepsTheSwitchesAndThePhotoTexts() throws Exception {
		final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(BootActivity.class).setup();
		// Waits on the list for play id "9", then checks the switches and the two texts kept for
		// each play id from 5 to 9.
		Await.until("the photo texts", () -> PhotoTextKeeperUtil.getPhotoTextList(app, "9", 100) != null);
		SharedPreferences switches = app.getSharedPreferences("switch", 0);
		assertEquals(1, switches.getInt("1", -1));
		assertEquals(0, switches.getInt("2", -1));
		assertEquals(1, switches.getInt("3", -1));
		for (int playId = 5; playId < 10; playId++) {
			List<PhotoText> texts = PhotoTextKeeperUtil.getPhotoTextList(app, "" + playId, 100);
			assertEquals(2, texts.size());
			for (PhotoText text : texts) {
				// Each id starts with "t" and its play id, for example "t5" for play id 5, so no
				// list holds another's texts.
				assertTrue(text.id, text.id.startsWith("t" + playId));
			}
		}
	}
}
