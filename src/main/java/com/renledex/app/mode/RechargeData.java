/*
 * Read-only record of one recharge entry, filled once from a JSON object and read through getters.
 */
package com.renledex.app.mode;

import org.json.JSONObject;

public class RechargeData {
	
	private String id;
	private String rechargeTime;
	private double amount;
	private String type;
	
	public String getId() {
		return id;
	}

	public String getRechargeTime() {
		return rechargeTime;
	}

	public double getAmount() {
		return amount;
	}

	public String getType() {
		return type;
	}

	/**
	 * Missing keys do not throw: the strings become empty and the amount becomes NaN, as optString
	 * and optDouble return.
	 */
	public RechargeData(JSONObject obj) {
		this.id = obj.optString("id");
		this.rechargeTime = obj.optString("rechargeTime");
		this.amount = obj.optDouble("amount");
		this.type = obj.optString("type");
	}

}
