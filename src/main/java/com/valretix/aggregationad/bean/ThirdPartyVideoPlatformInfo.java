/*
 * Holds one third-party video source for a block and maps it to and from JSON through the private
 * key constants. Unlike the other third-party beans, the bid is a double and the extra settings
 * are a nested object under "extraInfos", handed to ExtraInfo's own decode and encode. getPlatform
 * looks the stored name up in the VideoFactory singleton, so it reflects whatever name decode last
 * stored.
 */
package com.valretix.aggregationad.bean;

import com.valretix.aggregationad.factory.VideoFactory;
import com.valretix.aggregationad.platform.VideoBasePlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该JavaBean对第三方平台的配置信息进行解码编码保存记录，其中第三方平台的
 * 扩展信息保存在{@link #extraInfo}中
 */
public class ThirdPartyVideoPlatformInfo extends Serialization {
	private static final String KEY_THIRD_PARTY_NAME = "thirdPartyName";
	private static final String KEY_THIRD_PARTY_APPKEY = "thirdPartyAppkey";
	private static final String KEY_THIRD_PARTY_APPSECRET = "thirdPartyAppsecret";
	private static final String KEY_THIRD_PARTY_BLOCK_ID = "thirdPartyBlockId";
	/**
	 * Plural, unlike the "extraInfo" array key in the other third-party beans. A payload written
	 * for them does not fill extraInfo here.
	 */
	private static final String KEY_EXTRA_INFOS = "extraInfos";
	private static final String KEY_OUR_BLOCKID = "ourBlockId";
	private static final String KEY_RATE = "rate";
    private static final String KEY_SHOWNUMBER = "showNumber";
    /**
     * 第三方平台名称
     */
    public String thirdPartyName;
    /**
     * 第三方平台的Appkey
     */
    public String thirdPartyAppkey;
    /**
     * 第三方平台的Appsecret
     */
    public String thirdPartyAppsecret;
    /**
     * 第三方平台的BlockId
     */
    public String thirdPartyBlockId;

    /**
     * 第三方平台的扩展信息
     */
    public ExtraInfo extraInfo;
    
    /**
     * 我们自己的Blockid
     */
    public String ourBlockId;
    
    /**
     * 第三方平台的出价
     */
    public double rate;
    
    /**
     * 第三方平台流量控制
     */
    public String showNumber;

    /**
     * Asks the factory on every call instead of keeping the result, and passes the name exactly as
     * decoded, which is "" if it was missing.
     */
    public VideoBasePlatform getPlatform() {
        // 去第三方平台工厂类中获取相应的平台类
		return VideoFactory.getInstance().getPlatform(this.thirdPartyName);
    }

    /**
     * JSON解码函数，将数据填充到内部域变量中
     */
	@Override
    public void decode(JSONObject pJSONObject) {
		this.thirdPartyName = pJSONObject.optString(KEY_THIRD_PARTY_NAME);
		this.thirdPartyAppkey = pJSONObject.optString(KEY_THIRD_PARTY_APPKEY);
		this.thirdPartyAppsecret = pJSONObject.optString(KEY_THIRD_PARTY_APPSECRET);
		this.thirdPartyBlockId = pJSONObject.optString(KEY_THIRD_PARTY_BLOCK_ID);
		// optDouble also parses numeric text, so "rate":"1.5" gives 1.5.
		this.rate = pJSONObject.optDouble(KEY_RATE);
		this.ourBlockId = pJSONObject.optString(KEY_OUR_BLOCKID);
        JSONObject extraJSONObj = pJSONObject.optJSONObject(KEY_EXTRA_INFOS);
        // A missing or empty object leaves extraInfo untouched, null on a new instance, and encode
        // then omits the key.
        if (extraJSONObj != null && extraJSONObj.length() > 0)
        {
            this.extraInfo = new ExtraInfo();
            this.extraInfo.decode(extraJSONObj);
        }
        this.showNumber = pJSONObject.optString(KEY_SHOWNUMBER);
    }

    @Override
    public JSONObject encode(Object object) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_THIRD_PARTY_NAME, this.thirdPartyName);
            jsonObject.put(KEY_THIRD_PARTY_APPKEY, this.thirdPartyAppkey);
            jsonObject.put(KEY_THIRD_PARTY_APPSECRET, this.thirdPartyAppsecret);
            jsonObject.put(KEY_THIRD_PARTY_BLOCK_ID, this.thirdPartyBlockId);
            // A NaN rate (missing or not numeric in the source) is left out, so decode reads NaN
            // again.
            jsonObject.put(KEY_RATE, Double.isNaN(this.rate) ? null : this.rate);
            jsonObject.put(KEY_OUR_BLOCKID, this.ourBlockId);
			if (this.extraInfo != null) {
				// The nested object is written under "extraInfos" too, so this output decodes back
				// into extraInfo.
				jsonObject.put(KEY_EXTRA_INFOS, this.extraInfo.encode(null));
			}
            jsonObject.put(KEY_SHOWNUMBER, this.showNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
    @Override
    public String toString() {
    	return "ThirdPartyVideoPlatformInfo{" +
				"thirdPartyName='" + thirdPartyName + '\'' +
				", thirdPartyAppkey='" + thirdPartyAppkey + '\'' +
				", thirdPartyAppsecret='" + thirdPartyAppsecret + '\'' +
				", thirdPartyBlockId='" + thirdPartyBlockId + '\'' +
				", rate=" + rate +
				", ourBlockId='" + ourBlockId + '\'' +
				", extraInfo=" + extraInfo +
				", showNumber='" + showNumber + '\'' +
				'}';
    }
}
