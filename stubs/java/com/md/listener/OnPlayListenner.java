package com.md.listener;

/**
 * Stand-in for the LmJoy SDK's play listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface OnPlayListenner {

    void onPlayFinish();

    void onPlayFail(String message);

    void onDownloadAction();

    void onVideoDetailClose();
}
