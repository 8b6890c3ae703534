/*
 * Fetches weather for a coordinate on a background thread and stores it. getWeather starts a
 * GetIpTask, whose doInBackground checks the network and reads the device IP. It then posts
 * longitude, latitude and IP to the WEATHER interface and, on a success code, saves the first
 * Contents entry through WaterMarkKeeperUtil.keepWeather.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calnelor.wallpaper.constant.InterfaceType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherUtil {

	public static final String WE_Contents = "Contents";
	public static final String WE_weatherType = "weatherType";
	public static final String WE_mintemperature = "mintemperature";
	public static final String WE_maxtemperature = "maxtemperature";
	public static final String WE_isopen = "isopen";
	public static final String WE_nowdatetime = "nowdatetime";
	public static final String WE_city = "city";
	public static final String IP = "ip";
	public static final String LON = "lon";
	public static final String LAT = "lat";
	
	
	
	/**
	 * Each call builds a new task, since an AsyncTask instance can run only once; under AsyncTask
	 * rules, execute must be called from the main thread.
	 */
	public static void getWeather(Context context, float longitude, float latitude){
		GetIpTask task = new GetIpTask(longitude,latitude);
		task.execute(context);
	}
	static class GetIpTask extends AsyncTask<Context, Void, String>{
		float lon,lat;
		GetIpTask(float longitude,float latitude){
			lat = latitude;
			lon = longitude;
		}
		@Override
		protected String doInBackground(Context... params) {
			// A null context, no network or an empty IP ends the task with null before any request
			// is sent.
			if (params[0] == null) {
				return null;
			}
			Context context = params[0];
			if (!NetworkUtil.isAvailable(context)) {
				return null;
			}
			String ip = null;
			try {
				ip = NetworkUtil.getNetworkIp(context);
				Map<String, String> map = new HashMap<String, String>();
				map.put(LON, lon+"");
				map.put(LAT, lat+"");
				if (TextUtils.isEmpty(ip)) {
					return null;
				}
				map.put(IP, ip);
				String json = Network.getInstance().requestByPostMethod(context, map, null, InterfaceType.WEATHER);
				System.out.println("json=="+json);
				try {
					JSONObject rootJo = new JSONObject(json);
					JSONObject State = rootJo.getJSONObject("State");
					int Code = State.getInt("Code");
					// Only Code 0 is read further; an empty or missing Contents array leaves the
					// stored weather unchanged. A missing State or Code throws JSONException,
					// which is caught below.
					if (Code == 0) {
						System.out.println("---------11-----------");
						JSONArray jsArray = rootJo.optJSONArray(WE_Contents);
						if (jsArray != null && jsArray.length() > 0) {
							JSONObject subJo = jsArray.optJSONObject(0);
							int maxtemperature =  subJo.getInt(WE_maxtemperature);
							int weatherType = subJo.getInt(WE_weatherType);
							int mintemperature = subJo.getInt(WE_mintemperature);
							WaterMarkKeeperUtil.keepWeather(context, weatherType, mintemperature, maxtemperature);
							// The weather is read back only to log the stored values.
							WaterMarkKeeperUtil.WeatherInfo winfo = WaterMarkKeeperUtil.getWeather(context);
							if (winfo != null) {
								System.out.println("weather"+winfo.toString());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the IP obtained, even when the request or parsing failed.
			return ip;
			
		}
		
	}
}
