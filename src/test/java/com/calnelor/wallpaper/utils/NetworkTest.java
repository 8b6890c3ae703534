/*
 * Checks what Network.requestByPostMethod sends to StubServer and returns: form fields, header
 * fields from preferences and DeviceInfo, the path for each interface type, paged bodies, and null
 * when the server is down. StubServer is started and cleared before each test so the posted lists
 * hold only that test's calls.
 */
package com.calnelor.wallpaper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.entities.DeviceInfo;
import com.calnelor.wallpaper.stubserver.StubServer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends FreshProcess {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void postsFormFieldsAsGivenWithMyHeaderFields() throws Exception {
		// The uuid sent as hu is read from these preferences.
		context.getSharedPreferences("yoka_wallpaper_sp", Context.MODE_PRIVATE).edit().putString("uuid", "u-1")
				.commit();
		HashMap<String, String> params = new HashMap<String, String>();
		// Values are passed already URL-encoded and reach the server decoded once, so encoding is
		// the caller's job; a null value arrives as an empty field.
		params.put("acontact", URLEncoder.encode("a b&c=d", "UTF-8"));
		params.put("acontents", URLEncoder.encode("壁纸很好看", "UTF-8"));
		params.put("empty", null);
		Network.getInstance().requestByPostMethod(context, params, null, InterfaceType.FEEDBACK);
		// Null params are accepted, and PUSH_RECEIVED posts to its own path.
		Network.getInstance().requestByPostMethod(context, null, null, InterfaceType.PUSH_RECEIVED);

		// Posts are grouped by interface code, 12 for FEEDBACK and 128 for PUSH_RECEIVED.
		List<Map<String, String>> feedback = StubServer.posted("12");
		assertEquals(1, feedback.size());
		Map<String, String> sent = feedback.get(0);
		assertEquals("a b&c=d", sent.get("acontact"));
		assertEquals("壁纸很好看", sent.get("acontents"));
		assertEquals("", sent.get("empty"));
		assertEquals("/service.ashx", sent.get("path"));
		assertEquals("873", sent.get("hc"));
		assertEquals("u-1", sent.get("hu"));
		DeviceInfo deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
		assertEquals(deviceInfo.getDeviceModel(), sent.get("hmd"));
		assertEquals(deviceInfo.getSoftVersion(), sent.get("hv"));
		// The screen size goes out as width*height.
		assertEquals(deviceInfo.getScreenWidth() + "*" + deviceInfo.getScreenHeight(), sent.get("hsz"));
		assertEquals(android.os.Build.VERSION.RELEASE, sent.get("hsv"));
		assertEquals("/PushService.ashx", StubServer.posted("128").get(0).get("path"));
	}

	@Test
	public void returnsTheBodyOfAPagedCall() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "101");
		params.put("categoryid", "1");
		params.put("pageindex", "2");
		params.put("pagesize", "20");
		String body = Network.getInstance().requestByPostMethod(context, params, null, InterfaceType.GET_DATA_BY_ID);

		JSONObject reply = new JSONObject(body);
		assertEquals(0, reply.getJSONObject("State").getInt("Code"));
		JSONArray data = reply.getJSONObject("Contents").getJSONArray("Data");
		// Page 2 of category 1 holds two items, the first with id 1021; page 3 is past the end and
		// comes back empty.
		assertEquals(2, data.length());
		assertEquals("1021", data.getJSONObject(0).getString("id"));

		params.put("pageindex", "3");
		body = Network.getInstance().requestByPostMethod(context, params, null, InterfaceType.GET_DATA_BY_ID);
		assertEquals(0, new JSONObject(body).getJSONObject("Contents").getJSONArray("Data").length());
	}

	@Test
	public void returnsNullWhenTheServerIsDown() {
		StubServer.stop();
		// A failed connection returns null instead of throwing, so callers must check for null.
		assertNull(Network.getInstance().requestByPostMethod(context, null, null, InterfaceType.SWITCH));
	}
}
