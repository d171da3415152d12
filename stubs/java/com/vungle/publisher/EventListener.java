package com.vungle.publisher;

/**
 * Stand-in for the Vungle SDK's event listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface EventListener {

    void onAdStart();

    void onAdPlayableChanged(boolean isAdPlayable);

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdUnavailable(String reason);
}
