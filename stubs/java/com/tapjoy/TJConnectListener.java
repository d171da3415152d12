package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's connect listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface TJConnectListener {

    void onConnectSuccess();

    void onConnectFailure();
}
