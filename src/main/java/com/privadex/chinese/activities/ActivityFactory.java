/*
 * Holds four static activity references that start out null and are shared by any code in the
 * process that reads them.
 */
package com.privadex.chinese.activities;

public class ActivityFactory {
	public static MetroMap metroMap = null;
	public static SearchStarAndEndActivity searchStarAndEnd = null;
	public static RGuideLoading rguideLoading = null;
	public static StationMapActivity stationMap = null;
}
