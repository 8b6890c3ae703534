/*
 * Checks the server for a newer app version on a background AsyncTask, either automatically or at
 * the user's request. The public entry point stores the mode, then doInBackground posts the
 * upgrade mode, parses the Contents object into updateEntity and returns a status code.
 * onPostExecute turns that code into a toast or starts UpdateVersionActivity, passing the entity
 * and the mode. In automatic mode, two SharedPreferences keys throttle prompts for non-forced
 * updates, so they are not shown on every check.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.entities.UpdateEntity;
import com.calnelor.wallpaper.update.UpdateVersionActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动更新检查
 */
public class CheckUpdateUtil {
	private static final String TAG = "CheckUpdateUtil";
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute, which passes it to
	 * the update screen.
	 */
	private UpdateEntity updateEntity;


	private HashMap<String, String> parameters;
	/**
	 * NOTICE_TIME holds the epoch milliseconds of the last non-forced prompt, and SOFT_VERSION
	 * holds the version that prompt was for.
	 */
	private final static String NOTICE_TIME = "notice_day";
	private final static String SOFT_VERSION = "soft_version";
	/**
	 * Equals 86,400,000; the long literals keep the multiplication in long arithmetic.
	 */
	private static final long MILLISECONDS_PER_DAY = 1000l * 3600l * 24l;

	private static final String VERSION = "Version";
	private static final String URL = "Url";
	private static final String CONTENTS = "Contents";
	private static final String DESCRIPTION = "Description";
	private static final String PSIZE = "PSize";
	private static final String UPDATE = "Update";
	private static final String EXPIREDDAYS = "ExpiredDays";
	private static final String UPGRADE_MODE = "upgrademode";
	

	/**
	 * MANUAL and AUTOMATIC are values for mode, while the codes below are task results. MANUAL
	 * equals FORCE_UPDATE and AUTOMATIC equals UNFORCE_UPDATE, so each group is only compared
	 * within its own context.
	 */
	private static final int MANUAL = 2;
	private static final int AUTOMATIC = 1;
	private static final int FORCE_UPDATE = 2;
	private static final int UNFORCE_UPDATE = 1;
	private static final int NO_UPDATE = 0;
	private static final int FAILED = -1;
	private static final int NOT_APK_URL = -2;

	private Context context;
	
	private SharedPreferences sp;

	/**
	 * Set by the entry point before the task runs. onPostExecute reads it to decide whether
	 * failures are shown to the user.
	 */
	private int mode;
	
	private static final String POOR_NETWORK_STATUS = "网络不给力，请稍后重试";
	private static final String NO_UPDATE_NOTICE = "您当前使用的是最新版本";
	private static final String NOT_APK_TOAST = "无有效更新版本";
	

	public CheckUpdateUtil(Context context) {
		this.context = context;
		parameters = new HashMap<String, String>();
		sp = context.getSharedPreferences("yoka_wallpaper_sp", Context.MODE_PRIVATE);
	}
	

	public void automaticCheckUpdate() {
		mode = AUTOMATIC;
		new CheckUpdateTask().execute(AUTOMATIC);
	}
	

	public void manualCheckUpdate() {
		mode = MANUAL;
		new CheckUpdateTask().execute(MANUAL);
	}

	
	private class CheckUpdateTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int status = FAILED;
			YokaLog.d(TAG, "检测更新操作开始......");
			if (params[0] == AUTOMATIC) { // 自动检测更新

				parameters.put(UPGRADE_MODE, "1");
				String respStr = Network.getInstance().requestByPostMethod(
						context, parameters, null,
						InterfaceType.CHECK_UPDATE);

				YokaLog.d(TAG, "自动检测更新返回------>" + respStr);
				if (respStr == null) {
					status = FAILED;
					YokaLog.d(TAG, "自动检测软件更新操作请求失败");
				} else {

					try {
						JSONObject jObj = new JSONObject(respStr);
						JSONObject contents = jObj.getJSONObject(CONTENTS);

						// A missing Update field gives -1. That value, like NO_UPDATE in this
						// branch, hits the default case and leaves status at FAILED, so an
						// automatic check with nothing to offer stays silent.
						int update = contents.optInt(UPDATE, -1);
						String url = contents.optString(URL, null);
						
						if (url == null || url.length()>5&&!url.substring(url.length()-4, url.length()).contains(".apk")) {
							status = FAILED;
							return status;
						}

						String version = contents.optString(VERSION, null);
						String pSize = contents.optString(PSIZE, null);
						String description = contents
								.optString(DESCRIPTION, null);
						String expiredDays = contents.optString(
								EXPIREDDAYS, null);//过期天数

						updateEntity = new UpdateEntity();

						updateEntity.setUpdate(update);
						updateEntity.setUrl(url);
						updateEntity.setVersion(version);
						updateEntity.setpSize(pSize);
						updateEntity.setDescription(description);
						updateEntity.setExpireDays(expiredDays);
						
                       //加入自动检测更新发送通知的逻辑
						switch (update) {
						case UNFORCE_UPDATE:

							if (sp.contains(NOTICE_TIME)) {
								YokaLog.d(TAG, "有过期时间");
								
								if (sp.contains(SOFT_VERSION)) {
									String oldVersion = sp.getString(SOFT_VERSION, "");
									// A version that differs from the stored one resets the timer
									// and prompts at once, whatever interval is left.
									if(!oldVersion.equalsIgnoreCase(version)){
										sp.edit().putLong(NOTICE_TIME, System.currentTimeMillis())
										.putString(SOFT_VERSION, version).commit();
										status = UNFORCE_UPDATE;
									}
									else
									{
										long now = System.currentTimeMillis();
										long saveDate = sp.getLong(NOTICE_TIME, 0);
										long deltaTime = now - saveDate;
										// For example, ExpiredDays "3" gives 259,200,000 ms, so
										// the prompt repeats only once more than three days have
										// passed since NOTICE_TIME. A null or non-numeric value
										// throws NumberFormatException, which ends as FAILED.
										long specifiedTime = (Integer.valueOf(expiredDays)) * MILLISECONDS_PER_DAY;
	
										if (deltaTime > specifiedTime) {
											sp.edit()
													.putLong(NOTICE_TIME,
															System.currentTimeMillis()).commit();
											status = UNFORCE_UPDATE;
										}
									}
								}else
								{
									// A time is stored but no version, so only the interval is
									// checked and the version is not recorded.
									long now = System.currentTimeMillis();
									long saveDate = sp.getLong(NOTICE_TIME, 0);
									long deltaTime = now - saveDate;
									long specifiedTime = (Integer
											.valueOf(expiredDays))
											* MILLISECONDS_PER_DAY;

									if (deltaTime > specifiedTime) {
										sp.edit()
												.putLong(NOTICE_TIME,
														System.currentTimeMillis())
												.commit();
										status = UNFORCE_UPDATE;
									}
								}
								
							} else {
								// On the first check, the current time and version are stored and
								// the prompt is shown immediately.
								YokaLog.d(TAG, "无过期时间");
								sp.edit()
										.putLong(NOTICE_TIME,
												System.currentTimeMillis())
										.putString(SOFT_VERSION, version).commit();
								status = UNFORCE_UPDATE;
							}
							break;

						case FORCE_UPDATE:

							status = FORCE_UPDATE;
							break;

						default:
							break;
						}

					} catch (JSONException e) {
						status = FAILED;
						
						
					} catch (NumberFormatException e) {
						// ExpiredDays missing or not a number
						status = FAILED;
					}
				}

			} else if (params[0] == MANUAL) { // 手动检测更新

				parameters.put(UPGRADE_MODE, "2");
				String respStr = Network.getInstance().requestByPostMethod(
						context, parameters, null,
						InterfaceType.CHECK_UPDATE);

				YokaLog.d(TAG, "手动检测更新返回------>" + respStr);
				if (respStr == null) {
					status = FAILED;
					YokaLog.d(TAG, "手动检测软件更新操作请求失败");
				} else {

					try {
						JSONObject jObj = new JSONObject(respStr);
						JSONObject contents = jObj.getJSONObject(CONTENTS);

						int update = contents.optInt(UPDATE, -1);
						String url = contents.optString(URL, null);
						String version = contents.optString(VERSION, null);
						String pSize = contents.optString(PSIZE, null);
						String description = contents
								.optString(DESCRIPTION, null);

						// Only update and url are set before the URL check; ExpireDays is never
						// set on a manual check.
						updateEntity = new UpdateEntity();

						updateEntity.setUpdate(update);
						updateEntity.setUrl(url);
						
						// A manual check reports a missing or non-APK URL separately so the user
						// sees a specific toast.
						if (url == null || url.length()>5&&!url.substring(url.length()-4, url.length()).contains(".apk")) {
							status = NOT_APK_URL;
							return status;
						}
						
						updateEntity.setVersion(version);
						updateEntity.setpSize(pSize);
						updateEntity.setDescription(description);

						// NO_UPDATE is returned explicitly here so onPostExecute can show the
						// latest-version toast. Unknown values keep FAILED.
						switch (update) {
						case NO_UPDATE:
							status = NO_UPDATE;
							break;

						case UNFORCE_UPDATE:
							status = UNFORCE_UPDATE;
							break;

						case FORCE_UPDATE:
							status = FORCE_UPDATE;
							break;

						default:
							break;
						}

					} catch (JSONException e) {
						// A malformed body or a missing Contents object falls here.
						status = FAILED;
					}
				}
			}

			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			Intent intent = null;
			// Failures and bad URLs toast only in manual mode. NO_UPDATE can only come from a
			// manual check. Every other code, meaning UNFORCE_UPDATE or FORCE_UPDATE, opens the
			// update screen.
			switch (result) {
			case FAILED:
				if (mode == MANUAL) {
					Toast.makeText(context, POOR_NETWORK_STATUS, Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case NO_UPDATE:
				Toast.makeText(context, NO_UPDATE_NOTICE, Toast.LENGTH_SHORT)
						.show();
				break;
			case NOT_APK_URL:
				if (mode == MANUAL) {
					Toast.makeText(context, NOT_APK_TOAST, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				intent = new Intent(context, UpdateVersionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("updateEntity", updateEntity);
				bundle.putInt("mode", mode);
				intent.putExtras(bundle);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;

			}

			if (intent != null) {
				context.startActivity(intent);
			}
		}

	}
}
