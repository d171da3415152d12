package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's placement video listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface TJPlacementVideoListener {

    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String errorMessage);

    void onVideoComplete(TJPlacement placement);
}
