// Stand-in for the Weibo sign-in SDK: authorize signs in at once with a session made up locally, no network.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {
	public static boolean isWifi;
	private static Weibo instance;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	/**
	 * The token and uid come from the current time; the session lasts 30 days.
	 */
	public void authorize(Context context, WeiboAuthListener listener) {
		long now = System.currentTimeMillis();
		Bundle values = new Bundle();
		values.putString("access_token", Long.toHexString(now));
		values.putString("expires_in", String.valueOf(30 * 24 * 3600));
		values.putString("uid", String.valueOf(now));
		listener.onComplete(values);
	}
}
