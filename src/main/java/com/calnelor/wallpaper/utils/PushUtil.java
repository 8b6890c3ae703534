/*
 * Fetches a push message from the server over HTTP, parses the JSON reply into a MsgInfo, and
 * keeps pull state in the YOKA_SP preferences. pullMessage calls getServerResponse, which sends
 * the device ID and the last stored timestamp, then hands the body to messageParsing.
 * messageParsing also accepts the two other source codes; those replies are filtered by the PT
 * bits and save no state. Only a pull reply saves the server's refresh timestamp and pull
 * interval, and the saved timestamp is what the next request sends back. The request map is
 * static, so every instance shares and overwrites the same two entries.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.provider.Settings;

import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.entities.DeviceInfo;
import com.calnelor.wallpaper.entities.PushAppDetailInfo;
import com.calnelor.wallpaper.push.YokaPushManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil {
	private final static String TAG = "PushUtil";
	private Context context;
	/**
	 * Source codes passed to messageParsing as from; only PUSH_FROM_PULL skips the PT filter and
	 * saves server state.
	 */
	public static int PUSH_FROM_PULL = 0;
	public static int PUSH_FROM_JPUSH = 100001;
	public static int PUSH_FROM_BAIDUPUSH = 100002;

	private static PushUtil pushUtil;
	private static final String PREFERENCES = "YOKA_SP";
	private static final String ACTIVE_PUSH_TIME = "push_active_time";
	private static final String PUSH_CYCLE = "push_cycle";
	private static final String TIME_STAMP = "acat";
	/**
	 * Pull interval in minutes returned by getPushCycleMinutes until a positive value has been
	 * stored.
	 */
	private static final int CYCLE_DEFAULT_VALUE = 5;

	// 请求参
	private static HashMap<String, String> parameters = new HashMap<String, String>();
	private static final String DEVICE_ID = "adid";

	/**
	 * Lazily creates one shared instance under a class lock; only the Context from the first call
	 * is kept, and later arguments have no effect.
	 */
	public static PushUtil newInstance(Context context) {
		if (pushUtil == null) {
			synchronized (PushUtil.class) {
				if (pushUtil == null) {
					pushUtil = new PushUtil(context);
				}
			}
		}
		return pushUtil;
	}

	public PushUtil(Context context) {
		this.context = context;
	}

	/**
	 * 拉取消息
	 */
	public MsgInfo pullMessage() {
		// Null covers a request that was never sent, a failed call and a blank body, so the caller
		// sees all three as no message.
		String response = getServerResponse();
		if (response == null || StringUtils.isBlank(response)) {
			return null;
		} else {
			return messageParsing(response, PUSH_FROM_PULL);
		}
	}

	/**
	 * 获取服务器返回消息
	 */
	@SuppressWarnings("deprecation")
	public String getServerResponse() {
		// A new client is made per call, and its connection manager is shut down in finally on
		// every path, including the early null return.
		HttpClient httpClient = new DefaultHttpClient();
		DeviceInfo deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
		try {
			// 用户信息请求参数
			// 部分手机获取不到设备ID,需获取ANDROID_ID
			String deviceId = deviceInfo.getDeviceID();
			// Uses ANDROID_ID when the device info gives an empty or null ID, and zeros when that is null too.
			if (StringUtils.isEmpty(deviceId)) {
				deviceId = Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
			if (deviceId == null) {
				deviceId = "0000000000000000";
			}
			// Both values are URL-encoded as UTF-8 before HeaderUtil gets them; an
			// UnsupportedEncodingException is an IOException, so it would end in the catch below
			// and return null.
			parameters.put(DEVICE_ID, URLEncoder.encode(deviceId, "UTF-8"));
			YokaLog.d(TAG, "DeviceId : " + deviceInfo.getDeviceID());
			// 时间戳请求参数
			parameters.put(PushUtil.TIME_STAMP, URLEncoder.encode("" + getLastTimeStamp(context), "UTF-8"));
			YokaLog.d(TAG, "Client request parameter LastTimeStamp => " + getLastTimeStamp(context));
			// 请求头信息
			HttpUriRequest httpRequest = HeaderUtil.constructHeader(context, parameters, null,
					InterfaceType.PUSH_MESSAGE);
			// ** 如果header =null ，则消息不真正发出去
			if (httpRequest == null) {
				YokaLog.e(TAG, "HttpRequest header is null ");
				return null;
			} else {
				// 获取服务器端的请求
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				httpResponse.getStatusLine().getStatusCode();
				// 获取服务器端返回结果
				String strResponse = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				YokaLog.d(TAG, "server response : " + strResponse);
				return strResponse;
			}
		} catch (ClientProtocolException e) {
			YokaLog.e(TAG, e.toString());
		} catch (IOException e) {
			YokaLog.e(TAG, e.toString());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * 消息解析
	 */
	public MsgInfo messageParsing(String response, int from) {
		// A missing key or a wrong value type throws JSONException, which is logged and turns into
		// a null result.
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject jsonState = jsonObject.getJSONObject("State");
			if (jsonState != null) {
				int code = jsonState.getInt("Code");
				String msg;
				// Code 0 carries a message, code 1 carries only a new interval, and any other code
				// yields null.
				if (code == 0) {
					// 推送消息内容
					msg = jsonState.getString("Msg");
					// 接收到的消息
					JSONObject jsonContents = jsonObject.getJSONObject("Contents");
					// PUSH_FROM_PULL默认推送所有消息
					if (from != PUSH_FROM_PULL) {
						// PT是服务器端控制PUSH推送新闻/应用消息的
						// 例如：PT=1,客户端不推送百度Push新闻消息，只推送极光Push应用消息
						// 例如：PT=2,客户端不推送极光Push应用消息，只推送百度Push新闻消息
						// 例如：PT=3,客户端同时推送极光极光Push应用、百度Push新闻消息
						char[] PT = Integer.toBinaryString(jsonContents.getInt("PT")).toCharArray();
						// PT is read as bits: the lowest allows JPush and the next allows Baidu.
						// PT=2 gives "10", so JPush returns null and Baidu passes; PT=1 gives the
						// single digit "1", so JPush passes and Baidu always returns null; PT=0
						// blocks both.
						if (PT.length == 1) {
							// PT=0，没有推送
							if (Integer.parseInt(PT[PT.length - 1] + "") == 0 && from == PUSH_FROM_JPUSH) {
								return null;
							}
							if (from == PUSH_FROM_BAIDUPUSH) {
								return null;
							}

						} else if (PT.length > 1) {
							// 极光推送
							if (Integer.parseInt(PT[PT.length - 1] + "") == 0 && from == PUSH_FROM_JPUSH) {
								return null;
							}
							// 百度推送
							if (Integer.parseInt(PT[PT.length - 2] + "") == 0 && from == PUSH_FROM_BAIDUPUSH) {
								return null;
							}
						}
					}
					// 服务器最后一次更新的时间戳，目的是发送给服务器，服务器和这个时间戳比较，看是否需要更新
					Long timeStamp = jsonContents.getLong("refresh_date");
					YokaLog.d(TAG, "Server response parameter TimeStamp => " + timeStamp + "");
					// 保存本次返回响应来的时间戳
					if (from == PUSH_FROM_PULL) {
						this.setLastTimeStamp(timeStamp);
					}
					int interval = jsonContents.getInt("refresh_FQCY");
					// 保存服务器端设置的消息拉取频率
					if (from == PUSH_FROM_PULL) {
						this.setPushCycleMinutes(interval);
					}
					String url = jsonContents.getString("url");
					String title = jsonContents.getString("title");
					String summary = jsonContents.getString("summary");
					int type = jsonContents.getInt("type");
					String pushId = jsonContents.getString("push_id");
					MsgInfo msgInfo = new MsgInfo();
					msgInfo.apkUrl = url;
					msgInfo.title = title;
					msgInfo.summary = summary;
					msgInfo.type = type;
					msgInfo.pushId = pushId;
					// Type 3 needs a hot_app object, and all six string fields must be non-blank
					// or the whole message is dropped; score and size are not checked.
					if (type == 3) {
						// 推送应用信息
						PushAppDetailInfo pushAppDetailInfo = new PushAppDetailInfo();
						JSONObject hotAppObj = jsonContents.getJSONObject("hot_app");
						String hotTitle = hotAppObj.getString("hot_title");
						pushAppDetailInfo.setPushAppTitle(hotTitle);
						String hotSummary = hotAppObj.getString("hot_summary");
						pushAppDetailInfo.setPushAppSummary(hotSummary);
						String hotAppName = hotAppObj.getString("hot_app_name");
						pushAppDetailInfo.setPushAppName(hotAppName);
						String hotDownloadUrl = hotAppObj.getString("hot_download_url");
						pushAppDetailInfo.setPushAppDownloadUrl(hotDownloadUrl);
						String hotThumbUrl = hotAppObj.getString("hot_thumb_url");
						pushAppDetailInfo.setPushAppThumbUrl(hotThumbUrl);
						String hotImgUrl = hotAppObj.getString("hot_img_url");
						pushAppDetailInfo.setPushAppImageUrl(hotImgUrl);
						int hotScore = hotAppObj.getInt("hot_score");
						pushAppDetailInfo.setPushAppScore(hotScore);
						double hotSize = hotAppObj.getDouble("hot_size");
						pushAppDetailInfo.setPushAppSize((float) hotSize);
						// ****** 如果应用推送消息体任何一个内容出现空，则不显示该消息
						if (StringUtils.isBlank(hotTitle) || StringUtils.isBlank(hotSummary)
								|| StringUtils.isBlank(hotAppName) || StringUtils.isBlank(hotDownloadUrl)
								|| StringUtils.isBlank(hotThumbUrl) || StringUtils.isBlank(hotImgUrl)) {
							return null;
						} else {
							msgInfo.pushAppDetailInfo = pushAppDetailInfo;
							YokaLog.d(TAG, "TYPE=3 response =>  1.hot_title:" + hotTitle + " 2.hot_summary:"
									+ hotSummary + " 3.hot_app_name:" + hotAppName + " 4.hot_download_url:"
									+ hotDownloadUrl + " 5.hot_thumb_url:" + hotThumbUrl + " 6.hot_img_url:"
									+ hotImgUrl + " 7.hot_score:" + hotScore + " 8.hot_size:" + hotSize);
						}
					} else if (type == 4) {
						// Type 4 puts ID and DateCreated into object as a two-element String
						// array, which callers must cast back.
						JSONObject informationObject = jsonContents.getJSONObject("information");
						String ID = informationObject.getString("ID");
						String DateCreated = informationObject.getString("DateCreated");
						msgInfo.object = new String[] { ID, DateCreated };
					}
					return msgInfo;
				} else if (code == 1) {
					JSONObject jsonContents = jsonObject.getJSONObject("Contents");
					int interval = jsonContents.getInt("refresh_FQCY");
					// 保存服务器端设置的消息拉取频率
					if (from == PUSH_FROM_PULL) {
						this.setPushCycleMinutes(interval);
					}
					return null;
				}
			}
		} catch (JSONException e) {
			YokaLog.e(TAG, e.toString());
		}
		return null;
	}

	/**
	 * 激活推送服务
	 */
	public void activePushService(String cause) {
		YokaPushManager.newInstance(context).restartPushService(cause);
	}

	/**
	 * commit writes synchronously, so the next getLastTimeStamp call sees the new value.
	 */
	private void setLastTimeStamp(Long value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putLong(TIME_STAMP, value).commit();
	}

	public static Long getLastTimeStamp(Context mContext) {
		return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getLong(TIME_STAMP, 0L);
	}

	/**
	 * Writes only a positive value that differs from the stored one. A server value of 0 or less
	 * leaves the current setting, so the default of 5 stays when the server sends 0.
	 */
	public void setPushCycleMinutes(int value) {
		int currentCycle = getPushCycleMinutes(context);
		if (value > 0 && currentCycle != value) {
			context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(PUSH_CYCLE, value).commit();
		}
	}

	public static int getPushCycleMinutes(Context mContext) {
		return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(PUSH_CYCLE,
				CYCLE_DEFAULT_VALUE);
	}

	/**
	 * Stores a time under push_active_time; getActivePushServiceTime reads it back, or 0 if
	 * nothing was saved.
	 */
	public void saveActivePushServiceTime(long value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putLong(ACTIVE_PUSH_TIME, value)
				.commit();
	}

	public static Long getActivePushServiceTime(Context mContext) {
		return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getLong(ACTIVE_PUSH_TIME, 0L);
	}

	/**
	 * A non-static inner class, so each instance needs a PushUtil. type stays -1 until parsing
	 * sets it, pushAppDetailInfo is set only for type 3, and object only for type 4.
	 */
	public class MsgInfo {
		public int type = -1;
		public String apkUrl;
		public String title;
		public String summary;
		public String pushId;
		public Object object;
		// 推送应用对象
		public PushAppDetailInfo pushAppDetailInfo;
	}

}
