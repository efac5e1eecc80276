package com.privadex.chinese.activities;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Application holding the latest accepted fix. latitude and longitude stay 0 until one arrives.
 * The client is created and given its listener here but not started.
 */
public class MyLocation extends Application {
	public LocationClient mLocationClient = null;
	public double latitude;
	public double longitude;
	public MyLocationListener myListener = new MyLocationListener();
	 
	public void onCreate() {	
		mLocationClient = new LocationClient( this );
		mLocationClient.registerLocationListener( myListener );			
		super.onCreate();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			else {
				int resultCode = location.getLocType();
				// Only these two result codes update the coordinates. Any other code keeps the
				// previous fix.
				if (resultCode == 161 || resultCode == 61) {
					latitude = location.getLatitude();  
					longitude = location.getLongitude();
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
