/*
 * Holds an app-wide configuration record with an app key, a network-type flag, a life-cycle value
 * and a time stamp, and converts it to and from a JSONObject under fixed keys. decode and encode
 * are the only link to JSON; the getters and setters read and write the same public fields.
 */
package com.valretix.aggregationad.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig extends Serialization
{
	/**
	 * Compared against supportNetworkType. A record that lacks that key decodes to 0, which equals
	 * this value.
	 */
	public static final int NETWORKTYPE_ONLY_WIFI = 0;
	public static final int NETWORKTYPE_ALL = 1;
	private static final String KEY_APPKEY = "appkey";
	private static final String KEY_SUPPORT_NETWORK_TYPE = "supportNetworkType";
	private static final String KEY_LIFE_CYCLE = "lifeCycle";
	private static final String KEY_TIME_STAMP = "timeStamp";
	public String appkey;
	public int supportNetworkType;
	public long lifeCycle;
	public long timeStamp;

	public String getAppkey() {
		return appkey;
	}
	public void setAppkey(String pAppkey) {
		this.appkey = pAppkey;
	}
	public int getSupportNetworkType() {
		return supportNetworkType;
	}
	public void setSupportNetworkType(int pSupportNetworkType) {
		this.supportNetworkType = pSupportNetworkType;
	}
	public long getLifeCycle() {
		return lifeCycle;
	}
	public void setLifeCycle(long pLifeCycle) {
		this.lifeCycle = pLifeCycle;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long pTimeStamp) {
		this.timeStamp = pTimeStamp;
	}
	@Override
	public void decode(JSONObject pJSONObject) {
		// Missing keys leave defaults instead of failing: "" for the app key and 0 for the three
		// numbers.
		this.appkey = pJSONObject.optString(KEY_APPKEY);
		this.supportNetworkType = pJSONObject.optInt(KEY_SUPPORT_NETWORK_TYPE);
		this.lifeCycle = pJSONObject.optLong(KEY_LIFE_CYCLE);
		this.timeStamp = pJSONObject.optLong(KEY_TIME_STAMP);
	}
	@Override
	public JSONObject encode(Object object) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put(KEY_APPKEY, this.appkey);
			jsonObject.put(KEY_SUPPORT_NETWORK_TYPE, this.supportNetworkType);
			jsonObject.put(KEY_LIFE_CYCLE, this.lifeCycle);
			jsonObject.put(KEY_TIME_STAMP, this.timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	@Override
	public String toString() {
		return "GlobalConfig{" +
				"appkey='" + appkey + '\'' +
				", supportNetworkType=" + supportNetworkType +
				", lifeCycle=" + lifeCycle +
				", timeStamp='" + timeStamp + '\'' +
				'}';
	}
}
