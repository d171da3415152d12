/** Stand-in for the Dianview (Dianjoy) SDK's video listener (ad service, not rebuilt): the interstitial callbacks plus the completion DianviewVideo implements. */
package com.dianjoy.video;

public interface DianViewVideoListener extends InterstitialAdListener {
    void onVideoComplete();
}
