/*
 * Posts a photo id to the endpoint chosen by an InterfaceType and returns the integer Contents of
 * a successful reply. It also shows custom-layout toasts through one shared cached toast, so each
 * new toast cancels the previous one.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.constant.InterfaceType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现静态图片收藏& 下载
 */
public class FavoriteDownloadUtil {
	private Context context;
	static long lastTime = 0;
	/**
	 * The last toast shown by either toast method; the next call cancels it.
	 */
	static Toast toastCache = null;

	/**
	 * 记录下载次数
	 * 
	 * @param mContext
	 * @param phoid
	 */
	public static void addDownload(Context mContext, String phoid) {
		// The returned count is not used here.
		favoriteAndDownload(mContext, phoid, InterfaceType.DOWNLOAD_PV);
	}

	/**
	 * 
	 * @param mContext
	 * @param phoid
	 * @param type
	 * @return 接口返回的Contents值，失败时为-1
	 */
	public static int favoriteAndDownload(Context mContext, String phoid,
			InterfaceType type) {
		int updateRow = -1;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("phoid", phoid);
		String resString = Network.getInstance().requestByPostMethod(mContext,
				param, null, type);
		// A null or empty response skips parsing and returns -1.
		if (!TextUtils.isEmpty(resString)) {
			try {
				JSONObject json = new JSONObject(resString);
				JSONObject state_json = json.getJSONObject("State");
				int code = state_json.getInt("Code");
				// Contents is read only when State.Code is 0. A missing State, Code or Contents
				// throws JSONException, which is printed and leaves the result at -1.
				if (code == 0) {
					updateRow = json.getInt("Contents");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return updateRow;
	}

	public static void showToast(Context context, int num) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.toast_favorite, null);
		TextView likesCount = (TextView) layout.findViewById(R.id.likes_count);
		// For example, 12 shows "12 likes".
		likesCount.setText(num + " likes");
		// Cancelling the previous toast stops rapid taps from queueing toasts one after another.
		if (toastCache != null) {
			toastCache.cancel();
		}
		Toast toast = new Toast(context);
		// Centred, with a 10-pixel vertical offset.
		toast.setGravity(Gravity.CENTER, 0, 10);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
		toastCache = toast;
	}

	public static void showDownloadToast(Context context, String tip) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.toast_download, null);
		TextView msg = (TextView) layout.findViewById(R.id.download_warn);
		msg.setText(tip);
		// Shares toastCache with showToast, so a toast from either method cancels one from the
		// other.
		if (toastCache != null) {
			toastCache.cancel();
		}
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 10);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
		toastCache = toast;
	}
}
