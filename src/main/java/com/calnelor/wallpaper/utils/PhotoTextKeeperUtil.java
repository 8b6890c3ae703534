/*
 * Stores PhotoText lists as JSON arrays in the photo_text preferences, one key per playId, reads a
 * capped list back, and picks one entry at random from a stored list. playId is the key, not part
 * of the stored JSON, and is restored on reading.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnelor.wallpaper.entities.PhotoText;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片轮替文字：按玩法ID保存在 SharedPreferences 中，每个玩法一个 JSON 数组
 */
public class PhotoTextKeeperUtil {

	private static final String TAG = PhotoTextKeeperUtil.class.getSimpleName();

	private static final String PREFERENCES_NAME = "photo_text";

	private static final Random RANDOM = new Random();

	/**
	 * 描述：保存文字列表，同一玩法ID的旧列表被替换
	 */
	public static void keepPhotoTextList(Context context, List<PhotoText> list) {

		if (list == null || list.size() <= 0) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		String playId = list.get(0).playId;
		JSONArray array = new JSONArray();
		try {
			// Items are grouped by runs of equal playId: a change of playId writes the array built
			// so far under the old key, e.g. playIds A,A,B store two items under A and one under
			// B. A playId whose items are not adjacent keeps only its last run, since a later put
			// on the same key replaces the earlier one.
			for (PhotoText photoText : list) {
				if (!playId.equals(photoText.playId)) {
					editor.putString(playId, array.toString());
					playId = photoText.playId;
					array = new JSONArray();
				}
				JSONObject item = new JSONObject();
				item.put("id", photoText.id);
				item.put("content", photoText.content);
				item.put("publishtime", photoText.publishtime);
				array.put(item);
			}
		} catch (JSONException e) {
			YokaLog.e(TAG, e.toString());
			// Returning before commit saves none of the list.
			return;
		}
		editor.putString(playId, array.toString());
		editor.commit();
	}

	/**
	 * 描述：取出某玩法保存的文字，最多 count 条；没有保存时返回 null
	 */
	public static List<PhotoText> getPhotoTextList(Context context, String playId, int count) {

		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String json = pref.getString(playId, null);
		if (json == null) {
			return null;
		}
		List<PhotoText> list = new ArrayList<PhotoText>();
		try {
			JSONArray array = new JSONArray(json);
			// Stops after count items; a count of zero or less gives an empty list, not null.
			for (int i = 0; i < array.length() && list.size() < count; i++) {
				JSONObject item = array.getJSONObject(i);
				PhotoText photoText = new PhotoText();
				photoText.playId = playId;
				photoText.id = item.optString("id", null);
				photoText.content = item.optString("content", null);
				photoText.publishtime = item.optString("publishtime", null);
				list.add(photoText);
			}
		} catch (JSONException e) {
			YokaLog.e(TAG, e.toString());
			// Unreadable JSON is reported as null, the same as nothing saved.
			return null;
		}
		return list;
	}

	/**
	 * 描述：随机取出某玩法的一条文字；没有时返回 null
	 */
	public static PhotoText getShufflePhotoText(Context context, String playId) {

		List<PhotoText> list = getPhotoTextList(context, playId, Integer.MAX_VALUE);
		if (list == null || list.isEmpty()) {
			return null;
		}
		// Each saved item is equally likely, e.g. three items give an index from 0 to 2.
		return list.get(RANDOM.nextInt(list.size()));
	}
}
