/*
 * Holds one station read from JSON with the opt methods, so absent keys give empty strings, 0
 * counts or false. Only the two counts can be changed after construction.
 */
package com.renledex.app.mode;

import org.json.JSONObject;

public class StationMode {

	private String id;
	private String name;
	/**
	 * The coordinates stay text as received and must be parsed before use on a map; an absent key
	 * gives an empty string, which does not parse as a number.
	 */
	private String latitude;
	private String longitude;
	private int enHireNum;
	private int disHireNum;
	private boolean selected;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public int getEnHireNum() {
		return enHireNum;
	}

	public void setEnHireNum(int enHireNum) {
		this.enHireNum = enHireNum;
	}

	public int getDisHireNum() {
		return disHireNum;
	}

	public void setDisHireNum(int disHireNum) {
		this.disHireNum = disHireNum;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * enHireNum is the bikes docked, disHireNum the free docks; selected marks the nearest station.
	 */
	public StationMode(JSONObject obj) {
		this.id = obj.optString("id");
		this.name = obj.optString("name");
		this.latitude = obj.optString("latitude");
		this.longitude = obj.optString("longitude");
		this.enHireNum = obj.optInt("enHireNum");
		this.disHireNum = obj.optInt("disHireNum");
		this.selected = obj.optBoolean("selected");
	}

}
