/** Stand-in for the GDT SDK's native ad object (ad service, not rebuilt): only the members this project calls; reports are logged. */
package com.qq.e.ads.nativ;

import android.util.Log;
import android.view.View;

public class NativeADData {
    private static final String TAG = "GDT_NativeADData";
    private final String mPosId;
    private final String mTitle;
    private final String mDesc;
    private final String mIconUrl;
    private final String mImgUrl;

    NativeADData(String posId, String title, String desc, String iconUrl, String imgUrl) {
        mPosId = posId;
        mTitle = title;
        mDesc = desc;
        mIconUrl = iconUrl;
        mImgUrl = imgUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    /**
     * This method and reportClick ignore the view and only log the position id.
     */
    public void reportExposure(View view) {
        Log.i(TAG, "exposure: " + mPosId);
    }

    public void reportClick(View view) {
        Log.i(TAG, "click: " + mPosId);
    }

    public void unbindView(View view) {
        Log.i(TAG, "unbind: " + mPosId);
    }
}
