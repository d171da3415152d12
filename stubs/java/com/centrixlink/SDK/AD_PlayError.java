package com.centrixlink.SDK;

/**
 * Stand-in for the CentrixLink SDK's play error (ad service, not rebuilt): only the members this project calls.
 */
public class AD_PlayError {

    private final int mErrorCode;
    private final String mDesc;

    AD_PlayError(int errorCode, String desc) {
        mErrorCode = errorCode;
        mDesc = desc;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getDesc() {
        return mDesc;
    }
}
