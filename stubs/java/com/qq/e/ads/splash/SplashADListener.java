/** Stand-in for the GDT SDK's SplashADListener (ad service, not rebuilt): only the callbacks this project implements. */
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onNoAD(int errorCode);

    void onADExposure();

    void onADClicked();

    void onADClosed();
}
