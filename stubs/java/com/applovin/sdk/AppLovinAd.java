/** Stand-in for the AppLovin SDK's AppLovinAd (ad service, not rebuilt): the ad object the callbacks hand back. */
package com.applovin.sdk;

public class AppLovinAd {
}
