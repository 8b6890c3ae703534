package com.calnelor.wallpaper.utils;

import android.content.Context;

import com.calnelor.wallpaper.constant.InterfaceType;

import java.util.HashMap;

/**
 * 推送到达统计：把推送ID报给服务器（InterfaceType.PUSH_RECEIVED），在后台线程中发送
 */
public class PushReceivedTracer {

	private static final String TAG = "PushReceivedTracer";
	private static final String PUSH_ID = "push_id";

	private Context context;

	public PushReceivedTracer(Context context) {
		this.context = context;
	}

	public void tracePush(final String pushId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put(PUSH_ID, pushId);
				String responseStr = Network.getInstance().requestByPostMethod(context, parameters, null,
						InterfaceType.PUSH_RECEIVED);
				YokaLog.d(TAG, "push " + pushId + " ------> " + responseStr);
			}
		}).start();
	}
}
