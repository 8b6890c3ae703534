/*
 * Answers whether a network is connected, through ConnectivityManager, and finds a local IPv4
 * address; isNetworkAvailable and isConnected give the same answer as isAvailable.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态
 */
public class NetworkUtil {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network counts as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return isAvailable(context);
	}

	public static boolean isConnected(Context context) {
		return isAvailable(context);
	}

	/**
	 * 本机的 IPv4 地址（第一个非回环地址），取不到时为 null
	 */
	public static String getNetworkIp(Context context) {
		try {
			// Interfaces and addresses are scanned in the order the system lists them and the
			// first non-loopback IPv4 wins; IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			YokaLog.e("NetworkUtil", e.toString());
		}
		return null;
	}
}
