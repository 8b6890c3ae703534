package com.calnelor.wallpaper.getDateUtils;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.GroupWallpaperStruc;
import com.calnelor.wallpaper.utils.Network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a singleton. Each instance keeps its own list and category, and pages through one group at a
 * time.
 */
public class GetGroupWallpaperUtil {

	private Context mContext;

	private OnGetDataByIdListener mListener;
	private String TAG = this.getClass().getSimpleName();

	/** 每页请求的个数 */
	public static int count = 20;

	/**
	 * Always replaced by the constructor argument.
	 */
	private String categoryId = "1";

	private ArrayList<GroupWallpaperStruc> dataList;

	/**
	 * Same codes and values as the elite loader's.
	 */
	public static class RequestDataState {
		public static int SUCCESS = 200;
		public static int NO_MORE = 1000;
		public static int NETWORK_ERROR = 1001;
		public static int JSON_IS_NULL = 1002;
	}

	public GetGroupWallpaperUtil(Context context, String categoryId) {
		this.mContext = context;
		this.categoryId = categoryId;
		dataList = new ArrayList<GroupWallpaperStruc>();
	}

	public void setOnGetDataListener(OnGetDataByIdListener l) {
		this.mListener = l;
	}

	/**
	 * 获取新数据
	 * @param id 分组id
	 */
	public synchronized ArrayList<GroupWallpaperStruc> getNewDate(String id) {
		
		// Swaps in a new list; a task still running fills the list of the call that started it,
		// not this one. The new list is empty when returned and filled by its task.
		dataList = new ArrayList<GroupWallpaperStruc>();
		new RequestTask(id, "1").execute();
		return dataList;
	}

	/**
	 * 获取更多数据
	 * @param id 分组id
	 * @param index 索引
	 */
	public synchronized ArrayList<GroupWallpaperStruc> getMoreDate(String id, String index) {
		// Appends the requested page to the current list. index is passed to the server as given.
		new RequestTask(id, index).execute();
		return dataList;
	}

	/**
	 * 解析json
	 * @param groupId 分组id
	 * @param list the list that the request's task fills
	 */
	private int getDateFromJson(String json, String groupId, ArrayList<GroupWallpaperStruc> list) {

		// The page joins the list only once it parsed whole; a non-zero Code or a JSONException
		// returns JSON_IS_NULL and leaves the list as it was.
		GroupWallpaperStruc mGroupWallpaperStruc = null;
		ArrayList<GroupWallpaperStruc> page = new ArrayList<GroupWallpaperStruc>();
		try {
			if (json != null) {
				JSONObject jsonObject = new JSONObject(json);
				JSONObject stateJson = jsonObject.getJSONObject("State");
				int code = stateJson.getInt("Code");
				if (code == 0) {

					JSONObject contentsJson = jsonObject.getJSONObject("Contents");
					JSONArray dataJsonArray = contentsJson.getJSONArray("Data");

					// 如果读取不到更多数据，则返回
					if (dataJsonArray.length() == 0) {
						// NO_MORE is returned only when "Data" is empty.
						return RequestDataState.NO_MORE;
					}

					for (int i = 0; i < dataJsonArray.length(); i++) {
						JSONObject dataJson = dataJsonArray.getJSONObject(i);
						mGroupWallpaperStruc = new GroupWallpaperStruc(dataJson.getString("id"),
								dataJson.getString("likecount"), dataJson.getInt("width"),
								dataJson.getInt("high"), dataJson.getString("publishtime"),
								dataJson.getString("phourl"));
						page.add(mGroupWallpaperStruc);
					}
					// onPostExecute copies the list on the UI thread, under the same lock.
					synchronized (list) {
						list.addAll(page);
					}
					// Rewrites the whole list loaded since the last getNewDate into this group's
					// cache file.
					writeDateToFile(list, groupId);
				} else {
					return RequestDataState.JSON_IS_NULL;
				}
			}else // 接收到的json为空时
			{
				return RequestDataState.JSON_IS_NULL;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return RequestDataState.JSON_IS_NULL;
		}
		return RequestDataState.SUCCESS;
	}

	/**
	 * 写缓存
	 * @param rsls 要写的内容
	 * @param groupId 分组id
	 */
	public synchronized void writeDateToFile(ArrayList<GroupWallpaperStruc> rsls, String groupId) {
		try {
			// One file per group. For example, groupId "7" maps to the cache path plus
			// "groupGridView7". readDateFromFile must build the same name.
			String filename = MyDirectory.ALL_DATA_CACHE_PATH(mContext) + "groupGridView" + groupId;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			Iterator<GroupWallpaperStruc> item = rsls.iterator();
			while (item.hasNext()) {
				final Object obj = item.next();
				oos.writeObject(obj);
			}
			byte[] data = baos.toByteArray();
			OutputStream os = new FileOutputStream(new File(filename));
			os.write(data);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读缓存
	 * @param groupId 分组id
	 */
	public ArrayList<GroupWallpaperStruc> readDateFromFile(String groupId) {
		String filename = MyDirectory.ALL_DATA_CACHE_PATH(mContext) + "groupGridView" + groupId;
		ArrayList<GroupWallpaperStruc> rsls = new ArrayList<GroupWallpaperStruc>();
		try {
			FileInputStream fis = new FileInputStream(filename);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Reads until the file is exhausted. A missing file yields an empty list, never null.
			while (fis.available() > 0) {
				final GroupWallpaperStruc pair = (GroupWallpaperStruc) ois.readObject();
				rsls.add(pair);
			}
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsls;
	}

	private class RequestTask extends AsyncTask<Integer, Integer, Integer> {

		private String groupId;
		private String index;
		// The list that the call which started this task returned: its page goes there, not into
		// the list of a getNewDate made while it ran.
		private ArrayList<GroupWallpaperStruc> list = dataList;

		public RequestTask(String groupId, String index) {
			this.groupId = groupId;
			this.index = index;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			String json = null;
			try {
				HashMap<String, String> postParams = new HashMap<String, String>();
				// The same instance can request different groups. categoryId stays fixed per
				// instance.
				postParams.put("id", groupId);
				postParams.put("categoryid", categoryId);
				postParams.put("pageindex", index);
				// count is static, so changing it changes the page size for every instance.
				postParams.put("pagesize", String.valueOf(count));
				json = Network.getInstance().requestByPostMethod(mContext, postParams, null,
						InterfaceType.GET_DATA_BY_ID);
			} catch (Exception e) {
				// Delivers the error on the UI thread through onProgressUpdate. json stays null,
				// so onPostExecute also reports JSON_IS_NULL.
				publishProgress(RequestDataState.NETWORK_ERROR);
			}
			int state = getDateFromJson(json, groupId, list);
			return state;
		}

		/**
		 * 异常信息
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values != null && mListener != null) {
				mListener.onGetDataError(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Integer s) {
			if (mListener != null) {
				if (s == RequestDataState.SUCCESS) {
					ArrayList<GroupWallpaperStruc> copy;
					synchronized (list) {
						copy = new ArrayList<GroupWallpaperStruc>(list);
					}
					mListener.onGetDataSuccess(copy);
				} else {
					mListener.onGetDataError(s);
				}
			}
		}
	}

	public interface OnGetDataByIdListener {
		public void onGetDataSuccess(ArrayList<GroupWallpaperStruc> dataList);

		public void onGetDataError(int state);
	}

}
