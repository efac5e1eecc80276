// Stand-in for the Google AdMob SDK: a blank view that never shows an ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	private final AdSize adSize;
	private final String adUnitId;
	private AdRequest lastRequest;
	private boolean destroyed;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		if (!destroyed)
			lastRequest = request;
	}

	public void destroy() {
		destroyed = true;
		lastRequest = null;
	}
}
