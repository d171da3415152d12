/** Stand-in for the Xiaomi ad SDK's AdListener (ad service, not rebuilt): only the callbacks this project implements. */
package com.xiaomi.ad;

import android.view.View;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

public interface AdListener {
    void onAdError(AdError error);

    void onAdEvent(AdEvent event);

    void onAdLoaded();

    void onViewCreated(View view);
}
