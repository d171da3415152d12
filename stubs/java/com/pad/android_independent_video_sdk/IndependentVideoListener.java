package com.pad.android_independent_video_sdk;

/**
 * Stand-in for the Domob SDK's video listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface IndependentVideoListener {

    void videoDidStartLoad();

    void videoDidFinishLoad(boolean isFinished);

    void videoDidLoadError(String error);

    void videoDidClosed();

    void videoCompletePlay();

    void videoPlayError(String error);

    void videoWillPresent();

    void videoVailable(IndependentVideoAvailableState availableState);
}
