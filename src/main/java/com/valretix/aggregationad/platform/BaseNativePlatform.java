package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.view.View;

import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.inteface.NativePlatformInterface;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 功能描述：原生基类
 */
public abstract class BaseNativePlatform implements NativePlatformInterface {

    /**
     * 预加载子类方法
     *
     * @param activity                调用方Activity
     * @param appkey                  广告位key
     * @param blockId                 自建blockid
     * @param appSecret               广告位SecretKey
     * @param ourBlockId              广告层模块标识
     * @param ouEventListener         广告事件监听对象
     *
     */
    public abstract void preload(Activity activity, String appkey, String blockId, String appSecret,String ourBlockId,
                                 InterstitialAggregationAdEventListener ouEventListener);


    /**
     * 展示原生广告子类方法
     *
     * @param activity   调用方Activity
     * @param blockId    请求的广告block
     * @param adObj      预加载返回广告对象
     * @param containerViewAdObj      开发者渲染view
     */
    public abstract void show(Activity activity, String blockId, NativeAdBean adObj,View containerViewAdObj);

    /**
     * 获取广告状态子类方法
     *
     * @param ourBlockId  广告层模块标识
     */
    public abstract int getStatusCode(String ourBlockId);


    /**
     * 原生广告点击回调子类方法
     *
     * @param containerObj  开发者渲染view对象
     * @param adObj 预加载返回广告对象
     */
    public abstract void click(View containerObj, NativeAdBean adObj);

    /**
     * 原生广告view注销回调子类方法
     *
     * @param containerObj  开发者渲染view对象
     * @param adObj 预加载返回广告对象
     */
    public abstract void unbindView(View containerObj, NativeAdBean adObj);
}
