/*
 * Abstract base that redeclares every VideoPlatformInterface method as abstract. Concrete video
 * adapters such as the Unity and Vungle classes must therefore implement preload, show,
 * getStatusCode and getPlatformName.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;

import com.valretix.aggregationad.inteface.VideoPlatformInterface;
import com.valretix.aggregationad.listener.VideoEventListener;

public abstract class VideoBasePlatform implements VideoPlatformInterface {
    @Override
    public abstract void preload(Activity activity, String appkey, String blockid, String appSecret, VideoEventListener videoEventListener);

    @Override
    public abstract void show(Activity activity, String blockid, String ourblockid);

    @Override
    public abstract int getStatusCode();

    @Override
    public abstract String getPlatformName();
}
