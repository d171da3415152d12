package com.md.listener;

/**
 * Stand-in for the LmJoy SDK's ready listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface OnReadyListenner {

    void onIsReady();

    void onNotReady(String message);
}
