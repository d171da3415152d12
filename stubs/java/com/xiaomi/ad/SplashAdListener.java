/** Stand-in for the Xiaomi ad SDK's SplashAdListener (ad service, not rebuilt): only the callbacks this project implements. */
package com.xiaomi.ad;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdPresent();

    void onAdClick();

    void onAdFailed(String reason);
}
