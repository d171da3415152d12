/*
 * Same four text fields and keys as GlobalConfigBean, read with optString, so a missing key yields
 * "" and a numeric value yields its text.
 */
package com.valretix.aggregationad.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeGlobalConfigBean extends Serialization {

    public String appkey;
    public String supportNetworkType;
    public  String lifeCycle;
    public  String timeStamp;

    @Override
    public void decode(JSONObject jsonObject) {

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
            jsonObject.put("appkey",appkey);
            jsonObject.put("supportNetworkType",supportNetworkType);
            jsonObject.put("lifeCycle",lifeCycle);
            jsonObject.put("timeStamp",timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }



        return jsonObject;
    }
}
