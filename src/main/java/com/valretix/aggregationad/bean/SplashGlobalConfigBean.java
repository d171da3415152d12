/*
 * Text-only config record with the four keys of GlobalConfigBean plus "isShowView" and
 * "viewDelay". All values are read with optString and written back under the same names.
 */
package com.valretix.aggregationad.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashGlobalConfigBean extends Serialization
{

    public String appkey;
    public String supportNetworkType;

    /**
     * Kept as raw text, so a JSON true arrives as "true" and a delay of 500 arrives as "500". Any
     * parsing is left to whoever reads them.
     */
    public String isShowView;
    public String viewDelay;

    public String lifeCycle;
    public String timeStamp;

    @Override
    public void decode(JSONObject jsonObject) {
        appkey = jsonObject.optString("appkey");
        supportNetworkType = jsonObject.optString("supportNetworkType");
        isShowView = jsonObject.optString("isShowView");
        viewDelay = jsonObject.optString("viewDelay");
        lifeCycle = jsonObject.optString("lifeCycle");
        timeStamp = jsonObject.optString("timeStamp");
    }

    @Override
    public JSONObject encode(Object object) {
        // Null fields are dropped from the output, so a round trip turns them into "".
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("appkey", appkey);
            jsonObject.put("supportNetworkType", supportNetworkType);

            jsonObject.put("isShowView", isShowView);
            jsonObject.put("viewDelay", viewDelay);

            jsonObject.put("lifeCycle", lifeCycle);
            jsonObject.put("timeStamp", timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
