package com.calnelor.wallpaper.entities;

/**
 * 设备信息，由 DeviceInfoUtil 创建并共享
 */
public class DeviceInfo {

	private String deviceModel;
	private String deviceID;
	private String softVersion;
	private int screenWidth;
	private int screenHeight;

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getSoftVersion() {
		return softVersion;
	}

	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	/**
	 * 屏幕高宽比，例如 1920/1080 约为 1.78
	 */
	public float getRatio() {
		return (float) screenHeight / screenWidth;
	}
}
