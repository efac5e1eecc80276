/*
 * Static helpers and process-wide values. getDataPath records the app's files folder in
 * sd_data_path, and StationManager and DBAdapter read that value when opening databases, so it
 * must run before them. The other helpers stand alone: recursive delete, zip extraction next to
 * the zip, reverse geocoding to a city name, a connectivity check, and a version check against a
 * JSON endpoint.
 */
package com.privadex.chinese.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Paths, device values and file, location and network helpers shared by the app.
 */
public class Constants {

	public static String sd_data_path;
	private static String cacheDir_path;
	private static String phoneIMEI;

	public static final String APP_VERSION = "6.28";
	private static final String VERSION_URL = "http://api.transit-app.example/android/v3/version/";

	/**
	 * Sets the data folder to the app's own files folder and returns it.
	 */
	public static String getDataPath(Context context) {
		// Overwrites sd_data_path on every call with the current files folder.
		sd_data_path = context.getFilesDir().getAbsolutePath();
		return sd_data_path;
	}

	public static String getSd_data_path() {
		return sd_data_path;
	}

	public static String getCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	public static void setCacheDir_path(String path) {
		cacheDir_path = path;
	}

	public static String getCacheDir_path() {
		return cacheDir_path;
	}

	public static void setPhoneIMEI(String imei) {
		phoneIMEI = imei;
	}

	public static String getPhoneIMEI() {
		return phoneIMEI;
	}

	/**
	 * Deletes a file or a folder with all it holds.
	 */
	public static void deleteDir(File dir) {
		// listFiles gives null for a plain file, so a file is deleted directly, while a folder is
		// deleted only after its contents.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}

	/**
	 * Unpacks the zip into the folder it sits in, then deletes it if asked; returns the number
	 * of entries, or 0 on failure.
	 */
	public static int extractZipFile(String zipPath, int cityID, boolean isDeleteZip) {
		int count = 0;
		File parent = new File(zipPath).getParentFile();
		try {
			ZipFile zip = new ZipFile(zipPath);
			try {
				// Entries are written relative to the zip's own folder, so "1_b/map.htm" in
				// <data>/1/1.zip lands in <data>/1/1_b/map.htm.
				for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
					File out = new File(parent, entry.getName());
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					out.getParentFile().mkdirs();
					try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
						byte[] buf = new byte[4096];
						int len;
						while ((len = in.read(buf)) > 0) {
							os.write(buf, 0, len);
						}
					}
					// Only file entries are counted, because directory entries leave through
					// continue. A zip holding one folder with two files returns 2.
					count++;
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			// Any read or write failure returns 0 before the delete step, so the zip is kept;
			// files already written stay on disk.
			return 0;
		}
		if (isDeleteZip) {
			new File(zipPath).delete();
		}
		return count;
	}

	/**
	 * The English name of the city at {latitude, longitude}, or "err".
	 */
	public static String getAddress(Context context, double[] latLon) {
		try {
			// Asks for one result with English place names. A null or empty list, a missing
			// locality, an IOException, or out-of-range coordinates all end in "err".
			List<Address> list = new Geocoder(context, Locale.ENGLISH).getFromLocation(latLon[0], latLon[1], 1);
			if (list != null && !list.isEmpty() && list.get(0).getLocality() != null) {
				return list.get(0).getLocality();
			}
		} catch (IOException e) {
		} catch (IllegalArgumentException e) {
		}
		return "err";
	}

	/**
	 * Whether a network is connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network at all.
		return info != null && info.isConnected();
	}

	/**
	 * "" when this version is the newest, the download URL when a newer one exists, and
	 * "networkerr" when the server can't be reached.
	 */
	public static String getLatestVersionUrl() {
		try {
			URLConnection conn = new URL(VERSION_URL).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// The "\A" delimiter makes the whole body one token. An empty body yields "", which
			// JSONObject rejects, so the result is "networkerr".
			Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			JSONObject json = new JSONObject(scanner.hasNext() ? scanner.next() : "");
			scanner.close();
			// Versions compare as floats, so "6.3" counts as above "6.25". A missing key or a bad
			// number throws into the catch as well.
			if (Float.parseFloat(json.getString("ver")) > Float.parseFloat(APP_VERSION)) {
				return json.getString("url");
			}
			return "";
		} catch (Exception e) {
			return "networkerr";
		}
	}
}
