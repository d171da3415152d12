/*
 * Declares the contract a splash ad adapter implements: preload stores credentials and the event
 * listener, show displays the splash for a block, getStatusCode reports readiness, and three
 * lifecycle hooks receive the host activity's resume, pause and destroy.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;

import com.valretix.aggregationad.inteface.SplashPlatformInterface;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * Desc：BaseSplashPlatform
 */
public abstract class BaseSplashPlatform implements SplashPlatformInterface {
    /**
     * preload the sub-class methods
     */
    public abstract void preload(Activity activity, String appkey, String blockId, String appSecret, String ourBlockId,
                                 InterstitialAggregationAdEventListener ouEventListener);


    /**
     * show the sub-class methods
     */
    public abstract void show(Activity activity, String blockId, String ourBlockId);

    /**
     * get the sub-class ad StatusCode about block
     */
    public abstract int getStatusCode(String ourBlockId);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestory();
}
