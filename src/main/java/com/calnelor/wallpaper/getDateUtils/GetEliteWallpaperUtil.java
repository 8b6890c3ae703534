package com.calnelor.wallpaper.getDateUtils;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.EliteWallpaperStruc;
import com.calnelor.wallpaper.entities.GroupWallpaperStruc;
import com.calnelor.wallpaper.utils.Network;
import com.calnelor.wallpaper.utils.YokaLog;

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
 * Singleton that loads elite wallpaper groups one page at a time on an AsyncTask. It appends each
 * page to dataList and reports the result to a single listener.
 */
public class GetEliteWallpaperUtil {

	private static GetEliteWallpaperUtil instance = null;
	private Context mContext;

	private OnGetDataByIdListener mListener;
	private String TAG = this.getClass().getSimpleName();

	/**
	 * Static, set from "ServerDate" in each parsed response and sent with the next request. It is
	 * null until the first response with Code 0 has been parsed.
	 */
	private static String serverDate;
	private ArrayList<EliteWallpaperStruc> dataList;

	/**
	 * Sent as "pagesize" with every request.
	 */
	private static final int MAX_COUNT=12;
	
	/**
	 * Result codes passed to the listener. SUCCESS (200) never equals any other code.
	 */
	public static class RequestDataState {
		public static int SUCCESS = 200;
		public static int NO_MORE = 1000;
		public static int NETWORK_ERROR = 1001;
		public static int JSON_IS_NULL = 1002;
	}

	private GetEliteWallpaperUtil(Context context) {
		this.mContext = context;
		dataList = new ArrayList<EliteWallpaperStruc>();
	}

	/**
	 * The first caller's context is kept for the whole process; later contexts are ignored.
	 */
	public synchronized static GetEliteWallpaperUtil getInstance(Context context) {
		if (instance == null) {
			instance = new GetEliteWallpaperUtil(context);
		}
		return instance;
	}

	public void setOnGetDataListener(OnGetDataByIdListener l) {
		this.mListener = l;
	}

	/**
	 * 获取最新数据
	 */
	public synchronized ArrayList<EliteWallpaperStruc> getNewDate() {
		// A fresh list is swapped in; a task still running fills the list of the call that started
		// it, not this one. The list is still empty when returned and is filled later by its task.
		dataList = new ArrayList<EliteWallpaperStruc>();
		new RequestTask().execute("1");
		return dataList;
	}

	/**
	 * 获取更多数据
	 */
	public synchronized ArrayList<EliteWallpaperStruc> getMoreDate(int pageIndex) {
		// Keeps the current list, so the requested page is appended to what earlier calls loaded.
		new RequestTask().execute(String.valueOf(pageIndex));
		return dataList;
	}
	
	/**
	 * 解析json串
	 * @param list the list that the request's task fills
	 */
	private int getDateFromJson(String jsonStr, ArrayList<EliteWallpaperStruc> list) {

		// Runs on the background thread. The page joins the list only once it parsed whole; a
		// JSONException or a non-zero Code returns JSON_IS_NULL and leaves the list as it was.
		ArrayList<GroupWallpaperStruc> wpaList = null;
		ArrayList<EliteWallpaperStruc> page = new ArrayList<EliteWallpaperStruc>();
		try {
			if (jsonStr != null) {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONObject stateJson = jsonObject.getJSONObject("State");
				int code = stateJson.getInt("Code");
				if (code == 0) {

					JSONObject contentsJson = jsonObject.getJSONObject("Contents");
					JSONArray dataJsonArray = contentsJson.getJSONArray("Data");
					// Read before the empty check, so even an empty page updates serverDate.
					serverDate=contentsJson.getString("ServerDate");

					// 如果读取不到更多数据，则返回
					if (dataJsonArray.length() == 0) {
						// NO_MORE is returned only when "Data" is an empty array.
						return RequestDataState.NO_MORE;
					}
					
					for (int i = 0; i < dataJsonArray.length(); i++) {

						JSONObject dataJson = dataJsonArray.getJSONObject(i);
						JSONArray childArray = dataJson.getJSONArray("pholist");
						// Each group gets its own list of pictures.
						wpaList = new ArrayList<GroupWallpaperStruc>();
						for (int j = 0; j < childArray.length(); j++) {
							JSONObject childJson = childArray.getJSONObject(j);
							GroupWallpaperStruc mGroupWallpaperStruc = new GroupWallpaperStruc(
									childJson.getString("id"), childJson.getString("likecount"),
									childJson.getInt("width"), childJson.getInt("high"),
									childJson.getString("publishtime"), childJson.getString("phourl"));
							mGroupWallpaperStruc.setDownloadCount(childJson.getInt("downloadcount"));
							wpaList.add(mGroupWallpaperStruc);
						}
						EliteWallpaperStruc wpaStruc = new EliteWallpaperStruc(wpaList, dataJson.getInt("count"),
								dataJson.getString("publishtime"),dataJson.getInt("id"));
						page.add(wpaStruc);
						YokaLog.d(TAG, "XT增加了 id:"+wpaStruc.getId() + "-- wpaList size:"+wpaStruc.getWpaLists().size());
					}
					// onPostExecute copies the list on the UI thread, under the same lock.
					synchronized (list) {
						list.addAll(page);
					}
					// Rewrites the whole accumulated list after each page. The "elite" file holds
					// every page loaded since the last getNewDate.
					writeDateToFile(list,MyDirectory.ALL_DATA_CACHE_PATH(mContext)+"elite");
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
	 * 写入缓存
	 */
	public synchronized void writeDateToFile(ArrayList<EliteWallpaperStruc> rsls, String filename) {
		// Writes each element as a separate object in one stream, which readDateFromFile depends
		// on. The bytes are built in memory first and then replace the file's contents.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			Iterator<EliteWallpaperStruc> item = rsls.iterator();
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
	 * 从缓存读取
	 */
	public ArrayList<EliteWallpaperStruc> readDateFromFile(String filename) {
		// Reads objects until the file has no bytes left. A missing or unreadable file gives
		// whatever was read so far, possibly an empty list, but never null.
		ArrayList<EliteWallpaperStruc> rsls = new ArrayList<EliteWallpaperStruc>();
		try {
			FileInputStream fis = new FileInputStream(filename);
			ObjectInputStream ois = new ObjectInputStream(fis);
			while (fis.available() > 0) {
				final EliteWallpaperStruc pair = (EliteWallpaperStruc) ois.readObject();
				rsls.add(pair);
			}
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsls;
	}

	private class RequestTask extends AsyncTask<String, Integer, Integer> {
		// The list that the call which started this task returned: its page goes there, not into
		// the list of a getNewDate made while it ran.
		private ArrayList<EliteWallpaperStruc> list = dataList;

		@Override
		protected Integer doInBackground(String... params) {
			// Page index, "1" for the first page.
			String index = params[0];
			String jsonStr = null;
			try {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("pageindex", index);
				postParams.put("pagesize", MAX_COUNT+"");
				postParams.put("ServerDate", serverDate);

				YokaLog.d(TAG, "XT请求index："+index+"-- size："+ dataList.size()+"-- serverDate:"+serverDate);
				jsonStr = Network.getInstance().requestByPostMethod(mContext, postParams, null,
						InterfaceType.GET_MAIN_DATA);
			} catch (Exception e) {
				// onPostExecute reports it once, on the UI thread.
				return RequestDataState.NETWORK_ERROR;
			}
			int state = getDateFromJson(jsonStr, list);
			return state;
		}

		@Override
		protected void onPostExecute(Integer s) {
			// Runs on the UI thread. The listener gets a copy, which the next page's thread leaves alone.
			if (mListener != null) {
				if (s == RequestDataState.SUCCESS) {
					ArrayList<EliteWallpaperStruc> copy;
					synchronized (list) {
						copy = new ArrayList<EliteWallpaperStruc>(list);
					}
					mListener.onGetDataSuccess(copy);
				} else {
					mListener.onGetDataError(s);
				}
			}
		}
	}

	public interface OnGetDataByIdListener {
		public void onGetDataSuccess(ArrayList<EliteWallpaperStruc> dataList);

		public void onGetDataError(int state);
	}

}
