/** Stand-in for the AppLovin SDK's AppLovinAdDisplayListener (ad service, not rebuilt): only the callbacks this project implements. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
