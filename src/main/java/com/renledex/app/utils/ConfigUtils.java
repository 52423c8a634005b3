/*
 * Holds the contacts URL and version-update details in one process-wide instance. The nested
 * holder class creates that instance lazily on the first getInstance call. getDataFromJson fills
 * the fields that the getters read; before it runs, they return null and false.
 */
package com.renledex.app.utils;

import org.json.JSONObject;

public class ConfigUtils {

	public static ConfigUtils getInstance() {
		return  ConfigUtilsHolder.instance;
	}
	
	private static class ConfigUtilsHolder {

		private final static ConfigUtils instance = new ConfigUtils();
	}
	
	private ConfigUtils() {
		
	}
	
	private String contactsUrl;
	private String updateUrl;
	private String versionCode;
    private String desc;
	private boolean isForcibly;
	
	public String getContactsUrl() {
		
		return contactsUrl; 
	}
	
	public boolean isForcibly() {
		
		return isForcibly;
	}
	
	public String getVersionCode() {
		
		return versionCode;
	}
	
	public String getUpdateUrl() {
		
		return updateUrl;
	}
	
	public String getDesc() {
		
		return desc;
	}

	public void getDataFromJson(JSONObject data) {
		
		// Both basicInfo and version must be present, because optJSONObject returns null when they
		// are absent and the calls below would then throw NullPointerException.
		JSONObject baseObj = data.optJSONObject("basicInfo");
		JSONObject versionObj = data.optJSONObject("version");
		this.isForcibly = versionObj.optBoolean("isForcibly");
		this.contactsUrl = baseObj.optString("contacts_url");
		this.versionCode = versionObj.optString("version");
		this.updateUrl = versionObj.optString("update_url");
		this.desc = versionObj.optString("desc");
		
	}
}
