/*
 * Records how many impressions one block has had and the local-midnight timestamp of the day that
 * count belongs to. It is stored as JSON under "blockId", "impression" and "zero_point", and
 * ShowLimitHelper reads, resets and saves it.
 */
package com.valretix.aggregationad.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowLimit extends Serialization {
	public static final String KEY_BLOCKID = "blockId";
	public static final String KEY_IMPRESSION = "impression";
	private static final String KEY_ZERO_POINT = "zero_point";
	private String blockId;
	private int impression;
	/**
	 * Epoch milliseconds of local midnight, as built by ShowLimitHelper.getCurrentDayZeroPoint, or
	 * 0 when never set.
	 */
	private long dayZeroPoint;
	
	public ShowLimit() {
		super();
	}
	/**
	 * Fills the fields at once through decode, so a missing key gives "" or 0 instead of an error.
	 */
	public ShowLimit(JSONObject pJSONObject) {
		super();
		decode(pJSONObject);
	}
	public String getBlockId() {
		return blockId;
	}
	public void setBlockId(String pBlockId) {
		this.blockId = pBlockId;
	}
	public int getImpression() {
		return impression;
	}
	public void setImpression(int pImpression) {
		this.impression = pImpression;
	}
	public long getDayZeroPoint() {
		return dayZeroPoint;
	}
	public void setDayZeroPoint(long pDayZeroPoint) {
		this.dayZeroPoint = pDayZeroPoint;
	}

	@Override
	public void decode(JSONObject pJSONObject) {
		this.blockId = pJSONObject.optString(KEY_BLOCKID);
		this.impression = pJSONObject.optInt(KEY_IMPRESSION);
		this.dayZeroPoint = pJSONObject.optLong(KEY_ZERO_POINT);
	}
	@Override
	public JSONObject encode(Object object) {
		// Created before the try, so the result is never null even if a put throws.
		JSONObject jsonObject = new JSONObject();	
		try {
			jsonObject.put(KEY_BLOCKID, this.blockId);
			jsonObject.put(KEY_IMPRESSION, this.impression);
			jsonObject.put(KEY_ZERO_POINT, this.dayZeroPoint);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	@Override
	public String toString() {
		return "ShowLimit{" +
				"blockId='" + blockId + '\'' +
				", impression=" + impression +
				", dayZeroPoint=" + dayZeroPoint +
				'}';
	}
}
