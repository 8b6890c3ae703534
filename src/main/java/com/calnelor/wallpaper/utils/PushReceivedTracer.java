/*
 * Reuses PushCallbackTracer's thread and request unchanged; only the interface type passed to the
 * parent constructor differs.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;

import com.calnelor.wallpaper.constant.InterfaceType;

/**
 * 推送到达统计：把推送ID报给服务器（InterfaceType.PUSH_RECEIVED），在后台线程中发送
 */
public class PushReceivedTracer extends PushCallbackTracer {

	public PushReceivedTracer(Context context) {
		super(context, InterfaceType.PUSH_RECEIVED);
	}
}
