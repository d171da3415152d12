/*
 * Holds what is needed to download and install one ad app. JSON conversion covers only the six
 * download fields named by the KEY_ constants. The Parcel form carries all eleven fields, adding
 * the platform, block, file name and path fields.
 */
package com.valretix.aggregationad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AggreationDownloadBean extends Serialization implements Parcelable {

	/**
	 * 聚合广告下载信息JSON字段
	 **/
	private String appName;
	private String apkName;
	private String downloadUrl;
	private String iconUrl;
	private String MD5;
	private String packageName;

	/**
	 * 平台信息
	 */
	private String platformName;
	private String platformVersion;

	private String appBlockId;

	/**
	 * decode never reads these two, the platform fields or appBlockId, and encode never writes
	 * them; only the setters and the Parcel carry them.
	 */
	private String fileName;
	private String packagePath;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String pAppName) {
		appName = pAppName;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String pApkName) {
		apkName = pApkName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String pDownloadUrl) {
		this.downloadUrl = pDownloadUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String pIconUrl) {
		this.iconUrl = pIconUrl;
	}

	public String getMD5() {
		return MD5;
	}

	public void setMD5(String pMD5) {
		this.MD5 = pMD5;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String pPackageName) {
		this.packageName = pPackageName;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String pPlatformName) {
		this.platformName = pPlatformName;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public void setPlatformVersion(String pPlatformVersion) {
		this.platformVersion = pPlatformVersion;
	}

	public String getAppBlockId() {
		return appBlockId;
	}

	public void setAppBlockId(String pAppBlockId) {
		this.appBlockId = pAppBlockId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String pFileName) {
		this.fileName = pFileName;
	}

	public String getPackagePath() {
		return packagePath;
	}

	public void setPackagePath(String pPackagePath) {
		packagePath = pPackagePath;
	}

	/**
	 * decode and encode share these key names, so both sides of a round trip use the same JSON
	 * names.
	 */
	public static final String KEY_APP_NAME = "appName";
	public static final String KEY_APK_NAME = "apkName";
	public static final String KEY_DOWNLOAD_URL = "downloadUrl";
	public static final String KEY_ICON_URL = "iconUrl";
	public static final String KEY_MD5 = "MD5";
	public static final String KEY_PACKAGE_NAME = "packageName";

	@Override
	public void decode(JSONObject pJSONObject) {
		if (null != pJSONObject) {
			appName = pJSONObject.optString(KEY_APP_NAME);
			apkName = pJSONObject.optString(KEY_APK_NAME);
			downloadUrl = pJSONObject.optString(KEY_DOWNLOAD_URL);
			iconUrl = pJSONObject.optString(KEY_ICON_URL);
			MD5 = pJSONObject.optString(KEY_MD5);
			packageName = pJSONObject.optString(KEY_PACKAGE_NAME);
		}
	}

	@Override
	public JSONObject encode(Object pObject) {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_APP_NAME, appName);
			json.put(KEY_APK_NAME, apkName);
			json.put(KEY_DOWNLOAD_URL, downloadUrl);
			json.put(KEY_ICON_URL, iconUrl);
			json.put(KEY_MD5, MD5);
			json.put(KEY_PACKAGE_NAME, packageName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Parcelable requires this static CREATOR; it rebuilds an instance through the protected
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<AggreationDownloadBean> CREATOR = new Parcelable.Creator<AggreationDownloadBean>() {
		@Override
		public AggreationDownloadBean createFromParcel(Parcel source) {
			return new AggreationDownloadBean(source);
		}

		@Override
		public AggreationDownloadBean[] newArray(int size) {
			return new AggreationDownloadBean[size];
		}
	};

	public AggreationDownloadBean() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.apkName);
		dest.writeString(this.appName);
		dest.writeString(this.downloadUrl);
		dest.writeString(this.iconUrl);
		dest.writeString(this.MD5);
		dest.writeString(this.packageName);
		dest.writeString(this.platformName);
		dest.writeString(this.platformVersion);
		dest.writeString(this.appBlockId);
		dest.writeString(this.fileName);
		dest.writeString(this.packagePath);
	}

	/**
	 * Reads the eleven strings in the order writeToParcel wrote them. Swapping the first two reads
	 * would put the apk name into appName and the app name into apkName.
	 */
	protected AggreationDownloadBean(Parcel in) {
		this.apkName = in.readString();
		this.appName = in.readString();
		this.downloadUrl = in.readString();
		this.iconUrl = in.readString();
		this.MD5 = in.readString();
		this.packageName = in.readString();
		this.platformName = in.readString();
		this.platformVersion = in.readString();
		this.appBlockId = in.readString();
		this.fileName = in.readString();
		this.packagePath = in.readString();
	}
}
