/*
 * Holds one trip record read from a JSON object with the opt methods. Missing keys become empty
 * strings, a 0 status or a 0 fee instead of exceptions. No setters exist, so the values are fixed
 * after construction.
 */
package com.renledex.app.mode;

import org.json.JSONObject;

public class HistoryTripInfo {

	private String id;
	private int status;
	private String startStation;
	private String endStation;
	private String startTime;
	private double totalFee;

	public String getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public String getStartStation() {
		return startStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public String getStartTime() {
		return startTime;
	}

	public double getTotalFee() {
		return totalFee;
	}

	public HistoryTripInfo(JSONObject obj) {
		this.id = obj.optString("id");
		this.status = obj.optInt("status");
		this.startStation = obj.optString("startStation");
		this.endStation = obj.optString("endStation");
		this.startTime = obj.optString("startTime");
		// The fee comes from the key total_fee, unlike the camel-case keys of the other fields.
		this.totalFee = obj.optDouble("total_fee", 0);
	}

}
