/*
 * Holds a metro station's id and its simplified, traditional and English names, and returns the
 * one that matches the device locale.
 */
package com.privadex.chinese.models;

import android.content.Context;

import java.util.Locale;

/**
 * A metro station with its names in the three languages.
 */
public class Station {

	private String stationID;
	private String nameChs;
	private String nameCht;
	private String nameEn;

	public Station(String stationID, String nameChs, String nameCht, String nameEn) {
		this.stationID = stationID;
		this.nameChs = nameChs;
		this.nameCht = nameCht;
		this.nameEn = nameEn;
	}

	public String getStationID() {
		return stationID;
	}

	public String getName(Context context) {
		// Exact matches only: zh_TW gives the traditional name, plain "en" the English one, and
		// every other locale, en_US included, the simplified one.
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
			return nameCht;
		} else if (locale.equals(Locale.ENGLISH)) {
			return nameEn;
		}
		return nameChs;
	}
}
