package com.idreamsky.ad.video.housead.listener;

import android.app.Activity;

/**
 * Stand-in for the house-ad video SDK's listener (written from the project's calls alone): the callbacks HouseAdVideo
 * implements.
 */
public interface HouseAdListener {

    void onAdLoaded(Activity activity, String blockId);

    void onAdFailed(Activity activity, String blockId, int errorCode);

    void onAdShow(Activity activity, String blockId);

    void onAdClick(Activity activity, String blockId);

    void onAdReward(Activity activity, String blockId);

    void onAdClose(Activity activity, String blockId);

    void onPlayFailed(Activity activity, String blockId);
}
