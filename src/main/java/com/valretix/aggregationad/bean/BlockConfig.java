/*
 * Configuration of one ad block: its id, name, display rate, show limit and two lists of platform
 * entries. decode and encode convert the whole block to and from JSON and hand each list element
 * to the entry type's own decode and encode. decodeConfigs and encodeConfigs move only the configs
 * list, as a JSON array string.
 */
package com.valretix.aggregationad.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockConfig extends Serialization {

	public String blockId;			//	广告代码位id
	public String blockIdName;		//	广告代码位模板名称
	public double rate;  //	代码位模板的显示比例
	public int showLimit;

	/**
	 * 广告平台信息
	 */
	public List<ThirdPartyVideoPlatformInfo> configs;
	/**
	 * Each list stays null, or keeps its earlier contents, when its JSON array is absent or empty.
	 */
	public ArrayList<ThirdPartyPrioritInfoBean> prioritConfig;

	public static final String KEY_BLOCK_ID = "blockId";
	public static final String KEY_BLOCK_ID_NAME = "blockIdName";
	public static final String KEY_RATE = "rate";
	public static final String KEY_SHOW_LIMIT = "showLimit";
	public static final String KEY_CONFIGS = "configs";
	public static final String KEY_PRIORIT_CONFIG = "prioritConfig";

	@Override
	public void decode(JSONObject pJSONObject) {
		blockId = pJSONObject.optString(KEY_BLOCK_ID);
		blockIdName = pJSONObject.optString(KEY_BLOCK_ID_NAME);
		rate = pJSONObject.optDouble(KEY_RATE);
		showLimit = pJSONObject.optInt(KEY_SHOW_LIMIT);

		JSONArray jsonArray = pJSONObject.optJSONArray(KEY_CONFIGS);
		if(jsonArray != null && jsonArray.length() > 0){
			configs = new ArrayList<ThirdPartyVideoPlatformInfo>();
			int size = jsonArray.length();
			for (int n = 0; n < size; n++) {
				ThirdPartyVideoPlatformInfo platformInfo = new ThirdPartyVideoPlatformInfo();
				platformInfo.decode( jsonArray.optJSONObject(n));
				configs.add(platformInfo);
			}
		}
		jsonArray = pJSONObject.optJSONArray(KEY_PRIORIT_CONFIG);
		if(jsonArray != null && jsonArray.length() > 0){
			prioritConfig = new ArrayList<ThirdPartyPrioritInfoBean>();
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				ThirdPartyPrioritInfoBean platformInfo = new ThirdPartyPrioritInfoBean();
				platformInfo.decode(jsonArray.optJSONObject(i));
				prioritConfig.add(platformInfo);
			}
		}
	}

	@Override
	public JSONObject encode(Object pObject) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(KEY_BLOCK_ID, blockId);
			json.put(KEY_BLOCK_ID_NAME, blockIdName);
			// A NaN rate (missing or not numeric in the source) is left out, so decode reads NaN
			// again.
			json.put(KEY_RATE, Double.isNaN(rate) ? null : rate);
			json.put(KEY_SHOW_LIMIT, showLimit);

			// An empty list is left out just like a null one, so decoding the result on a new
			// instance leaves configs null.
			if(null != configs && configs.size() > 0){
				JSONArray jsonArray = new JSONArray();
				for (ThirdPartyVideoPlatformInfo config : configs) {
					jsonArray.put(config.encode(null));
				}
				json.put(KEY_CONFIGS, jsonArray);
			}
			if (null != prioritConfig && prioritConfig.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for(ThirdPartyPrioritInfoBean config : prioritConfig){
					jsonArray.put(config.encode(null));
				}
				json.put(KEY_PRIORIT_CONFIG, jsonArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Rebuilds configs in place from a JSON array string. A null or empty string, an empty array
	 * or a string that fails to parse leaves configs untouched. Otherwise the existing list is
	 * cleared and refilled, so the list object itself is kept.
	 */
	public void decodeConfigs(String pConfigsJsonStr){
		if (!TextUtils.isEmpty(pConfigsJsonStr)) {
			try {
				JSONArray jsonArray = new JSONArray(pConfigsJsonStr);
				if (jsonArray.length() > 0) {
					if(null == configs){
						configs = new ArrayList<ThirdPartyVideoPlatformInfo>();
					}else{
						configs.clear();
					}
					int size = jsonArray.length();
					for (int n = 0; n < size; n++) {
						ThirdPartyVideoPlatformInfo platformInfo = new ThirdPartyVideoPlatformInfo();
						platformInfo.decode( jsonArray.optJSONObject(n));
						configs.add(platformInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null for a null or empty list, which decodeConfigs treats as a no-op; otherwise
	 * returns the array of encoded entries as a string.
	 */
	public String encodeConfigs(){
		String configsJsonStr = null;
		if (null != configs && configs.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (ThirdPartyVideoPlatformInfo config : configs) {
				jsonArray.put(config.encode(null));
			}
			configsJsonStr = jsonArray.toString();
		}
		return configsJsonStr;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("BlockConfig{")
				.append("blockIdName='").append(blockIdName).append('\'')
				.append(", blockId='").append(blockId).append('\'')
				.append(", rate='").append(rate).append('\'')
				.append(", showLimit='").append(showLimit).append('\'')
				.append(", configs=").append(configs).append('\'')
				.append(", configs=").append(prioritConfig)
				.append('}');

		return sb.toString();
	}
}
