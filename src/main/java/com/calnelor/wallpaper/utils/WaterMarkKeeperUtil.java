/*
 * Persists the last known location and the last fetched weather in one SharedPreferences file
 * named by PREFERENCES_NAME, and reads them back into the nested LocationInfo and WeatherInfo
 * holders. The writers keepGps and keepWeather commit synchronously. The readers getGpsInfo,
 * getWeather and getDistance fall back to fixed defaults when a key was never written, so they
 * return usable values before anything is saved. getWeather also turns the stored numeric weather
 * code into a description and a logo category through parseWeatherType.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

public class WaterMarkKeeperUtil {
	private final static String TAG = WaterMarkKeeperUtil.class.getSimpleName();

	private static final String PREFERENCES_NAME = "location";
	
	
	/**
	 * Logo categories for WeatherInfo.logoType are numbered apart from the stored weather codes;
	 * for example, code 1 maps to TYPE_CLOUD, which is 2.
	 */
	public static final int TYPE_SUN   = 1;//晴
	public static final int TYPE_CLOUD = 2;//多云
	public static final int TYPE_RAIN  = 3;//雨
	public static final int TYPE_SNOW  = 4;//雪
	public static final int TYPE_WIND  = 5;//沙尘暴
	public static final int TYPE_FOG   = 6;//雾
	
	public static class LocationInfo{
		public float longitude;
		public float latitude;
		public String city;
		public String street;
	}
	
	/**
	 * A coordinate of exactly 0 or an empty city rejects the whole save, leaving everything
	 * already stored unchanged. Street is written only when non-empty, so an empty street keeps
	 * the previously saved one.
	 */
	public static void keepGps(Context context,float longitude,float latitude,String cityTemp,String street){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);    
		if (longitude == 0 || latitude == 0 || TextUtils.isEmpty(cityTemp)) {
			return;
		}
		// The stored city is the result of CityUtil.getCityName, while the log lines below print
		// the raw cityTemp.
		String city = CityUtil.getCityName(cityTemp);
		SharedPreferences.Editor editor = pref.edit();    
		editor.putFloat("longitude",longitude);
		editor.putFloat("latitude",latitude);
		editor.putString("city",city);
		if (!TextUtils.isEmpty(street)) {
			editor.putString("street",street);
		}
		System.out.println("save gps longitude=="+longitude+"  latitude=="+latitude+"  city=="+cityTemp);
		YokaLog.i(TAG, "save gps longitude=="+longitude+"  latitude=="+latitude+"  city=="+cityTemp);
		editor.commit();
	}
	
	/**
	 * Returns null only when a stored coordinate is 0 or the stored city is empty. A missing key
	 * yields the non-zero defaults, and keepGps never writes a zero coordinate. The street can
	 * still be the default beside a real saved city, because keepGps skips empty streets.
	 */
	public static LocationInfo getGpsInfo(Context context){
		LocationInfo info = null;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);    
		final String city = pref.getString("city", "北京");
		final String street = pref.getString("street", "示例路1号");
		final float longitude = pref.getFloat("longitude", 116.404f);
		final float latitude  = pref.getFloat("latitude", 39.915f);
		if (longitude != 0 && latitude != 0 && !TextUtils.isEmpty(city)) {
			info = new LocationInfo();
			info.latitude = latitude;
			info.longitude = longitude;
			info.city = city;
			info.street = street;
			System.out.println("save gps longitude=="+longitude+"  latitude=="+latitude+"  city=="+city);
			YokaLog.i(TAG, "get gps longitude=="+longitude+"  latitude=="+latitude+"  city=="+city);
		}
		return info;
	}
	/**
	 * Computes the distance in whole kilometres from the saved point to the fixed point 116.404,
	 * 39.915, which equals the default, so with nothing saved the result is 0. distanceBetween
	 * writes metres into results[0]; for example, 2500 m becomes 2.5 and Math.round makes it 3.
	 */
	public static int getDistance(Context context) {
		int distance = 0;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		final float longitude1 = pref.getFloat("longitude", 116.404f);
		final float latitude1 = pref.getFloat("latitude", 39.915f);
		final float longitude2 = 116.404f;
		final float latitude2 = 39.915f;
		if (longitude1 != 0 && latitude1 != 0) {
			float[] results = new float[1];
			Location.distanceBetween(latitude1, longitude1, latitude2, longitude2,results);
			distance = Math.round(results[0] / 1000);
		}
		return distance;
	}
	
	public static class WeatherInfo{
		public int mintemperature;//最低气温
		public int maxtemperature;//最高气温
		public int weatherType; //天气类型
		public String weatherInfo;//天气描述
		public int logoType; //logo类型
		
		/**
		 * Only the three numeric fields are printed; weatherInfo and logoType are left out.
		 */
		public String toString(){
			String strKey = "mintemperature="+mintemperature+" maxtemperature="+maxtemperature+"  weatherType="+weatherType;
			return strKey;
			
		}
	}
	/**
	 * Overwrites all three values with no range check; a code outside 0 to 31 later leaves the
	 * description null in getWeather.
	 */
	public static void keepWeather(Context context,int weatherType,int mintemperature,int maxtemperature){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);    
		SharedPreferences.Editor editor = pref.edit();    
		editor.putInt("weatherType",weatherType);
		editor.putInt("mintemperature",mintemperature);
		editor.putInt("maxtemperature", maxtemperature);
		editor.commit();
	}
	/**
	 * Always returns a non-null object. Missing keys give code 1 with 10 to 20 degrees, which
	 * parseWeatherType maps to 多云 with TYPE_CLOUD.
	 */
	public static WeatherInfo getWeather(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);    
		int weatherType = pref.getInt("weatherType", 1);
		int mintemperature = pref.getInt("mintemperature", 10);
		int maxtemperature = pref.getInt("maxtemperature", 20);
		WeatherInfo info = new WeatherInfo();
		info.maxtemperature = maxtemperature;
		info.mintemperature = mintemperature;
		info.weatherType = weatherType;
		parseWeatherType(info,weatherType);
		return info;
	}
	/**
	 * Sets the description and logo type for a weather type code (0-31).
	 */
	private static void parseWeatherType(WeatherInfo info,int weatherType){
		// Codes 3 to 5, 7 to 12, 19 and 21 to 25 give TYPE_RAIN; codes 6, 13 to 17 and 26 to 28
		// give TYPE_SNOW; codes 20 and 29 to 31 give TYPE_WIND; code 18 gives TYPE_FOG; code 0
		// gives TYPE_SUN; codes 1 and 2 give TYPE_CLOUD.
		if (info == null) {
			return;
		}
		switch (weatherType) {
		case 0:
			info.weatherInfo = "晴";
			info.logoType =  TYPE_SUN;
			break;
		case 1:
			info.logoType =  TYPE_CLOUD;
			info.weatherInfo = "多云";
			break;
		case 2:
			info.logoType =  TYPE_CLOUD;
			info.weatherInfo = "阴";
			break;
		case 3:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "阵雨";
			break;
		case 4:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "雷阵雨";
			break;
		case 5:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "冰雹";
			break;
		case 6:
			info.logoType =  TYPE_SNOW;
			info.weatherInfo = "雨加雪";
			break;
		case 7:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "小雨";
			break;
		case 8:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "中雨";
			break;
		case 9:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "大雨";
			break;
		case 10:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "暴雨";
			break;
		case 11:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "大暴雨";
			break;
		case 12:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "特大暴雨";
			break;
		case 13:
			info.logoType =  TYPE_SNOW;
			info.weatherInfo = "阵雪";
			break;
		case 14:
			info.logoType =  TYPE_SNOW;
			info.weatherInfo = "小雪";
			break;
		case 15:
			info.logoType =  TYPE_SNOW;
			info.weatherInfo = "中雪";
			break;
		case 16:
			info.logoType =  TYPE_SNOW;
			info.weatherInfo = "大雪";
			break;
		case 17:
			info.logoType =  TYPE_SNOW;
			info.weatherInfo = "暴雪";
			break;
		case 18:
			info.logoType =  TYPE_FOG;
			info.weatherInfo = "雾";
			break;
		case 19:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "冻雨";
			break;
		case 20:
			info.logoType =  TYPE_WIND;
			info.weatherInfo = "沙尘暴";
			break;
		case 21:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "小到中雨";
			break;
		case 22:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "中到大雨";
			break;
		case 23:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "大到暴雨";
			break;
		case 24:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "大暴雨";
			break;
		case 25:
			info.logoType =  TYPE_RAIN;
			info.weatherInfo = "特大暴雨";
			break;
		case 26:
			info.logoType =  TYPE_SNOW;
			info.weatherInfo = "小到中雪";
			break;
		case 27:
			info.logoType =  TYPE_SNOW;
			info.weatherInfo = "中到大雪";
			break;
		case 28:
			info.logoType =  TYPE_SNOW;
			info.weatherInfo = "大到暴雪";
			break;
		case 29:
			info.logoType =  TYPE_WIND;
			info.weatherInfo = "浮尘";
			break;
		case 30:
			info.logoType =  TYPE_WIND;
			info.weatherInfo = "扬沙";
			break;
		case 31:
			info.logoType =  TYPE_WIND;
			info.weatherInfo = "强沙尘暴";
			break;

		// An unknown code leaves weatherInfo null and logoType at its initial 0, which matches
		// none of the TYPE_ constants.
		default:
			break;
		}
	}
}
