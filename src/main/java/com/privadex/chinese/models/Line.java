/*
 * Models a metro line as an ordered list of its LineStation entries, together with the line's own
 * data: names in three languages, map color, icon, end station ids, station count, visibility,
 * type, order and whether it loops. Station lookups scan the list in order and return the first
 * match or null. getName picks one of the three names from the device locale. Nothing here keeps
 * numSta, oriStaID or desStaID in step with the stations the list actually holds.
 */
package com.privadex.chinese.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Represents a metro line.
 *
 */
public class Line extends ArrayList<LineStation> {

	private static final long serialVersionUID = -655466406353541558L;
	private String id;
	private String nameChs;
	private String nameCht;
	private String nameEn;
	private String color;
	private Bitmap bitmap;
	private String nameIcon;
	private String oriStaID; //starting station id
	private String desStaID; //destinate station id
	private int numSta;
	private boolean isHide;
	private String lineType;
	private String orderID;
	private boolean isCircle;
	
	/**
	 * Get the metro line Id
	 */
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Get Chinese name
	 */
	public String getNameChs() {
		return nameChs;
	}
	
	public void setNameChs(String nameChs) {
		this.nameChs = nameChs;
	}
	
	/**
	 * Get Traditional Chinese name
	 */
	public String getNameCht() {
		return nameCht;
	}
	
	public void setNameCht(String nameCht) {
		this.nameCht = nameCht;
	}
	
	/**
	 * Get English name
	 */
	public String getNameEn() {
		return nameEn;
	}
	
	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}
	
	public String getName(Context context) {
		String name = "";
		// Locale.equals needs language, country and variant all to match, so only exactly zh_TW
		// picks nameCht and only bare en picks nameEn; en_US or zh_HK, for example, fall through
		// to nameChs.
		Locale locale = context.getResources().getConfiguration().locale;
        if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
        	name = this.getNameCht();
        } else if (locale.equals(Locale.ENGLISH)) {
        	name = this.getNameEn();
        } else {
        	name = this.getNameChs();
        }
        
        return name;
	}
	
	/**
	 * get the map color
	 */
	public String getColor() {
		return color;
	}
	
	public void setColor(String color) {
		this.color = color;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getNameIcon() {
		return nameIcon;
	}

	public void setNameIcon(String nameIcon) {
		this.nameIcon = nameIcon;
	}

	public String getOriStaID() {
		return oriStaID;
	}

	public void setOriStaID(String oriStaID) {
		this.oriStaID = oriStaID;
	}

	public String getDesStaID() {
		return desStaID;
	}

	public void setDesStaID(String desStaID) {
		this.desStaID = desStaID;
	}

	public int getNumSta() {
		return numSta;
	}

	public void setNumSta(int numSta) {
		this.numSta = numSta;
	}

	public boolean getHide() {
		return isHide;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	public String getLineType() {
		return lineType;
	}

	public void setLineType(String lineType) {
		this.lineType = lineType;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public boolean getCircle() {
		return isCircle;
	}

	public void setCircle(boolean isCircle) {
		this.isCircle = isCircle;
	}
	
	/**
	 * Get LineStation by station id
	 */
	public LineStation getLineStationByID(String staID) {
		// Scans in order and the first match wins; returns null when no element has this station
		// id. Every element's station id must be non-null, because equals is called on it.
		LineStation lineStation = null;
		
		for(int i = 0; i < this.size(); i++) {
			LineStation temp = this.get(i);
			if(temp.getStationID().equals(staID)) {
				lineStation = this.get(i);
				break;
			}
		}
		return lineStation;
	}
	
	/**
	 * Works like getLineStationByID but keyed on the route id, returning the first match or null.
	 */
	public LineStation getLineStationsByRouteID(String lineStaRouteID) {
		LineStation lineStation = null;
		
		for(int i = 0; i < this.size(); i++) {
			LineStation temp = this.get(i);
			if(temp.getLineStationRouteID().equals(lineStaRouteID)) {
				lineStation = this.get(i);
				break;
			}
		}
		
		return lineStation;
	}
	
	/**
	 * Compares with LineStation.equals, which LineStation does not override, so membership means
	 * the very same object rather than a station with an equal id; an empty line always gives
	 * false.
	 */
	@Override
	public boolean contains(Object lsObj) {
		boolean isContains = false;
		
		for(int i = 0; i < this.size(); i++) {
			LineStation ls = this.get(i);
			if(ls.equals(lsObj)) {
				isContains = true;
				break;
			} else {
				isContains = false;
			}
		}
		
		return isContains;
	}
	
}
