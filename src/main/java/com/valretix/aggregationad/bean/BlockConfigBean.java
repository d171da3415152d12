/*
 * Has the same JSON shape as BlockConfig, but keeps rate and showLimit as strings and decodes
 * configs entries as ThirdPartyInfoBean. decode and encode are its only conversions, and each list
 * element is handled by the entry type's own methods.
 */
package com.valretix.aggregationad.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockConfigBean extends Serialization {

	public String blockId;       		  //	广告代码位id
	public String blockIdName;		//	广告代码位模板名称
	public String rate;  //	代码位模板的显示比例
	public String showLimit;

	/**
	 * 广告平台信息
	 */
	public ArrayList<ThirdPartyInfoBean> configs;
	/**
	 * Null when the JSON has no non-empty prioritConfig array.
	 */
	public ArrayList<ThirdPartyPrioritInfoBean> prioritConfig;

	@Override
	public void decode(JSONObject jsonObject) {
		blockIdName = jsonObject.optString("blockIdName");
		blockId = jsonObject.optString("blockId");
		rate = jsonObject.optString("rate");
		showLimit = jsonObject.optString("showLimit");

		JSONArray jsonArray = jsonObject.optJSONArray("configs");
		if(jsonArray != null && jsonArray.length() > 0){
			configs = new ArrayList<ThirdPartyInfoBean>();
			int tSize = jsonArray.length();
			for (int i = 0; i < tSize; i++) {
				ThirdPartyInfoBean platformInfo = new ThirdPartyInfoBean();
				platformInfo.decode( jsonArray.optJSONObject(i));
				configs.add(platformInfo);
			}
		}
		jsonArray = jsonObject.optJSONArray("prioritConfig");
		if(jsonArray != null && jsonArray.length() > 0){
			prioritConfig = new ArrayList<ThirdPartyPrioritInfoBean>();
			int tSize = jsonArray.length();
			for (int i = 0; i < tSize; i++) {
				ThirdPartyPrioritInfoBean platformInfo = new ThirdPartyPrioritInfoBean();
				platformInfo.decode(jsonArray.optJSONObject(i));
				prioritConfig.add(platformInfo);
			}
		}
	}

	@Override
	public JSONObject encode(Object obj) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("blockIdName", blockIdName);
			json.put("blockId", blockId);
			json.put("rate", rate);
			json.put("showLimit", showLimit);
			if(null != configs && configs.size() > 0){
				JSONArray jsonArray = new JSONArray();
				for (ThirdPartyInfoBean config : configs) {
					jsonArray.put(config.encode(null));
				}
				json.put("configs", jsonArray);
			}

			if (null != prioritConfig && prioritConfig.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for(ThirdPartyPrioritInfoBean config : prioritConfig){
					jsonArray.put(config.encode(null));
				}
				json.put("prioritConfig", jsonArray);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
