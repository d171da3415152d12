package com.pad.android_independent_video_sdk;

/**
 * Stand-in for the Domob SDK's availability states (ad service, not rebuilt): only the values this project reads.
 */
public enum IndependentVideoAvailableState {
    VideoStateDownloading,
    VideoStateFinishedCache,
    VideoStateNoExist
}
