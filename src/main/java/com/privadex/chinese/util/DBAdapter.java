/*
 * Opens the city list database <data>/cmi/<name>.rgd read-write, and reads or updates its City
 * table. open must be called first, after Constants.getDataPath has set the data folder, and close
 * ends the session.
 */
package com.privadex.chinese.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The bundled city database, <data>/cmi/<name>.rgd (schema: src/main/sql/city.sql).
 */
public class DBAdapter {

	private SQLiteDatabase db;

	public DBAdapter(Context context) {
	}

	public void open(String name) {
		db = SQLiteDatabase.openDatabase(Constants.getSd_data_path() + "/cmi/" + name + ".rgd", null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public Cursor queryCity() {
		// Returns all columns of every city, ordered by CityID; the caller must close the cursor.
		return db.query("City", null, null, null, null, null, "CityID");
	}

	public void upDateCityFareInfo(int cityID, float rateConce, float rateCard, float rateStudent,
			float rateCardConce) {
		ContentValues values = new ContentValues();
		values.put("RateConce", rateConce);
		values.put("RateCard", rateCard);
		values.put("RateStudent", rateStudent);
		values.put("RateCardConce", rateCardConce);
		// Updates only the row whose CityID matches, so an unknown id changes nothing.
		db.update("City", values, "CityID = ?", new String[] { String.valueOf(cityID) });
	}

	public void upDateCityVerInfo(int cityID, float version) {
		ContentValues values = new ContentValues();
		// The version is stored as a float in the AndroidVersion column.
		values.put("AndroidVersion", version);
		db.update("City", values, "CityID = ?", new String[] { String.valueOf(cityID) });
	}

	public void close() {
		db.close();
	}
}
