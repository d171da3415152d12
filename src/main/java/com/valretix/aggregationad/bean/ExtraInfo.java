/*
 * Loading options for ads: whether a minimum network speed is enforced and what it is, and whether
 * loading is delayed and by how long. The two flags travel in JSON as the integers 1 and 0.
 */
package com.valretix.aggregationad.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraInfo extends Serialization {

    /**
     * These keys are snake case, unlike the camel-case keys of the other beans.
     */
    private static final String KEY_LIMIT_MINIMUM_SPEED = "limit_minimum_speed";
    private static final String KEY_MINIMUM_SPEED = "minimum_speed";
    private static final String KEY_LAZY_LOADING = "lazy_loading";
    private static final String KEY_LAZY_LOADING_TIME = "lazy_loading_time";
    /**
     * 是否限制网络最低速度
     */
    private boolean isLimitMiniSpeed;
    /**
     * 网络最低速度
     */
    private int miniSpeed;
    /**
     * 是否启用延迟加载
     */
    private boolean isLazyLoading;

    /**
     * 延迟加载时间
     */
    private int lazyLoadingTime;

    public boolean isLimitMiniSpeed() {
        return isLimitMiniSpeed;
    }

    public void setLimitMiniSpeed(boolean pLimitMiniSpeed) {
        isLimitMiniSpeed = pLimitMiniSpeed;
    }

    public int getMiniSpeed() {
        return miniSpeed;
    }

    public void setMiniSpeed(int pMiniSpeed) {
        miniSpeed = pMiniSpeed;
    }

    public boolean isLazyLoading() {
        return isLazyLoading;
    }

    public void setLazyLoading(boolean pLazyLoading) {
        isLazyLoading = pLazyLoading;
    }

    public int getLazyLoadingTime() {
        return lazyLoadingTime;
    }

    public void setLazyLoadingTime(int pLazyLoadingTime) {
        lazyLoadingTime = pLazyLoadingTime;
    }

    @Override
    public void decode(JSONObject pJSONObject) {
        // A null or empty object leaves all four fields as they were.
        if(null != pJSONObject && pJSONObject.length() > 0) {
            // Only the value 1 turns a flag on. A value of 0 or 2, or a missing key, gives false,
            // and a missing number gives 0.
            isLimitMiniSpeed = pJSONObject.optInt(KEY_LIMIT_MINIMUM_SPEED) == 1;
            miniSpeed = pJSONObject.optInt(KEY_MINIMUM_SPEED);
            isLazyLoading = pJSONObject.optInt(KEY_LAZY_LOADING) == 1;
            lazyLoadingTime = pJSONObject.optInt(KEY_LAZY_LOADING_TIME);
        }
    }

    @Override
    public JSONObject encode(Object pObject) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Flags are written as 1 or 0 so that decode reads them back unchanged.
            jsonObject.put(KEY_LIMIT_MINIMUM_SPEED, isLimitMiniSpeed ? 1 : 0);
            jsonObject.put(KEY_MINIMUM_SPEED, miniSpeed);
            jsonObject.put(KEY_LAZY_LOADING, isLazyLoading ? 1 : 0);
            jsonObject.put(KEY_LAZY_LOADING_TIME, lazyLoadingTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Prints the booleans themselves rather than their 1 and 0 JSON form.
     */
    @Override
    public String toString() {
        return "ExtraInfo{" +
                "isLimitMiniSpeed=" + isLimitMiniSpeed +
                ", miniSpeed=" + miniSpeed +
                ", isLazyLoading=" + isLazyLoading +
                ", lazyLoadingTime=" + lazyLoadingTime +
                '}';
    }
}
