/** Stand-in for the AppLovin SDK's AppLovinAdClickListener (ad service, not rebuilt): only the callbacks this project implements. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
