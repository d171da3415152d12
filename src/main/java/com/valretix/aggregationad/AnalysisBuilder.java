/*
 * Builds pipe-delimited statistics records and posts them through NetworkExecute. App and device
 * fields are gathered once in initAnalysisBuilder and cached in a map. Each report adds per-event
 * values from a ReportInfoBean and reads the operator fresh on every call. The class is a lazily
 * created singleton. initAnalysisBuilder must run before a post, or the record sent is an empty
 * string. onDestory drops the instance, so a later getInstance starts with no cached fields until
 * initialization runs again.
 */
package com.valretix.aggregationad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.valretix.aggregationad.bean.ReportInfoBean;
import com.valretix.aggregationad.network.NetworkExecute;
import com.valretix.aggregationad.utility.ContextUtil;
import com.valretix.aggregationad.utility.UDIDUtil;

import java.util.HashMap;

/*
* 统计数据类
 */

public class AnalysisBuilder {

    private final static String TAG = "ValretixAd_AnalysisBuilder";
    /**
     * Each cached value is stored with its trailing "|" delimiter, so the report methods only have
     * to append them in order. Stays null until initAnalysisBuilder runs.
     */
    private HashMap<String , String> mHashMap;

    private static AnalysisBuilder analysisBuilder;

    private AnalysisBuilder(){

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AnalysisBuilder getInstance() {
        if (analysisBuilder == null) {
            analysisBuilder = new AnalysisBuilder();
        }
        return analysisBuilder;
    }

    private static final String APPVERSION = "appVersion";
    private static final String SDKVERSION = "sdkVersion";
    private static final String APPKEY = "appKey";
    private static final String CHANNELID = "channelId";
    private static final String EVENTTYPE = "eventType";
    private static final String SERVERTIME = "serverTime";
    private static final String UUID = "uuid";
    private static final String THIRDPARTYSDKVERSION = "thirdPartySdkVersion";
    private static final String IMEI = "imei";
    private static final String CLIENTID = "clientId";
    private static final String DEVICEBRAND = "deviceBrand";
    private static final String DEVICEMODEL = "deviceModel";
    private static final String OPERATOR = "operator";
    private static final String BLOCKID = "blockId";
    private static final String UDID = "udid";
    private static final String OS = "os";
    private static final String ANDROIDID = "androidId";
    private static final String PLATFORM = "platform";
    private static final String AGGRTYPE = "aggrType";

    /**
     * Calling this again reuses the existing map and overwrites each key with fresh values.
     */
    @SuppressLint("HardwareIds")
    public void initAnalysisBuilder(Context context,String appkey,String channel) {

        if (mHashMap == null) {
            mHashMap = new HashMap<>();
        }

        try {

            // Java string concatenation turns a null value into "null|", so a helper that returns
            // null still produces one field.
            mHashMap.put(APPVERSION, ContextUtil.getVersionName(context) + "|");

            mHashMap.put(SDKVERSION, AggregationAdConfiguration.sdk_version + "|");

            mHashMap.put(APPKEY, appkey + "|");

            mHashMap.put(CHANNELID, channel + "|");

            // These keys hold only the delimiter, which represents an empty field.
            mHashMap.put(EVENTTYPE, "|");

            mHashMap.put(SERVERTIME, "|");

            mHashMap.put(UUID, ContextUtil.getUUID(context) + "|");

            mHashMap.put(THIRDPARTYSDKVERSION, "|");

            mHashMap.put(IMEI, ContextUtil.getIMEI(context) + "|");

            mHashMap.put(CLIENTID, "|");

            // An empty brand becomes "UNKNOWN", and any "|" is stripped so the value cannot add a
            // delimiter and shift later fields. For example, "A|B" becomes "AB".
            String brand = ContextUtil.stringClean(Build.BRAND);
            if ("".equals(brand)) {
                brand = "UNKNOWN";
            }
            brand = brand.replace("|", "");
            mHashMap.put(DEVICEBRAND, brand + "|");

            String model = ContextUtil.stringClean(Build.MODEL);
            if ("".equals(model)) {
                model = "UNKNOWN";
            }
            //去除数据中存在的|,会导致服务器保存的时候出现异常
            model = model.replace("|", "");
            mHashMap.put(DEVICEMODEL, model + "|");

            mHashMap.put(OPERATOR, ContextUtil.getSimCardType(context) + "|");

            mHashMap.put(BLOCKID, "|");

            mHashMap.put(UDID, UDIDUtil.getUdid(context) + "|");

            mHashMap.put(OS, "0|");

            // Settings.Secure.getString can return null, and that value would then be sent as
            // "null|".
            mHashMap.put(ANDROIDID, Settings.Secure.getString(context
                    .getContentResolver(), Settings.Secure.ANDROID_ID) + "|");

            mHashMap.put(PLATFORM, "|");

            // aggrType is the last field, so it carries no trailing delimiter.
            mHashMap.put(AGGRTYPE, "");


        } catch (Exception e) {
            // An exception stops filling at that step. Keys already put stay, and later keys are
            // missing; HashMap.get then returns null for them and StringBuilder appends "null".
            e.printStackTrace();
        }
    }


    /**
     * Writes 19 fields separated by 18 pipes in a fixed order. With app version 1.0, app key k,
     * channel c and event 3, the record starts "1.0|2.5.0|k|c|3||", where the empty field is the
     * server-time placeholder.
     */
    private String generatePostParams(Context context , ReportInfoBean reportInfoBean) {
        String params = "";
        StringBuilder strBuilder = new StringBuilder();
        try {
            // Before initialization the map is null, so params stays "" and postEvent sends an
            // empty record.
            if (null != mHashMap) {
                strBuilder.append(mHashMap.get(APPVERSION));                // 应用版本号

                strBuilder.append(mHashMap.get(SDKVERSION));                // SDK版本号

                strBuilder.append(mHashMap.get(APPKEY));                    // 应用APY Key

                strBuilder.append(mHashMap.get(CHANNELID));                 // 应用渠道值

                // Event type, third-party version, block id, platform and aggrType come from the
                // bean on every call.
                strBuilder.append(reportInfoBean.eventType + "|");          // 事件类型

                strBuilder.append(mHashMap.get(SERVERTIME));                // 请求服务的时间戳

                strBuilder.append(mHashMap.get(UUID));                      // UUID
                strBuilder.append(reportInfoBean.thirdPartySdkVersion + "|");//第三方SDK版本号

                strBuilder.append(mHashMap.get(IMEI));                      // imei

                strBuilder.append(mHashMap.get(CLIENTID));                  // clientId

                strBuilder.append(mHashMap.get(DEVICEBRAND));               // 设备品牌

                strBuilder.append(mHashMap.get(DEVICEMODEL));               // 设备型号

                // 运营商
                if ("wifi".equals(ContextUtil.getSimpleNetwork(context))) {
                    // Reached only when the simple network type is "wifi". Otherwise the SIM card
                    // type is looked up again for each report.
                    strBuilder.append("5|");
                } else {
                    strBuilder.append(ContextUtil.getSimCardType(context) + "|");
                }

                strBuilder.append(reportInfoBean.blockId + "|");            // Block Id

                strBuilder.append(mHashMap.get(UDID));                      // udid

                strBuilder.append(mHashMap.get(OS));                        // os 0=android 1=ios

                strBuilder.append(mHashMap.get(ANDROIDID));                 // androidId

                strBuilder.append(reportInfoBean.platform + "|");           // 聚合平台

                // Concatenating with "" turns a null aggrType into the text "null" rather than
                // failing.
                strBuilder.append(reportInfoBean.aggrType + "");

                params = strBuilder.toString();
            }
        } catch (Exception e) {
            // A failure such as a null bean still returns the fields appended up to that point,
            // and the caller posts them.
            e.printStackTrace();
            // 出错时返回已拼接的部分
            params = strBuilder.toString();
        }


        return  params;
    }

    /**
     * Builds the record synchronously on the calling thread, then hands it to NetworkExecute.
     */
    public void postEvent(Context context, ReportInfoBean reportInfoBean) {

        String params = generatePostParams(context, reportInfoBean);
        NetworkExecute.getInstance().executorAnalysisPost(context,params,null);

    }
    /**
     * Used instead of postEvent when an error code must go with the event.
     */
    public void postCacheReadyEvent(Context context, ReportInfoBean reportInfoBean , String errorCode) {

        String params = generateCacheReadyPostParams(context, reportInfoBean, errorCode);
        NetworkExecute.getInstance().executorAnalysisPost(context, params, null);

    }

    /**
     * Same 19-field layout as generatePostParams, except errorCode takes the server-time position.
     * Field positions therefore match across both record kinds.
     */
    private String generateCacheReadyPostParams(Context context , ReportInfoBean reportInfoBean,String errorCode) {
        String params = "";
        StringBuilder strBuilder = new StringBuilder();
        try {
            if (null != mHashMap) {
                strBuilder.append(mHashMap.get(APPVERSION));                // 应用版本号

                strBuilder.append(mHashMap.get(SDKVERSION));                // SDK版本号

                strBuilder.append(mHashMap.get(APPKEY));                    // 应用APY Key

                strBuilder.append(mHashMap.get(CHANNELID));                 // 应用渠道值

                strBuilder.append(reportInfoBean.eventType + "|");          // 事件类型
                strBuilder.append(errorCode + "|");          // 错误码

                strBuilder.append(mHashMap.get(UUID));                      // UUID
                strBuilder.append(reportInfoBean.thirdPartySdkVersion + "|");//第三方SDK版本号

                strBuilder.append(mHashMap.get(IMEI));                      // imei

                strBuilder.append(mHashMap.get(CLIENTID));                  // clientId

                strBuilder.append(mHashMap.get(DEVICEBRAND));               // 设备品牌

                strBuilder.append(mHashMap.get(DEVICEMODEL));               // 设备型号

                // 运营商
                if ("wifi".equals(ContextUtil.getSimpleNetwork(context))) {
                    strBuilder.append("5|");
                } else {
                    strBuilder.append(ContextUtil.getSimCardType(context) + "|");
                }
                strBuilder.append(reportInfoBean.blockId + "|");            // Block Id

                strBuilder.append(mHashMap.get(UDID));                      // udid

                strBuilder.append(mHashMap.get(OS));                        // os 0=android 1=ios

                strBuilder.append(mHashMap.get(ANDROIDID));                 // androidId

                strBuilder.append(reportInfoBean.platform + "|");           // 聚合平台

                strBuilder.append(reportInfoBean.aggrType + "");

                params = strBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 出错时返回已拼接的部分
            params = strBuilder.toString();
        }


        return  params;
    }


    public void onDestory(){
        // Callers still holding the old instance keep its map; only getInstance creates a fresh
        // one.
        analysisBuilder = null;
    }
}
