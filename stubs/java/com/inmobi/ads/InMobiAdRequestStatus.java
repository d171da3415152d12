package com.inmobi.ads;

/** Stand-in for the InMobi SDK's InMobiAdRequestStatus (ad service, not rebuilt): only the members this project calls. */
public class InMobiAdRequestStatus {

    private final String mStatusCode;
    private final String mMessage;

    InMobiAdRequestStatus(String statusCode, String message) {
        mStatusCode = statusCode;
        mMessage = message;
    }

    public String getStatusCode() {
        return mStatusCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
