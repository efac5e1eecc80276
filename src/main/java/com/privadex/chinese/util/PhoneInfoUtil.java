/*
 * Returns the default display's width or height in pixels for the given activity, filling a new
 * DisplayMetrics on each call.
 */
package com.privadex.chinese.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size of the device.
 */
public class PhoneInfoUtil {

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
