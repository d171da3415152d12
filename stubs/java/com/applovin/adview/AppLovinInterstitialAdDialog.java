/** Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog (ad service, not rebuilt): only the members this project calls. */
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AppLovinAdDisplayListener mDisplayListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        mDisplayListener = listener;
    }

    /** No click happens in the stand-in, so the click listener is only accepted. */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    /** Reports displayed, then hidden. */
    public void showAndRender(final AppLovinAd ad) {
        if (ad == null || mDisplayListener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDisplayListener.adDisplayed(ad);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDisplayListener.adHidden(ad);
                    }
                });
            }
        });
    }
}
