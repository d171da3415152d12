/** Stand-in for the Uniplay SDK's video listener (ad service, not rebuilt): the interstitial callbacks plus the completion UniplayVideo implements. */
package com.uniplay.adsdk;

public interface VideoAdListener extends InterstitialAdListener {
    void onVideoComplete();
}
