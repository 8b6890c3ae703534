// Stand-in for the Baidu location SDK's client: a fix is Android's last known location (GPS, else network) with city and street from Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private Context context;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	/**
	 * One Geocoder for every fix, so that a run can give its shadow the addresses.
	 */
	public final Geocoder geocoder;

	public LocationClient(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * The fix is handed on from the main looper after start returns, unless stop comes first;
	 * nothing comes when no provider has a last known location.
	 */
	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = started ? locate() : null;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (!started || location == null) {
						return;
					}
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			for (int i = 0; i < PROVIDERS.length && last == null; i++) {
				last = manager.getLastKnownLocation(PROVIDERS[i]);
			}
		} catch (SecurityException e) {
			return null;
		}
		if (last == null) {
			return null;
		}
		String city = null;
		String street = null;
		try {
			List<Address> addresses = geocoder.getFromLocation(last.getLatitude(), last.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				city = addresses.get(0).getLocality();
				street = addresses.get(0).getThoroughfare();
			}
		} catch (IOException e) {
		}
		return new BDLocation(last.getLatitude(), last.getLongitude(), city, street);
	}
}
