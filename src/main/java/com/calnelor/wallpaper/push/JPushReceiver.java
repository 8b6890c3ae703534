package com.calnelor.wallpaper.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the push SDK's broadcasts and hands each one to PushReceiver.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PushReceiver.runIntentInService(context, intent);
	}
}
