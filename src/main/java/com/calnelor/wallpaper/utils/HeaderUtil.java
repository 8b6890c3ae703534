/*
 * Builds the POST request behind every server call: the interface type picks the endpoint and the
 * interface header, device data from DeviceInfoUtil, the stored uuid and the network type fill
 * common headers, and the params map becomes the form body. Any failure while building yields
 * null, which Network treats as a failed call.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.calnelor.wallpaper.constant.Interface;
import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.constant.Logo;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.constant.MyHeader;
import com.calnelor.wallpaper.constant.Url;
import com.calnelor.wallpaper.entities.DeviceInfo;

import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * 构造请求：接口参数作为表单字段，公共参数（MyHeader）作为请求头
 */
public class HeaderUtil {

	private static final String TAG = "HeaderUtil";

	/**
	 * Values are written as they are, since callers URL-encode the ones that need it; a null map
	 * or value sends nothing or an empty value. The third argument is unused (every caller passes
	 * null). Returns null when the request cannot be built.
	 */
	public static HttpUriRequest constructHeader(Context context, Map<String, String> params, Object extra,
			InterfaceType type) {
		try {
			// The three push types go to the push service endpoint; every other type goes to the
			// main endpoint.
			String url = (type == InterfaceType.PUSH_MESSAGE || type == InterfaceType.PUSH_RECEIVED
					|| type == InterfaceType.PUSH_CALLBACK) ? Url.ONLINE_PUSH_SERVICE_URL : Url.ONLINE_URL;
			HttpPost post = new HttpPost(url);
			DeviceInfo deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
			// The interface header is read by reflection from the static String field of Interface
			// whose name equals the enum constant's name, e.g. PUSH_CALLBACK reads
			// Interface.PUSH_CALLBACK; a missing field throws and the method returns null.
			post.setHeader(MyHeader.INTERFACE, (String) Interface.class.getField(type.name()).get(null));
			post.setHeader(MyHeader.CUSTOMER_ID, Logo.CUSTOMER_ID);
			// An absent uuid sends an empty user id header.
			post.setHeader(MyHeader.USER_ID, context.getSharedPreferences(MyDirectory.SHAREDPREFERENCES,
					Context.MODE_PRIVATE).getString("uuid", ""));
			post.setHeader(MyHeader.MODEL, String.valueOf(deviceInfo.getDeviceModel()));
			post.setHeader(MyHeader.SCREEN_SIZE, deviceInfo.getScreenWidth() + "*" + deviceInfo.getScreenHeight());
			post.setHeader(MyHeader.VERSION, String.valueOf(deviceInfo.getSoftVersion()));
			post.setHeader(MyHeader.SYSTEM_VERSION, Build.VERSION.RELEASE);
			post.setHeader(MyHeader.ACCESS_MODE, getAccessMode(context));
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// The separator goes before every pair but the first, so {a=1, b=2} gives
					// a=1&b=2, in the map's iteration order.
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
				}
			}
			post.setEntity(new StringEntity(body.toString(), ContentType.create("application/x-www-form-urlencoded",
					"UTF-8")));
			return post;
		} catch (Exception e) {
			YokaLog.e(TAG, "constructHeader", e);
			return null;
		}
	}

	/**
	 * 访问模式：当前网络的类型名（如 WIFI、MOBILE），无网络时为 none
	 */
	private static String getAccessMode(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager is treated like no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}
}
