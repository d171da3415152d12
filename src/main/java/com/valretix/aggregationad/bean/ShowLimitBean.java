/*
 * A text-only per-block impression record that dates its count with separate year, month and day
 * strings rather than a timestamp, converted to and from JSON under matching keys.
 */
package com.valretix.aggregationad.bean;

import android.text.format.Time;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowLimitBean extends Serialization
{

	public String blockId;
	public String impression;
	public String year;
	public String month;
	public String day;

	@Override
	public void decode(JSONObject jsonObject) {
		blockId = jsonObject.optString("blockId");
		impression = jsonObject.optString("impression");
		year = jsonObject.optString("year");
		month = jsonObject.optString("month");
		day = jsonObject.optString("day");
	}

	@Override
	public JSONObject encode(Object object) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("blockId",blockId);
			jsonObject.put("impression",impression);
			jsonObject.put("year",year);
			jsonObject.put("month",month);
			jsonObject.put("day",day);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Resets the record for the day held in the given Time: impression becomes "0" and the date is
	 * copied as text.
	 */
	public void init(String blockId, Time time){
		this.blockId = blockId;
		this.impression = "0";
		this.year = String.valueOf(time.year);
		// Time.month counts from 0, so March (2) is stored as "3". monthDay already starts at 1.
		this.month = String.valueOf(time.month + 1);
		this.day = String.valueOf(time.monthDay);
	}
}
