package idreamsky.housead.listener;

import android.app.Activity;

/**
 * Stand-in for the house-ad interstitial SDK's listener (written from the project's calls alone, after the house-ad
 * video listener): the callbacks HouseAdInterstitial implements.
 */
public interface InterstitialHouseAdListener {

    void onAdLoaded(Activity activity, String blockId);

    void onAdFailed(Activity activity, String blockId, int errorCode);

    void onAdShow(Activity activity, String blockId);

    void onAdClick(Activity activity, String blockId);

    void onAdClose(Activity activity, String blockId);
}
