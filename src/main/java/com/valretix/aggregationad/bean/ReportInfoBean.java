/*
 * Plain holder for the fields of one report: platform, third-party SDK version, event type, ad
 * type and block id.
 */
package com.valretix.aggregationad.bean;

public class ReportInfoBean {

    /**
     * 上报的平台信息
     */
    public String platform;

    /**
     * 上报的第三方广告版本号信息
     */
    public String thirdPartySdkVersion;

    /**
     * 聚合请求的类别
     */
    public String eventType;

    /**
     * 广告的类别
     */
    public String aggrType;

    /**
     * 广告位的id
     */
    public String blockId;

}
