/** Stand-in for the AppLovin SDK's ad service (ad service, not rebuilt): only the members this project calls. */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    AppLovinAdService() {
    }

    /** The project passes no id here, so a request with a size gets an ad; without one, the error callback. */
    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (size != null) {
                    listener.adReceived(new AppLovinAd());
                } else {
                    listener.failedToReceiveAd(-1);
                }
            }
        });
    }
}
