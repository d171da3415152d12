package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost SDK's CBError (ad service, not rebuilt): only the impression error the stand-in reports.
 */
public class CBError {

    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
