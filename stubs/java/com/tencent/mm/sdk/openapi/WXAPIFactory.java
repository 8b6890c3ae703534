// Stand-in for the WeChat open SDK's factory: the client is looked up in the PackageManager; a sent request is kept in lastReq, nothing leaves the device.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	private static final String WEIXIN_PACKAGE = "com.tencent.mm";
	public static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return isWXAppInstalled();
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean isWXAppInstalled() {
				return getPackage() != null;
			}

			/**
			 * The installed client's version code, 0 without a client.
			 */
			@Override
			public int getWXAppSupportAPI() {
				PackageInfo info = getPackage();
				return info == null ? 0 : info.versionCode;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}

			private PackageInfo getPackage() {
				try {
					return context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}
		};
	}
}
