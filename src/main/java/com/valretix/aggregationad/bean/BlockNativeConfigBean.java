/*
 * Native-ad block configuration with the same id, name, rate and show limit fields as
 * BlockConfigBean, all held as strings, and a single configs list of ThirdPartyNativeBean entries.
 */
package com.valretix.aggregationad.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockNativeConfigBean extends Serialization {

	public String blockId;       		  //	广告代码位id
	public String blockIdName;		//	广告代码位模板名称
	public String rate;  //	代码位模板的显示比例
	public String showLimit;

	/**
	 * 广告平台信息
	 */
	public ArrayList<ThirdPartyNativeBean> configs;

	@Override
	public void decode(JSONObject jsonObject) {
		blockIdName = jsonObject.optString("blockIdName");
		blockId = jsonObject.optString("blockId");
		rate = jsonObject.optString("rate");
		showLimit = jsonObject.optString("showLimit");

		JSONArray jsonArray = jsonObject.optJSONArray("configs");
		if(jsonArray != null && jsonArray.length() > 0){
			configs = new ArrayList<ThirdPartyNativeBean>();
			int tSize = jsonArray.length();
			for (int i = 0; i < tSize; i++) {
				ThirdPartyNativeBean platformInfo = new ThirdPartyNativeBean();
				platformInfo.decode( jsonArray.optJSONObject(i));

				configs.add(platformInfo);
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
				for (ThirdPartyNativeBean config : configs) {
					jsonArray.put(config.encode(null));
				}
				json.put("configs", jsonArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
