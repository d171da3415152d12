/** Stand-in for the Mobvista SDK's MobVistaSDK (ad service, not rebuilt): only the members this project calls. */
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {

    private Map<String, String> mConfig;

    public Map<String, String> getMVConfigurationMap(String appSecret, String appKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appSecret", appSecret);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
        mConfig = config;
    }
}
