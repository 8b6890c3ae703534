/*
 * Each tracePush starts a new thread that posts the push id, as push_id, under the interface type
 * fixed at construction; the reply is only logged.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;

import com.calnelor.wallpaper.constant.InterfaceType;

import java.util.HashMap;

/**
 * 推送回调统计：把推送ID报给服务器（InterfaceType.PUSH_CALLBACK），在后台线程中发送
 */
public class PushCallbackTracer {

	private static final String TAG = "PushCallbackTracer";
	private static final String PUSH_ID = "push_id";

	private Context context;
	private InterfaceType type;

	public PushCallbackTracer(Context context) {
		this(context, InterfaceType.PUSH_CALLBACK);
	}

	/**
	 * Lets a subclass report under another interface type.
	 */
	protected PushCallbackTracer(Context context, InterfaceType type) {
		this.context = context;
		this.type = type;
	}

	public void tracePush(final String pushId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put(PUSH_ID, pushId);
				// A null reply means the report failed; it is not retried.
				String responseStr = Network.getInstance().requestByPostMethod(context, parameters, null, type);
				YokaLog.d(TAG, type + " " + pushId + " ------> " + responseStr);
			}
		}).start();
	}
}
