// Stand-in for the Baidu location SDK: location request settings, which the stand-in client does not need.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setPriority(int priority) {
	}

	public void disableCache(boolean cacheDisabled) {
	}
}
