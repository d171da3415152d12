/** Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener (ad service, not rebuilt): only the callbacks this project implements. */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
