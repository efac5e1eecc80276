// Stand-in for the Baidu location SDK: reads the last GPS fix from Android's LocationManager and hands it to listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final int TYPE_GPS_FIX = 61;
	private static final int TYPE_NO_FIX = 62;

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Calls every listener once, synchronously, unlike the Baidu SDK, which locates in a service
	 * and calls back later.
	 */
	public void start() {
		Location fix = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
		}
		BDLocation loc = fix != null
				? new BDLocation(TYPE_GPS_FIX, fix.getLatitude(), fix.getLongitude())
				: new BDLocation(TYPE_NO_FIX, 0, 0);
		for (BDLocationListener l : listeners)
			l.onReceiveLocation(loc);
	}
}
