/*
 * Plain data holder for one ad notification: the platform ad id, package, product name, our
 * product, request and ad unit ids, the platform creative id and the icon URL. It has no behavior.
 */
package com.valretix.aggregationad.bean;

public class NotificationBean {

    /**
     * 平台提供的id
     */
    public String adId;

    /**
     * 应用的包名
     */
    public String packagePath;

    /**
     * 应用名称
     */
    public String productName;

    /**
     * ourProductId
     */
    public String productId;


    /**
     * ourRequestId
     */
    public String requestId;

    /**
     * ourAdUnitID
     */
    public String adUnitId;

    /**
     * 平台提供的originalityId
     */
    public String originalityId;


    /**
     * icon的URL
     */
    public String iconUrl;

}
