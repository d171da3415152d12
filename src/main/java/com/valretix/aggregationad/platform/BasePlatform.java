package com.valretix.aggregationad.platform;

import android.app.Activity;

import com.valretix.aggregationad.inteface.InterstitialPlatformInterface;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 功能描述：Interstitial基类
 */
public abstract class BasePlatform implements InterstitialPlatformInterface {
    /**
     * 预加载子类方法
     *
     * @param activity                调用方Activity
     * @param appkey                  广告位key
     * @param blockId                 自建blockid
     * @param appSecret               广告位SecretKey
     * @param ourBlockId              广告层模块标识
     * @param ouEventListener         广告事件监听对象
     */
    public abstract void preload(Activity activity, String appkey, String blockId, String appSecret,String ourBlockId,
                                 InterstitialAggregationAdEventListener ouEventListener);


    /**
     * 展示广告子类方法
     *
     * @param activity   调用方Activity
     */
    public abstract void show(Activity activity, String blockId, String ourBlockId);


    /**
     * Returns the ad state of the given block. Each subclass defines the values it uses.
     */
    public abstract int getStatusCode(String ourBlockId);
}
