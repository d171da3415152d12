/** Stand-in for the Facebook Audience Network SDK's AdError (ad service, not rebuilt): only the members this project calls. */
package com.facebook.ads;

public class AdError {
    private final String mErrorMessage;

    AdError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
