/*
 * Third-party source description ranked by an "index" value instead of a bid: name, credentials,
 * block ids, traffic control and an "extraInfo" array of strings, converted to and from JSON with
 * matching keys. Every scalar stays text, so nothing here compares "index" numerically.
 * basePlatform is left out of both decode and encode.
 */
package com.valretix.aggregationad.bean;

import com.valretix.aggregationad.platform.BasePlatform;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyPrioritInfoBean extends Serialization
{

    /**
     * 第三方平台的优先级
     */
    public String index;
    /**
     * 第三方平台的流量控制
     */
    public String showNumber;
    /**
     * 第三方平台名称
     */
    public String thirdPartyName;
    /**
     * 第三方平台的Appkey
     */
    public String thirdPartyAppkey;
    /**
     * 第三方平台的Appsecret
     */
    public String thirdPartyAppsecret;
    /**
     * 第三方平台的BlockId
     */
    public String thirdPartyBlockId;
    /**
     * 第三方平台的扩展信息
     */
    public ArrayList<String> extraInfos;
    /**
     * 我们自己的Blockid
     */
    public String ourBlockId;
    public BasePlatform basePlatform;

    @Override
    public void decode(JSONObject jsonObject) {
        thirdPartyName = jsonObject.optString("thirdPartyName");
        thirdPartyAppkey = jsonObject.optString("thirdPartyAppkey");
        thirdPartyAppsecret = jsonObject.optString("thirdPartyAppsecret");
        thirdPartyBlockId = jsonObject.optString("thirdPartyBlockId");
        index = jsonObject.optString("index");
        ourBlockId = jsonObject.optString("ourBlockId");

        // Only a non-empty array replaces the list. Otherwise extraInfos keeps its previous value,
        // which is null on a new object.
        JSONArray array = jsonObject.optJSONArray("extraInfo");
        if (array != null && array.length() > 0)
        {
            extraInfos = new ArrayList<String>();
            int length = array.length();
            for (int i = 0; i < length; i++)
            {
                // Items are read as text, so a numeric entry 7 is stored as "7".
                String data = array.optString(i);
                extraInfos.add(data);
            }
        }

        showNumber = jsonObject.optString("showNumber");
    }

    @Override
    public JSONObject encode(Object object) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Null strings are dropped by put, so a round trip returns them as "".
            jsonObject.put("thirdPartyName", thirdPartyName);
            jsonObject.put("thirdPartyAppkey", thirdPartyAppkey);
            jsonObject.put("thirdPartyAppsecret", thirdPartyAppsecret);
            jsonObject.put("thirdPartyBlockId", thirdPartyBlockId);
            jsonObject.put("index", index);
            jsonObject.put("ourBlockId", ourBlockId);
            // A null list writes no key at all. An empty one is written as [].
            if (extraInfos != null)
            {
                jsonObject.put("extraInfo", new JSONArray(extraInfos));
            }

            jsonObject.put("showNumber", showNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
