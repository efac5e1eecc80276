/*
 * Plain holder for one city's data. It keeps city, metro and card names in three languages, fare
 * rates, and local and server data versions. It also keeps three icon bitmaps, the two parts of
 * the download URL, and the download phase and progress. getCityName picks one of the three names
 * by the device locale; everything else changes only through setters, which check nothing.
 */
package com.privadex.chinese.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Locale;

/**
 * A city of the guide: its names, fares, versions, icons and download state.
 */
public class City {

	private int cityID;
	private String cityNameChs;
	private String cityNameZht;
	private String cityNameEn;
	private String metroNameChs;
	private String metroNameZht;
	private String metroNameEn;
	private String currency;
	private String cardNameChs;
	private String cardNameZht;
	private String cardNameEn;
	/**
	 * The four fare rates are only stored and returned here; this class does no arithmetic on
	 * them.
	 */
	private float rateCard;
	private float rateCardConce;
	private float rateStudent;
	private float rateConce;
	/**
	 * Both versions start at "0", so a city with nothing set reads as version "0" on either side.
	 */
	private String localVersion = "0";
	private String serverVersion = "0";
	private Bitmap cityBitmap;
	private Bitmap cityBitmapWhite;
	private Bitmap cityBitmapLine;
	/**
	 * getPathName joins url and fileName with no separator added, so url must end with one.
	 */
	private String url;
	private String fileName;
	// -2 cancelled, -1 idle, 0 queued, 1 downloading, 2 downloaded
	private int downloading = -1;
	private int downloadProgress;
	private boolean progressVisible;
	private int positioninList;

	public City() {
	}

	/**
	 * A row of the city list; with id -1 a label, shown as it is in every language.
	 */
	public City(int cityID, String cityName, int downloadProgress, String url, String fileName,
			String currency, int positioninList) {
		// The same name fills all three languages, so getCityName returns it whatever the locale.
		// Metro, card and fare fields stay unset.
		this.cityID = cityID;
		this.cityNameChs = cityName;
		this.cityNameZht = cityName;
		this.cityNameEn = cityName;
		this.downloadProgress = downloadProgress;
		this.url = url;
		this.fileName = fileName;
		this.currency = currency;
		this.positioninList = positioninList;
	}

	public String getCityName(Context context) {
		// Only exact matches count: zh_TW gives the traditional name and plain "en" the English
		// one. en_US, zh_CN and every other locale fall back to the simplified name.
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
			return cityNameZht;
		} else if (locale.equals(Locale.ENGLISH)) {
			return cityNameEn;
		}
		return cityNameChs;
	}

	/**
	 * The download URL of the city's data.
	 */
	public String getPathName() {
		// Example: url ".../data/" and fileName "1.zip" give ".../data/1.zip". A null part appears
		// as the text "null".
		return url + fileName;
	}

	@Override
	public String toString() {
		// Example: city 2 in phase 1 at 40 percent prints "2 <English name> 1 40%".
		return cityID + " " + cityNameEn + " " + downloading + " " + downloadProgress + "%";
	}

	public int getCityID() { return cityID; }
	public void setCityID(int cityID) { this.cityID = cityID; }
	public void setCityNameChs(String cityNameChs) { this.cityNameChs = cityNameChs; }
	public void setCityNameZht(String cityNameZht) { this.cityNameZht = cityNameZht; }
	public String getCityNameEn() { return cityNameEn; }
	public void setCityNameEn(String cityNameEn) { this.cityNameEn = cityNameEn; }
	public void setMetroNameChs(String metroNameChs) { this.metroNameChs = metroNameChs; }
	public void setMetroNameZht(String metroNameZht) { this.metroNameZht = metroNameZht; }
	public void setMetroNameEn(String metroNameEn) { this.metroNameEn = metroNameEn; }
	public void setCurrency(String currency) { this.currency = currency; }
	public void setCardNameChs(String cardNameChs) { this.cardNameChs = cardNameChs; }
	public void setCardNameZht(String cardNameZht) { this.cardNameZht = cardNameZht; }
	public void setCardNameEn(String cardNameEn) { this.cardNameEn = cardNameEn; }
	public float getRateCard() { return rateCard; }
	public void setRateCard(float rateCard) { this.rateCard = rateCard; }
	public float getRateCardConce() { return rateCardConce; }
	public void setRateCardConce(float rateCardConce) { this.rateCardConce = rateCardConce; }
	public float getRateStudent() { return rateStudent; }
	public void setRateStudent(float rateStudent) { this.rateStudent = rateStudent; }
	public float getRateConce() { return rateConce; }
	public void setRateConce(float rateConce) { this.rateConce = rateConce; }
	public String getLocalVersion() { return localVersion; }
	public void setLocalVersion(String localVersion) { this.localVersion = localVersion; }
	public String getServerVersion() { return serverVersion; }
	public void setServerVersion(String serverVersion) { this.serverVersion = serverVersion; }
	public Bitmap getCityBitmap() { return cityBitmap; }
	public void setCityBitmap(Bitmap cityBitmap) { this.cityBitmap = cityBitmap; }
	public Bitmap getCityBitmapWhite() { return cityBitmapWhite; }
	public void setCityBitmapWhite(Bitmap cityBitmapWhite) { this.cityBitmapWhite = cityBitmapWhite; }
	public Bitmap getCityBitmapLine() { return cityBitmapLine; }
	public void setCityBitmapLine(Bitmap cityBitmapLine) { this.cityBitmapLine = cityBitmapLine; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	/**
	 * Returns the phase held in downloading, one of the values listed at that field.
	 */
	public int getDownloadingPhase() { return downloading; }
	public void setDownloading(int downloading) { this.downloading = downloading; }
	public int getDownloadProgress() { return downloadProgress; }
	public void setDownloadProgress(int downloadProgress) { this.downloadProgress = downloadProgress; }
	public boolean isProgressVisible() { return progressVisible; }
	public void setProgressVisible(boolean progressVisible) { this.progressVisible = progressVisible; }
	public void setPositioninList(int positioninList) { this.positioninList = positioninList; }
}
