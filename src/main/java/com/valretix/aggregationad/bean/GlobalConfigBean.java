/*
 * Carries the same four config keys as GlobalConfig but keeps every value as text, so the JSON may
 * hold numbers or strings and nothing is parsed or range-checked here.
 */
package com.valretix.aggregationad.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfigBean extends Serialization {

    public String appkey;
    public String supportNetworkType;
    public String lifeCycle;
    public String timeStamp;

    @Override
    public void decode(JSONObject jsonObject) {
        // optString turns a number into its text, so 3600 becomes "3600", and a missing key gives
        // "".
        appkey = jsonObject.optString("appkey");
        supportNetworkType = jsonObject.optString("supportNetworkType");
        lifeCycle = jsonObject.optString("lifeCycle");
        timeStamp = jsonObject.optString("timeStamp");
    }

    @Override
    public JSONObject encode(Object object) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("appkey", appkey);
            jsonObject.put("supportNetworkType", supportNetworkType);
            jsonObject.put("lifeCycle", lifeCycle);
            jsonObject.put("timeStamp", timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
