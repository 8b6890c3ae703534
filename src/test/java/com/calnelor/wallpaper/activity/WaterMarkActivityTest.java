/*
 * Drives WaterMarkActivity under Robolectric through its main paths: locating and fetching the
 * weather for that place, picking a picture, filling built-in templates from the kept place,
 * weather and date, the phrase popup, the switched material library, the watermark pager and
 * saving. Most tests open the editor through edit(), which writes a solid-colour 300x400 PNG into
 * the cache dir and passes its path. Pages are reached through page(), which selects a position
 * and finds the view tagged with it. Values the activity reads, such as kept place, weather,
 * phrases and switches, are written before the activity is built.
 */
package com.calnelor.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.adapter.WatermarkViewPagerAdapter;
import com.calnelor.wallpaper.adapter.WeatherViewPagerAdapter;
import com.calnelor.wallpaper.application.MyApplication;
import com.calnelor.wallpaper.database.SucaiDbUtil;
import com.calnelor.wallpaper.entities.PhotoText;
import com.calnelor.wallpaper.getDateUtils.GetSwitchTask;
import com.calnelor.wallpaper.stubserver.StubServer;
import com.calnelor.wallpaper.utils.DateUtil;
import com.calnelor.wallpaper.utils.PhotoTextKeeperUtil;
import com.calnelor.wallpaper.utils.PinyinHelperUtil;
import com.calnelor.wallpaper.utils.SwitchKeeperUtil;
import com.calnelor.wallpaper.utils.WaterMarkKeeperUtil;
import com.calnelor.wallpaper.view.Wordview;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WaterMarkActivityTest extends FreshProcess {

	/**
	 * The Robolectric application cast to MyApplication, so tests can reach its location client's
	 * geocoder and read and write its preferences.
	 */
	private MyApplication app;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// Every test gets mounted external storage, since the save test looks its picture up among
		// external images.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Resets StubServer before each test, so the requests read through posted() are counted
		// from this test on.
		StubServer.reset();
	}

	/** A 300x400 photo of one colour. */
	private String photo(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so quality 100 is ignored and the decoded colour and the 300x400 size
		// stay exact, which the save test checks.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Callers pass the path as the "path" extra or wrap it in a file Uri.
		return file.getPath();
	}

	/**
	 * Opens the editor on a fresh blue photo: COMING_TYPE 2 with a "path" is the picture mode,
	 * while mode 1 shows the camera footer. setup() runs create, start and resume, so views exist
	 * before the test uses them.
	 */
	private WaterMarkActivity edit() throws Exception {
		Intent intent = new Intent(app, WaterMarkActivity.class).putExtra(WaterMarkActivity.COMING_TYPE, 2)
				.putExtra("path", photo("p.png", Color.BLUE));
		return Robolectric.buildActivity(WaterMarkActivity.class, intent).setup().get();
	}

	/**
	 * Keeps count phrases, all under play id "5"; keepPhrases(12) with no contents gives "phrase
	 * 0" to "phrase 11", and any given contents replace the first ones in order.
	 */
	private void keepPhrases(int count, String... contents) {
		List<PhotoText> phrases = new ArrayList<PhotoText>();
		for (int i = 0; i < count; i++) {
			PhotoText phrase = new PhotoText();
			phrase.playId = "5";
			phrase.content = i < contents.length ? contents[i] : "phrase " + i;
			phrases.add(phrase);
		}
		// Stored in one call before the activity is built, so the popup and the material page find
		// them.
		PhotoTextKeeperUtil.keepPhotoTextList(app, phrases);
	}

	private static ViewPager pager(Activity activity) {
		return (ViewPager) activity.findViewById(R.id.viewpager);
	}

	/** Built-in template n of the current category, whose templates end the pager. */
	private static View template(Activity activity, int n, int templates) {
		// Templates end the adapter, so template n (1-based) of templates sits at count -
		// templates + n - 1; with 14 pages and 11 templates, template 2 is page 14 - 11 + 2 - 1 =
		// 4.
		return page(activity, pager(activity).getAdapter().getCount() - templates + n - 1);
	}

	/**
	 * ViewPager children are not kept in adapter order and only pages near the current one exist,
	 * so the position is selected first and its view is then found by the Integer tag the adapters
	 * set to the position.
	 */
	private static View page(Activity activity, int position) {
		ViewPager pager = pager(activity);
		pager.setCurrentItem(position);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) {
				return pager.getChildAt(i);
			}
		}
		// A page that was not built fails the test here instead of handing null to the caller.
		throw new AssertionError("no page " + position);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * The GPS location and geocoder address set here serve the editor's first start; the kept city
	 * is the locality "上海市" with its last character dropped, while street and coordinates are kept
	 * as given.
	 */
	@Test
	public void theFirstFixKeepsCityStreetAndCoordinatesThenTheWeatherOfThatPlace() throws Exception {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.23);
		location.setLongitude(121.47);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setLocality("上海市");
		address.setThoroughfare("南京东路");
		// The shadowed geocoder is the one held by the application's location client, so its
		// reverse lookup returns this single address.
		shadowOf(app.mLocationClient.geocoder).setFromLocation(Collections.singletonList(address));

		edit();
		final SharedPreferences prefs = app.getSharedPreferences("location", Context.MODE_PRIVATE);
		// The weather keys are kept after the place keys, so waiting on weatherType covers both.
		Await.until("the weather", () -> prefs.contains("weatherType"));
		assertEquals("上海", prefs.getString("city", null));
		assertEquals("南京东路", prefs.getString("street", null));
		// Coordinates come back as floats, hence the 0.001 tolerance against the doubles set
		// above.
		assertEquals(121.47f, prefs.getFloat("longitude", 0), 0.001f);
		assertEquals(31.23f, prefs.getFloat("latitude", 0), 0.001f);
		// The first request recorded under "2015" sends the location as text lon and lat, plus a
		// non-empty ip.
		Map<String, String> posted = StubServer.posted("2015").get(0);
		assertEquals(121.47f, Float.parseFloat(posted.get("lon")), 0.001f);
		assertEquals(31.23f, Float.parseFloat(posted.get("lat")), 0.001f);
		assertFalse(posted.get("ip").isEmpty());
		// 7, 16 and 22 are the type and temperatures the test expects the weather answer to be
		// kept as.
		assertEquals(7, prefs.getInt("weatherType", -1));
		assertEquals(16, prefs.getInt("mintemperature", -1));
		assertEquals(22, prefs.getInt("maxtemperature", -1));
	}

	/**
	 * Mode 1 without a path opens with the camera footer shown.
	 */
	@Test
	public void aPictureComesFromTheGalleryCroppedAt3To4OrFromTheWallpaperLibrary() throws Exception {
		Intent camera = new Intent(app, WaterMarkActivity.class).putExtra(WaterMarkActivity.COMING_TYPE, 1);
		WaterMarkActivity activity = Robolectric.buildActivity(WaterMarkActivity.class, camera).setup().get();
		View cameraFooter = activity.findViewById(R.id.footer_camera);
		assertEquals(View.VISIBLE, cameraFooter.getVisibility());

		activity.findViewById(R.id.local_picture).performClick();
		// The chooser started by the local picture button is answered directly with a file Uri of
		// a red photo, as if the user picked it; the crop helper then cuts it at 3:4.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(photo("g.png", Color.RED)))));
		PostcardActivityTest.crop(activity, 3, 4);
		// After the crop, the edit footer replaces the camera footer.
		assertEquals(View.GONE, cameraFooter.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_edit).getVisibility());

		// Cancel returns to the camera footer, from where the library button starts
		// GroupWallpaperActivity with type "2" as a string extra.
		activity.findViewById(R.id.edit_cancel).performClick();
		assertEquals(View.VISIBLE, cameraFooter.getVisibility());
		activity.findViewById(R.id.wallparper_library).performClick();
		Intent library = shadowOf(activity).getNextStartedActivity();
		assertEquals(GroupWallpaperActivity.class.getName(), library.getComponent().getClassName());
		assertEquals("2", library.getStringExtra(GroupWallpaperActivity.INTENT_TYPE));
		// The crop screen brings the picked wallpaper back as a new intent.
		activity.onNewIntent(new Intent(camera).putExtra(WaterMarkActivity.COMING_TYPE, 2)
				.putExtra("path", photo("w.png", Color.GREEN)));
		assertEquals(View.GONE, cameraFooter.getVisibility());
	}

	/**
	 * Place and weather are kept before the editor opens, so its templates are filled from them.
	 */
	@Test
	public void templatesOfEachCategoryAreFilledFromPlaceWeatherAndDate() throws Exception {
		WaterMarkKeeperUtil.keepGps(app, 121.47f, 31.23f, "上海市", "南京东路");
		WaterMarkKeeperUtil.keepWeather(app, 7, 16, 22);
		WaterMarkActivity activity = edit();
		// An intent without a mode asks for the camera, which an editor opened on a picture lacks.
		activity.onNewIntent(new Intent());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_edit).getVisibility());
		// The default category ends with 11 templates; template 2 shows the city in pinyin and
		// today's date in the format DateUtil gives for that field id.
		View mood2 = template(activity, 2, 11);
		assertEquals(PinyinHelperUtil.Pinyin4jUtil("上海"), text(mood2, R.id.edit_location_pinyin));
		assertEquals(DateUtil.getCurrentDate(R.id.edit_date_mm_day_slash), text(mood2, R.id.edit_date_mm_day_slash));
		// The location icons of Mood_3 and Mood_5 are drawn at their own size.
		for (int n : new int[] { 3, 5 }) {
			TextView location = (TextView) template(activity, n, 11).findViewById(R.id.edit_location);
			// Non-empty bounds show the left drawable was given a size before drawing.
			assertFalse(location.getCompoundDrawables()[0].getBounds().isEmpty());
		}

		// The weather tool swaps in a WeatherViewPagerAdapter of 7 pages; page 0 shows the city
		// without its last character, the text for type 7 and the maximum 22 with a degree sign.
		activity.findViewById(R.id.tool_tianqi_imv).performClick();
		assertTrue(pager(activity).getAdapter() instanceof WeatherViewPagerAdapter);
		assertEquals(7, pager(activity).getAdapter().getCount());
		View weather1 = page(activity, 0);
		assertEquals("上海", text(weather1, R.id.edit_location));
		assertEquals("小雨", text(weather1, R.id.edit_weather));
		assertEquals("22°", text(weather1, R.id.edit_temperature_du));
		assertTrue(text(page(activity, 4), R.id.edit_date_time_hm).matches("\\d\\d:\\d\\d"));
		// A second tap on the same tool keeps the adapter object instead of building a new one.
		Object weather = pager(activity).getAdapter();
		activity.findViewById(R.id.tool_tianqi_imv).performClick();
		assertSame(weather, pager(activity).getAdapter());

		// The place tool has 8 pages; page 2 shows the kept street and page 7 the distance from
		// WaterMarkKeeperUtil.getDistance, turned to text by String.valueOf.
		activity.findViewById(R.id.tool_didian_imv).performClick();
		assertEquals(8, pager(activity).getAdapter().getCount());
		assertEquals("南京东路", text(page(activity, 2), R.id.edit_location_street));
		assertEquals(String.valueOf(WaterMarkKeeperUtil.getDistance(app)),
				text(page(activity, 7), R.id.edit_location_distance));

		// The arrows page the pager and hide 2 s after a page change.
		pager(activity).setCurrentItem(0);
		activity.findViewById(R.id.right_arrow).performClick();
		assertEquals(1, pager(activity).getCurrentItem());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.left_arrow).getVisibility());
		activity.findViewById(R.id.left_arrow).performClick();
		assertEquals(0, pager(activity).getCurrentItem());
		// Idling the looper 2.1 s runs the hide posted for 2 s after the last page change.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, activity.findViewById(R.id.right_arrow).getVisibility());
	}

	/**
	 * Twelve phrases are kept, but the list offers at most 10.
	 */
	@Test
	public void tappingATextOffersUpTo10PhrasesOfTheCategoryAndOkWritesTheText() throws Exception {
		keepPhrases(12);
		View mood2 = template(edit(), 2, 11);

		mood2.findViewById(R.id.edit_textview).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.text_listView);
		assertEquals(10, list.getAdapter().getCount());
		// Position 3 is "phrase 3"; choosing it writes the text and closes the popup.
		list.performItemClick(null, 3, 3);
		assertEquals("phrase 3", text(mood2, R.id.edit_textview));
		assertFalse(popup.isShowing());

		// The pinyin field opens the popup in input mode: the list is gone, and OK writes the edit
		// text into the field.
		mood2.findViewById(R.id.edit_location_pinyin).performClick();
		popup = shadowOf(app).getLatestPopupWindow();
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.text_listView).getVisibility());
		((EditText) popup.getContentView().findViewById(R.id.text_input_editText)).setText("WAITAN");
		popup.getContentView().findViewById(R.id.input_ok).performClick();
		assertEquals("WAITAN", text(mood2, R.id.edit_location_pinyin));
	}

	/**
	 * GetSwitchTask fetches the switches; switch "1" set to 1 turns the material library on, so it
	 * is kept before the editor is built.
	 */
	@Test
	public void theMaterialLibraryOpensWhenSwitchedOnAndItsDownloadsComeFirst() throws Exception {
		new GetSwitchTask(app).execute();
		Await.until("the switches", () -> SwitchKeeperUtil.getSwitch(app, "1") == 1);
		keepPhrases(1, "今天也要开心");
		WaterMarkActivity activity = edit();
		int pages = pager(activity).getAdapter().getCount();

		activity.findViewById(R.id.tool_sucaiku_imv).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The library is launched with "palyid" "1" and "categoryId" "5", the play id of the kept
		// phrase.
		assertEquals("1", intent.getStringExtra("palyid"));
		assertEquals("5", intent.getStringExtra("categoryId"));
		SuCaiKuActivity library = Robolectric.buildActivity(SuCaiKuActivity.class, intent).setup().get();
		final GridView grid = (GridView) library.findViewById(R.id.gridView);
		// The grid fills in the background with two materials.
		Await.until("the materials", () -> grid.getAdapter().getCount() == 2);
		Cursor first = (Cursor) grid.getAdapter().getItem(0);
		// Grid order is not relied on: the test clicks the row whose M_ID is "m51", the one
		// carrying a text box.
		int withText = "m51".equals(first.getString(first.getColumnIndex("M_ID"))) ? 0 : 1;
		grid.performItemClick(null, withText, withText);
		// A non-null list means a material of category "5" reached the finished state.
		Await.until("the download", () -> SucaiDbUtil.getInstance(app).getAllFinishInfo("5") != null);
		library.findViewById(R.id.finish).performClick();
		// The library's result is delivered as the answer to the launch intent.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(library).getResultIntent());

		// The downloaded material adds one page at position 0, whose text is the kept phrase.
		assertEquals(pages + 1, pager(activity).getAdapter().getCount());
		assertEquals("今天也要开心", text(page(activity, 0), R.id.edit_textview));
		// Its text box takes the material's fractions of the page, which is 3:4 of the screen width.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// The page is 3:4, so height is width * 4 / 3 truncated; a 320 px width gives 426, so the
		// margins are 32 left and 298 top and the box is 256 x 85.
		int height = (int) (width * 4.0f / 3.0f);
		RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) page(activity, 0)
				.findViewById(R.id.edit_textview).getLayoutParams();
		assertEquals((int) (width * 0.1f), box.leftMargin);
		assertEquals((int) (height * 0.7f), box.topMargin);
		assertEquals((int) (width * 0.8f), box.width);
		assertEquals((int) (height * 0.2f), box.height);
	}

	@Test
	public void theWatermarkPagerGivesTheTextOfThePageShownNotOfTheNextPageBuiltOffScreen() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare Activity holding one ViewPager with the viewpager id keeps the adapter apart from
		// WaterMarkActivity and lets page() find the pager.
		ViewPager pager = new ViewPager(activity);
		pager.setId(R.id.viewpager);
		activity.setContentView(pager);
		WatermarkViewPagerAdapter adapter = new WatermarkViewPagerAdapter(activity, 300);
		pager.setAdapter(adapter);
		// Idling lets the pager lay out and build the pages next to position 0.
		ShadowLooper.idleMainLooper();
		for (int position : new int[] { 0, 1 }) {
			// For each shown position, the adapter's current text bitmap must be that page's
			// Wordview drawing cache.
			Bitmap text = ((Wordview) page(activity, position).findViewById(R.id.wordView)).getDrawingCache();
			assertNotNull(text);
			assertSame(text, adapter.getCurrentTextBitmap());
		}
	}

	/**
	 * Without the switch task run, the material tool layout is hidden.
	 */
	@Test
	public void theMaterialLibraryIsHiddenWhenSwitchedOff() throws Exception {
		assertEquals(View.GONE, edit().findViewById(R.id.tool_sucaiku_layout).getVisibility());
	}

	@Test
	public void saveWritesThePhotoWithTheWatermarkAndWeixinAndSinaShareIt() throws Exception {
		WaterMarkActivity activity = edit();
		// Save writes the photo with its watermark, shows the success toast and adds the file to
		// the media store, where the first external image is the saved one.
		activity.findViewById(R.id.edit_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Cursor saved = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		assertTrue(saved.moveToFirst());
		Bitmap bitmap = BitmapFactory.decodeFile(saved.getString(0));
		assertEquals(300, bitmap.getWidth());
		assertEquals(400, bitmap.getHeight());
		assertTrue(new File(saved.getString(0)).delete());

		// The share helper from TiezhiActivityTest gives the share intent, which names this
		// activity and points at an existing image file.
		Intent share = TiezhiActivityTest.weixinThenSina(activity);
		assertEquals("WaterMarkActivity", share.getStringExtra("fromAct"));
		assertTrue(new File(share.getStringExtra("imgPath")).isFile());
	}
}
