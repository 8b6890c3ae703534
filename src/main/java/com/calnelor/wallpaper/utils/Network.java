/*
 * Sends one form POST built by HeaderUtil and returns the reply text; a build failure, a network
 * error and any non-200 status all come back as null.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;

import com.calnelor.wallpaper.constant.InterfaceType;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求：以 POST 表单调用服务端接口
 */
public class Network {

	private static final String TAG = "Network";
	private static Network instance;

	public synchronized static Network getInstance() {
		if (instance == null) {
			instance = new Network();
		}
		return instance;
	}

	/**
	 * Returns the reply body, or null when the request cannot be built or sent, or the status is
	 * not 200.
	 */
	@SuppressWarnings("deprecation")
	public String requestByPostMethod(Context context, Map<String, String> params, Object extra,
			InterfaceType type) {
		HttpUriRequest request = HeaderUtil.constructHeader(context, params, extra, type);
		if (request == null) {
			return null;
		}
		// A new client is made for each call, so no connections are shared between requests.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				YokaLog.w(TAG, type + " status " + response.getStatusLine().getStatusCode());
				return null;
			}
			// UTF-8 is used only when the reply entity declares no charset.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			YokaLog.e(TAG, type + " " + e.toString());
			return null;
		} finally {
			// Runs on every exit, including the early non-200 return, to release the client's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
