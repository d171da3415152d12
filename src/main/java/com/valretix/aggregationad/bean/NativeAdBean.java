/*
 * Holds the display data of one native ad, together with the block id passed down from the layer
 * above, and can copy itself.
 */
package com.valretix.aggregationad.bean;

public class NativeAdBean implements Cloneable{


    /**
     * 平台提供的id
     */
    public String adId;

    public String desc;

    /**
     * 平台名称
     */
    public String platformName;

    /**
     * 应用名称
     */
    public String title;

    /**
     * 大图的url
     */
    public String imageUrl;

    /**
     * icon的url
     */
    public String iconUrl;

    public String clickUrl;

    /**
     * 上层传递过来的唯一id值
     */
    public String ourBlockId;

    @Override
    public NativeAdBean clone() throws CloneNotSupportedException
    {
        // Makes a shallow copy. Every field is a String, so reassigning a field on the copy never
        // changes the original.
        return (NativeAdBean) super.clone();
    }

}
