/*
 * Carries one step of a planned trip: the station name and action text, the Line and LineStation
 * it concerns, and the fare, total, interchange and mintime strings. All values are stored exactly
 * as given, with no parsing or checks.
 */
package com.privadex.chinese.models;

/**
 * A route step with its station, line and ticket price information.
 */
public class Route {

	/**
	 * staName and action start as empty strings, while every other field, including line and
	 * LineStation, stays null until its setter runs.
	 */
	private String staName="";
	private String action = "";
	private Line line;
	/**
	 * Fare values are kept as text, so callers must parse them before doing any arithmetic.
	 */
	private String adultsjt;
	private String student;
	private String adult;
	private String conce;
	private String concesjt;
	private String total;
	private String interchange;
	private String mintime;	
	private LineStation LineStation;
	
	public String getStaName() {
		return staName;
	}
	public void setStaName(String staName) {
		this.staName = staName;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public Line getLine() {
		return line;
	}
	public void setLine(Line line) {
		this.line = line;
	}
	public String getAdultsjt() {
		return adultsjt;
	}
	public void setAdultsjt(String adultsjt) {
		this.adultsjt = adultsjt;
	}
	public String getStudent() {
		return student;
	}
	public void setStudent(String student) {
		this.student = student;
	}
	public String getAdult() {
		return adult;
	}
	public void setAdult(String adult) {
		this.adult = adult;
	}
	public String getConce() {
		return conce;
	}
	public void setConce(String conce) {
		this.conce = conce;
	}
	public String getConcesjt() {
		return concesjt;
	}
	public void setConcesjt(String concesjt) {
		this.concesjt = concesjt;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getInterchange() {
		return interchange;
	}
	public void setInterchange(String interchange) {
		this.interchange = interchange;
	}
	public String getMintime() {
		return mintime;
	}
	public void setMintime(String mintime) {
		this.mintime = mintime;
	}
	public LineStation getLineStation() {
		return LineStation;
	}
	public void setLineStation(LineStation lineSta) {
		LineStation = lineSta;
	}
	
}
