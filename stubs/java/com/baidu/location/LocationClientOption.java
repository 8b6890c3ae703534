// Stand-in for the Baidu location SDK's options: accepted and ignored, the stand-in client needs none of them.
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setServiceName(String serviceName) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setAddrType(String addrType) {
	}

	public void disableCache(boolean disable) {
	}
}
