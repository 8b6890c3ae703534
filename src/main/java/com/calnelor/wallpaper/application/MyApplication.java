/*
 * Application class that starts the app's shared services when the process starts and holds state
 * that screens share. onCreate stores a static application context and makes sure an install UUID
 * exists. It then sets up JPush, a Baidu LocationClient, device registration, the push service and
 * its monitor, the screen size and an update check. The location listener saves a fix for the
 * watermark, stops the client and asks for weather at that point. The class is also the default
 * uncaught exception handler.
 */
package com.calnelor.wallpaper.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calnelor.wallpaper.database.SucaiDbUtil;
import com.calnelor.wallpaper.entities.GroupWallpaperStruc;
import com.calnelor.wallpaper.entities.PlacardStruc;
import com.calnelor.wallpaper.entities.SucaiBean;
import com.calnelor.wallpaper.push.YokaPushManager;
import com.calnelor.wallpaper.utils.CheckUpdateUtil;
import com.calnelor.wallpaper.utils.DeviceInfoUtil;
import com.calnelor.wallpaper.utils.MyActivityManager;
import com.calnelor.wallpaper.utils.RegisterDeviceInfoUtil;
import com.calnelor.wallpaper.utils.Tracer;
import com.calnelor.wallpaper.utils.UUIDUtil;
import com.calnelor.wallpaper.utils.WaterMarkKeeperUtil;
import com.calnelor.wallpaper.utils.WeatherUtil;
import com.calnelor.wallpaper.utils.YokaLog;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {

	public static boolean appVisible = false;
	public static final String SHAREDPREFERENCES = "WALLPAPER_SP";
	private ArrayList<GroupWallpaperStruc> wpaLists = new ArrayList<GroupWallpaperStruc>(); // 全部组图片列表
	/**
	 * Set in onCreate; getContext returns null if it is called before that.
	 */
	private static Context context;
	private MyActivityManager activityManager;
	private Tracer tracer;
	private long startTime;
	private CheckUpdateUtil mCheckUpdateUtil;
	private PlacardStruc mPlacardStruc = null;
	/**
	 * Null until setSucaiList is called; the getter returns the stored reference.
	 */
	private List<SucaiBean> sucaiList;

	public PlacardStruc getPlacardStruc() {
		return mPlacardStruc;
	}

	public void setPlacardStruc(PlacardStruc bean) {
		mPlacardStruc = bean;
	}

	public List<SucaiBean> getSucaiList() {
		return sucaiList;
	}

	public void setSucaiList(List<SucaiBean> sucaiList) {
		this.sucaiList = sucaiList;
	}

	/**
	 * Filled in onCreate from the device model that DeviceInfoUtil reports.
	 */
	public static String deviceName;

	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();

		// Must follow the assignment above, because it reads the static context.
		tracer = new Tracer(this.context);

		startTime = System.currentTimeMillis();

		JPushInterface.setDebugMode(false); // 关闭日志
		JPushInterface.init(this); // 初始化 JPush

		activityManager = MyActivityManager.getActivityManagerInstance();

		SharedPreferences sp = getSharedPreferences("yoka_wallpaper_sp", Context.MODE_PRIVATE);

		// The UUID is generated only when the key is absent, so it is created once per install. It
		// goes in the same preferences file named by MyDirectory.SHAREDPREFERENCES, and commit
		// writes it synchronously before startup continues.
		if (!sp.contains("uuid")) {
			String uuid = UUIDUtil.generateUUID();
			sp.edit().putString("uuid", uuid).commit();
		}

		mLocationClient = new LocationClient(this);
		// myListener is a field initializer, so it already exists here, before onCreate runs.
		mLocationClient.registerLocationListener(myListener);

		// 这里增加一个全局异常捕获声明，捕获所有未捕获异常
		// 相当于给整个App添加trycatch
		Thread.setDefaultUncaughtExceptionHandler(this);

		// 百度地图
		LocationClientOption locationClientOption = new LocationClientOption();
		locationClientOption.setOpenGps(true); // 打开gps
		locationClientOption.setCoorType("bd09ll"); // 设置坐标类型
		locationClientOption.setServiceName("com.baidu.location.service_v2.9");
		locationClientOption.setPoiNumber(10);
		locationClientOption.setAddrType("all");
		locationClientOption.disableCache(true);

		mLocationClient.setLocOption(locationClientOption);

		deviceName = DeviceInfoUtil.getDeviceInfo(this).getDeviceModel();
		SucaiDbUtil.getInstance(this);
		
		RegisterDeviceInfoUtil registerDeviceInfoUtil = new RegisterDeviceInfoUtil(
				context);
		registerDeviceInfoUtil.registerDeviceInfo();

		// 定时拉取推送消息，并由监控在拉取停止时重新启动
		YokaPushManager.newInstance(this).startPushService();
		YokaPushManager.newInstance(this).startPushMonitor();
		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Pixel size of the default display in the orientation at launch, stored through
		// DeviceInfoUtil.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		DeviceInfoUtil.getDeviceInfo(context).setScreenWidth(width);
		DeviceInfoUtil.getDeviceInfo(context).setScreenHeight(height);

		// 启动时自动检测更新
		mCheckUpdateUtil = new CheckUpdateUtil(context);
		mCheckUpdateUtil.automaticCheckUpdate();
	}

	/**
	 * 百度定位客户端及其定位结果监听
	 */
	public LocationClient mLocationClient = null;
	public MyLocationListener myListener = new MyLocationListener();

	public MyActivityManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(MyActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	/**
	 * Installed as the default handler for every thread, so an uncaught exception on any thread
	 * closes all activities and ends the process. onCreate sets activityManager before it installs
	 * this handler.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		/**
		 * 退出所有的页面
		 */
		activityManager.popAllActivity();
		// Logs the throwable and exits with a failure status after closing activities.
		YokaLog.e("MyApplication", "uncaught exception", ex);
		System.exit(1);
	}

	public ArrayList<GroupWallpaperStruc> getWpaLists() {
		return wpaLists;
	}

	public void setWpaLists(ArrayList<GroupWallpaperStruc> wpaLists) {
		this.wpaLists = wpaLists;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * 定位监听：收到位置后保存水印用的位置信息，停止定位并获取天气
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, and the client is not stopped.
			if (location == null) {
				return;
			}

			String city = location.getCity();
			String street = location.getStreet();
			// Cast to float, so coordinates keep about seven significant digits; for example,
			// 116.397128 becomes about 116.39713.
			float x = (float) location.getLongitude();
			float y = (float) location.getLatitude();
			System.out.println("street==" + street);
			WaterMarkKeeperUtil.keepGps(getApplicationContext(), x, y, city, street);

			// Stopping after the fix makes each started request a one-shot lookup; weather is then
			// fetched for the same coordinates.
			mLocationClient.stop();
			WeatherUtil.getWeather(getApplicationContext(), x, y);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
