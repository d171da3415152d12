/** Stand-in for the Mobvista SDK's rewarded video listener (ad service, not rebuilt): only the callbacks this project implements. */
package com.mobvista.msdk.out;

public interface RewardVideoListener {
    void onVideoLoadSuccess();

    void onVideoLoadFail(String message);

    void onVideoShowSuccess();

    void onVideoShowFail(String message);

    void onVideoAdClick();

    void onVideoComplete();

    void onVideoClosed();
}
