package com.pc.android.video.api;

/**
 * Stand-in for the Pingcoo SDK's play listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public abstract class VideoPlayListener {

    public abstract void onVideoShowSuccess();

    public abstract void onVideoShowFail();

    public abstract void onVideoRequestFail();
}
