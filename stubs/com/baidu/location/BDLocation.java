// Stand-in for the Baidu location SDK: a position fix with a result type and coordinates.
package com.baidu.location;

public class BDLocation {
	private int locType;
	private double latitude;
	private double longitude;

	public BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
