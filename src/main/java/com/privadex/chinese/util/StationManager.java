/*
 * Holds the stations and lines of one city at a time in a process-wide instance got through
 * getSingleton. loadCity replaces both with the contents of that city's database. It links each
 * line's stations to their neighbours in OrderID order. MetroMap's route search walks those links,
 * and screens look stations up by id. Calls made before loadCity, or for another city, see
 * whatever was loaded last.
 */
package com.privadex.chinese.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privadex.chinese.models.Line;
import com.privadex.chinese.models.LineStation;
import com.privadex.chinese.models.Station;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stations and lines of the open city, read from <data>/<id>/<id>.rgd (schema:
 * src/main/sql/metro.sql).
 */
public class StationManager {

	private static StationManager mSingleton;
	private HashMap<String, Station> mStations = new HashMap<String, Station>();
	private ArrayList<Line> mLines = new ArrayList<Line>();

	public static StationManager getSingleton() {
		if (mSingleton == null) {
			mSingleton = new StationManager();
		}
		return mSingleton;
	}

	public void loadCity(int cityID) {
		// Cleared first so that stations and lines of a previously loaded city never mix with this
		// one.
		mStations.clear();
		mLines.clear();
		// Uses Constants.sd_data_path, so Constants.getDataPath must have run. For city 1 this
		// opens <data>/1/1.rgd read-only.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Constants.getSd_data_path() + "/" + cityID + "/"
				+ cityID + ".rgd", null, SQLiteDatabase.OPEN_READONLY);
		Cursor cur = db.query("Station", null, null, null, null, null, null);
		while (cur.moveToNext()) {
			Station station = new Station(cur.getString(cur.getColumnIndex("StationID")),
					cur.getString(cur.getColumnIndex("Name")), cur.getString(cur.getColumnIndex("NameZht")),
					cur.getString(cur.getColumnIndex("NameEN")));
			mStations.put(station.getStationID(), station);
		}
		cur.close();
		// Lines are read in LineID order, which is the order getLines returns and the order
		// MetroMap searches them in.
		cur = db.query("Line", null, null, null, null, null, "LineID");
		while (cur.moveToNext()) {
			Line line = new Line();
			line.setId(cur.getString(cur.getColumnIndex("LineID")));
			line.setNameChs(cur.getString(cur.getColumnIndex("Name")));
			line.setNameCht(cur.getString(cur.getColumnIndex("NameZht")));
			line.setNameEn(cur.getString(cur.getColumnIndex("NameEN")));
			line.setColor(cur.getString(cur.getColumnIndex("Color")));
			mLines.add(line);
		}
		cur.close();
		for (Line line : mLines) {
			cur = db.query("LineStation", null, "LineID = ?", new String[] { line.getId() }, null, null,
					"OrderID");
			while (cur.moveToNext()) {
				LineStation ls = new LineStation();
				ls.setLineID(line.getId());
				ls.setStationID(cur.getString(cur.getColumnIndex("StationID")));
				ls.setLineStationRouteID(cur.getString(cur.getColumnIndex("RouteID")));
				ls.setOrderID(cur.getString(cur.getColumnIndex("OrderID")));
				// Links each station to the one appended just before it on the same line. Stations
				// A, B, C give A.next = B, B.prev = A, B.next = C and C.prev = B, with both ends
				// left null.
				if (!line.isEmpty()) {
					LineStation prev = line.get(line.size() - 1);
					prev.setNextStaID(ls.getStationID());
					ls.setPrevStaID(prev.getStationID());
				}
				ls.addLineBelongsTo(line);
				line.add(ls);
			}
			cur.close();
		}
		db.close();
	}

	/**
	 * Returns the live list rather than a copy, so the next loadCity empties what callers hold.
	 */
	public ArrayList<Line> getLines() {
		return mLines;
	}

	public Station getStationByID(String stationID) {
		return mStations.get(stationID);
	}

	/**
	 * The stations whose name in the current language contains the text.
	 */
	public ArrayList<Station> getAllStationNameContains(String text, Context context) {
		ArrayList<Station> result = new ArrayList<Station>();
		for (Station station : mStations.values()) {
			// contains is case-sensitive and "" matches every station. Results come in HashMap
			// order.
			if (station.getName(context).contains(text)) {
				result.add(station);
			}
		}
		return result;
	}
}
