package com.renledex.app.mode;

import org.json.JSONObject;

/**
 * The "meta" object of every server reply: its code and message.
 */
public class MetaMode {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public MetaMode(JSONObject obj) {
		// A missing code becomes 0, so it never matches 200.
		this.code = obj.optInt("code");
		this.message = obj.optString("message");
	}

}
