package com.pc.android.video.api;

/**
 * Stand-in for the Pingcoo SDK's availability callback (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface VideoIsAvailableCallback {

    void onAvailable(boolean available);

    void onDisabled();
}
