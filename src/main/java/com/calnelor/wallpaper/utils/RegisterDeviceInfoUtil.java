/*
 * Registers the device with the server on a background task and records the outcome in the
 * yoka_wallpaper_sp preferences. The task posts the telephony device ID under aimei and reads
 * State.Code from the reply. onPostExecute then stores register_state as 1 on success or 0 on
 * failure. Once 1 is stored, later runs skip the request, while a stored 0 or a missing key leads
 * to a new attempt.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.calnelor.wallpaper.constant.InterfaceType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceInfoUtil {

	public static final String UUID = "uuid";
	private static final String AIMEI = "aimei";
	public static final String REGISTER_STATE = "register_state";
	/**
	 * Task results: 1 and 0 are also the stored register_state values, while 2 only reports an
	 * earlier success and is never stored.
	 */
	public static final int REGISTERED = 2;
	public static final int REGISTER_FAILED = 0;
	private static final String TAG = "RegisterDeviceInfoUtil";
	public static final int REGISTER_SUCCESS = 1;

	private static final String CODE = "Code";
	private static final String STATE = "State";

	private SharedPreferences sp;
	private Context context;
	private HashMap<String, String> parameters;
	private String deviceID;

	public RegisterDeviceInfoUtil(Context context) {
		this.context = context;
		parameters = new HashMap<String, String>();
		sp = context.getSharedPreferences("yoka_wallpaper_sp", Context.MODE_PRIVATE);
	}

	public void registerDeviceInfo() {
		RegisterDeviceInfoTask registerTask = new RegisterDeviceInfoTask();
		// Each call starts a new task; the request runs off the main thread and the state is
		// written in onPostExecute on the main thread.
		registerTask.execute();
	}

	private class RegisterDeviceInfoTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * return 1: 注册成功. return 0: 注册失败 . return 2: 已注册
		 */
		@Override
		protected Integer doInBackground(Void... params) {

			// Starts as failure, so a JSONException that leaves it untouched also counts as
			// REGISTER_FAILED and is stored as 0.
			Integer resultVal = 0;
			// 判断是否已经注册：status的值是否为1
			YokaLog.d(TAG, "注册用户操作开始......");
			if (sp.contains(REGISTER_STATE)) {
				// Any stored value other than 1 falls through to a new registration attempt, the
				// same request that is sent when the key is missing.
				int status = sp.getInt(REGISTER_STATE, -1);
				if (status == REGISTER_SUCCESS) {
					YokaLog.d(TAG, "此设备已经注册");
					resultVal = REGISTERED;
				} else {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm != null) {
						deviceID = tm.getDeviceId();
						parameters.put(AIMEI, deviceID);
						String response = Network.getInstance().requestByPostMethod(context, parameters, null,
								InterfaceType.REGISTER_DEVICE_INFO);
						YokaLog.d(TAG, "注册用户返回------>" + response);
						if (response == null) {
							YokaLog.d(TAG, "注册用户失败");
							resultVal = REGISTER_FAILED;
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								JSONObject jsonState = jsonObject.getJSONObject(STATE);
								int code = jsonState.getInt(CODE);
								// Code 0 in the reply's State object is success; any other code is
								// failure.
								if (code == 0) {
									YokaLog.d(TAG, "注册用户成功");
									resultVal = REGISTER_SUCCESS;
								} else {
									YokaLog.d(TAG, "注册用户失败");
									resultVal = REGISTER_FAILED;
								}
							} catch (JSONException e) {
								YokaLog.d(TAG, "注册用户失败");
							}
						}
					} else {
						YokaLog.d(TAG, "未取到设备ID值，注册失败");
						resultVal = REGISTER_FAILED;
					}
				}
			} else {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					deviceID = tm.getDeviceId();
					parameters.put(AIMEI, deviceID);
					String response = Network.getInstance().requestByPostMethod(context, parameters, null,
							InterfaceType.REGISTER_DEVICE_INFO);
					YokaLog.d(TAG, "注册用户返回------>" + response);
					if (response == null) {
						resultVal = REGISTER_FAILED;
						YokaLog.d(TAG, "注册用户失败");
					} else {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							JSONObject jsonState = jsonObject.getJSONObject(STATE);
							int code = jsonState.getInt(CODE);
							if (code == 0) {
								resultVal = REGISTER_SUCCESS;
								YokaLog.d(TAG, "注册用户成功");
							} else {
								YokaLog.d(TAG, "注册用户失败");
								resultVal = REGISTER_FAILED;
							}
						} catch (JSONException e) {
							YokaLog.d(TAG, "注册用户失败");
						}
					}
				} else {
					YokaLog.d(TAG, "未取到设备ID值，注册失败");
					resultVal = REGISTER_FAILED;
				}
			}
			return resultVal;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case REGISTER_SUCCESS:
				sp.edit().putInt(REGISTER_STATE, REGISTER_SUCCESS).commit();
				break;
			case REGISTER_FAILED:
				sp.edit().putInt(REGISTER_STATE, REGISTER_FAILED).commit();
				break;
			// REGISTERED leaves the stored state as it is, which is already 1.
			default:
				break;
			}
		}
	}
}
