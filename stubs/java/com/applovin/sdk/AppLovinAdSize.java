/** Stand-in for the AppLovin SDK's AppLovinAdSize (ad service, not rebuilt): only the members this project calls. */
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
