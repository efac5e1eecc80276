/*
 * Holds one station's place on one line: station, line and route ids, a direction flag, neighbor
 * station ids, the door value, order, and the fTime and lTime strings, all stored and returned as
 * plain values. It also keeps the Lines the station sits on, so a station shared by several lines
 * can lead back to each of them.
 */
package com.privadex.chinese.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class represents a LineStation.
 *
 */
public class LineStation implements Serializable {
	
	private static final long serialVersionUID = 8086530645062671997L;
	private String stationID;
	private String lineID;
	private String lineStationRouteID;
	private boolean direction;
	private String prevStaID;
	private String NextStaID;
	private String doorOpen;
	private String orderID;
	private String fTime;
	private String lTime;
	/**
	 * Stays null until the first addLineBelongsTo call, so getLinesBelongsTo returns null for a
	 * station that was never added to a line.
	 */
	private ArrayList<Line> linesBelongsTo;

	public String getStationID() {
		return stationID;
	}

	public void setStationID(String stationID) {
		this.stationID = stationID;
	}
	
	public String getLineID() {
		return lineID;
	}

	public void setLineID(String lineID) {
		this.lineID = lineID;
	}

	public String getLineStationRouteID() {
		return lineStationRouteID;
	}

	public void setLineStationRouteID(String lineStaRouteID) {
		lineStationRouteID = lineStaRouteID;
	}
	
	public boolean getDirection() {
		return direction;
	}
	
	public void setDirection(boolean direction) {
		this.direction = direction;
	}
	
	public String getPrevStaID() {
		return prevStaID;
	}

	public void setPrevStaID(String prevStaID) {
		this.prevStaID = prevStaID;
	}

	public String getNextStaID() {
		return NextStaID;
	}

	public void setNextStaID(String nextStaID) {
		NextStaID = nextStaID;
	}

	public String getDoorOpen() {
		return doorOpen;
	}

	public void setDoorOpen(String doorOpen) {
		this.doorOpen = doorOpen;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getfTime() {
		return fTime;
	}

	public void setfTime(String fTime) {
		this.fTime = fTime;
	}

	public String getlTime() {
		return lTime;
	}

	public void setlTime(String lTime) {
		this.lTime = lTime;
	}

	/**
	 * Adds a line the LineStation belongs to, if not already present.
	 */
	public void addLineBelongsTo(Line line) {
		if (linesBelongsTo == null) {
			linesBelongsTo = new ArrayList<Line>();
		}
		// The duplicate check uses the list equality that Line inherits, which compares stations
		// element by element instead of ids, so two lines that hold no stations yet count as the
		// same and the second one is not added.
		if (!linesBelongsTo.contains(line)) {
			linesBelongsTo.add(line);
		}
	}

	/**
	 * Get lines this LineStation is on.
	 */
	public ArrayList<Line> getLinesBelongsTo() {
		return linesBelongsTo;
	}

}
