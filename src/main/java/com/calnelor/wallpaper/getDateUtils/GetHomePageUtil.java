/*
 * Fetches the startup-picture entries from the server on an AsyncTask, choosing the request
 * category from the screen's aspect ratio. On the background thread the reply is parsed into the
 * list that getNewDate returned. Each entry not yet cached is saved as a serialized .out file
 * under BOOT_PIC and its image download is started. The ids and continue times are also stored as
 * serialized lists. The listener then learns on the UI thread whether any entry arrived, and the
 * static readers let other code load the cached files.
 */
package com.calnelor.wallpaper.getDateUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.entities.HomePageStruc;
import com.calnelor.wallpaper.utils.BootPicDownloadUtil;
import com.calnelor.wallpaper.utils.Network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHomePageUtil {

	/**
	 * Created once by getInstance; it keeps the Context from the first call.
	 */
	private static GetHomePageUtil instance = null;
	private Context mContext;

	private OnGetHomePageListener mListener;
	private String TAG = this.getClass().getSimpleName();

	private ArrayList<HomePageStruc> dataList;
	/**
	 * Read once in the constructor; screenWidth is also sent as the width of each image URL.
	 */
	private int screenWidth, screenHeight;
	private float screenScale;
	private String categoryValue;

	private GetHomePageUtil(Context context) {
		this.mContext = context;
		dataList = new ArrayList<HomePageStruc>();

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// Height over width: 1080x1920 gives 1.78, above 1.64, so "2"; 720x1080 gives 1.5, so "1".
		// Any ratio up to 1.64, landscape included, gives "1".
		screenScale = (float) screenHeight / (float) screenWidth;
		if (screenScale > 1.64f) {
			categoryValue = "2";
		} else if (1.33f <= screenScale && screenScale <= 1.64f) {
			categoryValue = "1";
		} else {
			categoryValue = "1";
		}
	}

	/**
	 * Synchronized so that two threads cannot both build an instance; contexts passed after the
	 * first are ignored.
	 */
	public synchronized static GetHomePageUtil getInstance(Context context) {
		if (instance == null) {
			instance = new GetHomePageUtil(context);
		}
		return instance;
	}

	public void setOnGetDataListener(OnGetHomePageListener l) {
		this.mListener = l;
	}

	/**
	 * 获取网络数据
	 */
	public synchronized ArrayList<HomePageStruc> getNewDate() {
		// Swaps in a new list; a request still running fills the list of the call that started it.
		dataList = new ArrayList<HomePageStruc>();
		// The task copies dataList into its own field when it is constructed, which is after the
		// swap above, so it fills the list returned here.
		new RequestTask().execute();
		// Empty when returned; it holds entries by the time onGetDataSuccess fires.
		return dataList;
	}

	/**
	 * 解析json
	 */
	private void getDateFromJson(String json, ArrayList<HomePageStruc> list) {

		HomePageStruc mHomePageStruc = null;
		try {
			// A null reply or a non-zero Code leaves the list untouched, which makes onPostExecute
			// report an error.
			if (json != null) {
				JSONObject jsonObject = new JSONObject(json);
				JSONObject stateJson = jsonObject.getJSONObject("State");
				int code = stateJson.getInt("Code");
				if (code == 0) {
					JSONObject contentsJson = jsonObject.getJSONObject("Contents");
					JSONArray dataJsonArray = contentsJson.getJSONArray("Data");

					// 存取id和continuetime的值
					ArrayList<String> idList = new ArrayList<String>();
					ArrayList<String> continueTimeList = new ArrayList<String>();
					// Creates the directory that the .out, .sort and .time writes below need.
					new File(MyDirectory.BOOT_PIC).mkdirs();

					for (int i = 0; i < dataJsonArray.length(); i++) {
						JSONObject dataJson = dataJsonArray.getJSONObject(i);
						mHomePageStruc = new HomePageStruc(dataJson.getString("id"),
								dataJson.getString("description"), dataJson.getString("continuetime"),
								dataJson.getString("width"), dataJson.getString("high"),
								dataJson.getString("category"), dataJson.getString("phourl"));

						idList.add(dataJson.getString("id"));
						continueTimeList.add(dataJson.getString("continuetime"));

						// Entries are added one at a time, so a JSONException on a later entry
						// keeps the earlier ones and the task still counts as a success.
						list.add(mHomePageStruc);

						String bootId = dataJson.getString("id");

						String imageUrl = dataJson.getString("phourl");

						String fileName = MyDirectory.BOOT_PIC + bootId + ".out";

						// 当该文件不存在时进入下载步骤
						if (isInBootPicDir(fileName) && !new File(fileName).exists()) {
							writeAdStrucToFile(mHomePageStruc, MyDirectory.BOOT_PIC + bootId
									+ ".out");
							BootPicDownloadUtil.downloadImage(mContext, getCdnUrl(imageUrl), bootId);
						}

						// 保存id和时间列表
						if (idList.size() >= 2) {
							writeListToFile(idList, MyDirectory.BOOT_PIC + "boot"
									+ ".sort");
							writeListToFile(continueTimeList, MyDirectory.BOOT_PIC + "boot"
									+ ".time");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve ".." and links. The separator is appended so that a sibling
	 * directory whose name merely starts with the same text does not pass. An IOException returns
	 * false, so the entry is skipped.
	 */
	private static boolean isInBootPicDir(String path) {
		try {
			String base = new File(MyDirectory.BOOT_PIC).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 将数据写入缓存
	 */
	public void writeDateToFile(ArrayBlockingQueue<HomePageStruc> rsls, String filename) {
		try {
			// Every element goes through one ObjectOutputStream, which is the layout
			// readDateFromFile loops over; any exception is only printed.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			Iterator<HomePageStruc> item = rsls.iterator();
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
	 * 从缓存中读取
	 * @param filename 缓存文件路径
	 */
	public ArrayList<HomePageStruc> readDateFromFile(String filename) {
		ArrayList<HomePageStruc> rsls = new ArrayList<HomePageStruc>(30);
		try {
			FileInputStream fis = new FileInputStream(filename);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Reads objects until the file has no bytes left, which needs a single stream header
			// as writeDateToFile writes it. A missing or broken file returns what was read so far,
			// possibly nothing.
			while (fis.available() > 0) {
				final HomePageStruc pair = (HomePageStruc) ois.readObject();
				rsls.add(pair);
			}
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsls;
	}

	/**
	 * 将启动页对象写入缓存
	 * @param as 启动页对象
	 */
	private void writeAdStrucToFile(HomePageStruc as, String filename) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(as);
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
	 * 从缓存中读取启动页对象
	 */
	public static HomePageStruc readAdStrucFromFile(String filename) {
		// Returns null when the file is missing or cannot be deserialized.
		HomePageStruc as = null;
		try {
			FileInputStream fis = new FileInputStream(filename);
			ObjectInputStream ois = new ObjectInputStream(fis);
			as = (HomePageStruc) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return as;
	}

	/**
	 * 将启动页列表写入缓存
	 */
	private void writeListToFile(ArrayList<String> list, String filename) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(list);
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
	 * 从缓存中读取启动页列表
	 */
	public static ArrayList<String> readListFromFile(String filename) {
		// Stays null on any failure, so callers must check the result.
		ArrayList<String> list = null;
		try {
			FileInputStream fis = new FileInputStream(filename);
			ObjectInputStream ois = new ObjectInputStream(fis);
			list = (ArrayList<String>) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取cdn图片链接
	 * @param url 原始图片的url
	 */
	private String getCdnUrl(String url) {
		// The original URL goes in as imageurl and screenWidth as width, so the image is requested
		// at the screen's width.
		String result = "http://modp1.cdn.example/a.jpg" + "?imageurl=" + url + "&width="
				+ screenWidth;
		return result;
	}

	/**
	 * 请求网络
	 */
	private class RequestTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Captured when the task is constructed inside getNewDate, after dataList was replaced.
		 */
		private ArrayList<HomePageStruc> list = dataList;

		@Override
		protected Void doInBackground(Void... params1) {
			String json = null;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("category", categoryValue);
				json = Network.getInstance().requestByPostMethod(mContext, params, null,
						InterfaceType.GET_HOME_PAGE);
			} catch (Exception e) {
				// json stays null, nothing is parsed, and onPostExecute reports the error on the
				// UI thread because the list is empty.
				e.printStackTrace();
			}
			// Runs even after a network exception, in which case json is null and nothing is
			// added.
			getDateFromJson(json, list);
			return null;
		}

		@Override
		protected void onPostExecute(Void s) {
			if (mListener == null) {
				return;
			}
			// Success means only that at least one entry was parsed. An error covers a null reply,
			// a non-zero Code, an empty Data array and a failure on the first entry.
			if (list.size() == 0) {
				mListener.onGetDataError();
			} else {
				mListener.onGetDataSuccess();
			}
		}
	}

	public interface OnGetHomePageListener {
		public void onGetDataSuccess();

		public void onGetDataError();
	}

}
