/*
 * Starts the install of a downloaded APK and writes install event records to shared preferences.
 * init copies the ad and package details from the Intent extras into fields and registers a
 * package broadcast receiver once. It then asks ContextUtil to check the file and, if the check
 * passes, starts the install and writes a "93" record. The receiver passes package-added and
 * package-replaced broadcasts to onMessageReceived, which writes a "94" record from the same
 * fields when the added package matches. init must run before anything can be recorded, and
 * onDestory unregisters the receiver and drops the singleton.
 */
package com.valretix.aggregationad.apk.installnotice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.utility.ContextUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that starts an APK install and records install events in the "Valretix"
 * shared preferences. Each record's key is the product id followed by the event code.
 */
public class InstallMonitor {
    private static final String TAG = "ValretixAd_InstallMonitor";

    /**
     * Cleared by onDestory, so the next getInstance call builds a fresh instance that needs its
     * own init.
     */
    private static InstallMonitor sInstance;

    /**
     * Context from the most recent init; it registers the receiver, opens the preferences and
     * later unregisters the receiver.
     */
    private Context mContext;
    /**
     * These fields are filled from the extras on each init with a non-null intent and copied into
     * every record. The receiver reads them when a broadcast arrives, so a later init changes what
     * a later broadcast records.
     */
    private String packageName;
    private String productId;
    private String adId;
    private String originalityId;
    private String adUnitId;
    private String requestId;
    private SharedPreferences sharedPreferences;
    /**
     * Stays null until init runs with a non-null intent, and the null check in onMessageReceived
     * relies on that.
     */
    private SharedPreferences.Editor editor;

    private InstallMonitor() {

    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized InstallMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new InstallMonitor();
        }
        return sInstance;
    }

    public void init(Context context, Intent intent) {
        mContext = context;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            packageName = extras.getString("packageName");
            String packagePath = extras.getString("packagePath");
            productId = extras.getString("productId");
            adId = extras.getString("adId");
            originalityId = extras.getString("originalityId");
            adUnitId = extras.getString("adUnitId");
            requestId = extras.getString("requestId");
            Log.v(TAG, "获取数据：" + packageName + "   " + packagePath + "   " +
                    productId + "   " + adId + "   " + originalityId + "   " + adUnitId + "   " + requestId);

            // Registered before the install starts, so the package-added broadcast that follows
            // the install can reach the receiver.
            registerApkIntsallReceiver();

            sharedPreferences = mContext.getSharedPreferences("Valretix", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();

            // When the check fails, neither the install nor the "93" record happens, but the
            // receiver stays registered.
            boolean isAvaliable = ContextUtil.verifyApkAvailability(mContext, packagePath);
            if (isAvaliable) {
                ContextUtil.installPackage(mContext, new File(packagePath));

                AnalysisBean bean = new AnalysisBean();
                bean.productId = productId;
                bean.packageName = packageName;
                bean.adId = adId;
                bean.originalityId = originalityId;
                bean.adUnitId = adUnitId;
                bean.eventType = "93";
                bean.requestId = requestId;

                // A product id of "123" gives the key "12393". commit writes synchronously, and it
                // replaces any earlier record under the same key.
                editor.putString(productId + "93", bean.encode(null).toString());
                editor.commit();
            }
        }
    }


    /**
     * Null until the first init with a non-null intent, which creates and registers it.
     */
    private BroadcastReceiver mApkIntsallReceiver;

    /**
     * 注册广播接收器，接收apk安装广播
     */
    private void registerApkIntsallReceiver() {
        if (mApkIntsallReceiver == null) {
            mApkIntsallReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        String data = intent.getDataString();
                        // 安全检测
                        if (action == null || "".equals(action)) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.w(TAG, "intent failed");
                            }
                            return ;
                        }
                        // Only these two actions are forwarded; any other action the filter lets
                        // through, such as the install action, is dropped here.
                        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                            InstallMonitor.this.onMessageReceived(context, action, data);
                        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                            InstallMonitor.this.onMessageReceived(context, action, data);
                        }

                    }

                }
            };

            IntentFilter filter = new IntentFilter();
            // 这个必须添加，否则接收不到广播
            filter.addDataScheme("package");
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_INSTALL);

            // Registered with no handler, so onReceive runs on the main thread.
            mContext.registerReceiver(mApkIntsallReceiver, filter);
        }
    }


    /**
     * 处理apk安装广播
     */
    private void onMessageReceived(Context context, String action, String data) {
        if (action == null || context == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.w(TAG, "onMessageReceived params error!!!");
            }
            return;
        }
        Log.e(TAG, "Boardcast Receiver!");
        // The "94" record is built from the fields stored by init, and only when the data string
        // names the package that init stored.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            Log.v(TAG, "ACTION_PACKAGE_ADDED");
            // The data string has the form "package:<name>", so for a stored name of
            // "com.example.app" only "package:com.example.app" matches.
            if (editor != null && ("package:" + packageName).equals(data)) {
                AnalysisBean bean = new AnalysisBean();
                bean.productId = productId;
                bean.packageName = packageName;
                bean.adId = adId;
                bean.originalityId = originalityId;
                bean.adUnitId = adUnitId;
                bean.eventType = "94";
                bean.requestId = requestId;

                editor.putString(bean.productId + "94", bean.encode(null).toString());
                editor.commit();
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // A replacement is only logged; no record is written.
            Log.v(TAG, "ACTION_PACKAGE_REPLACED");
        }
    }

    /**
     * Unregistering throws if the receiver was not registered with mContext, and the catch absorbs
     * that. The fields and preferences are left as they are, but getInstance no longer returns
     * this instance.
     */
    public void onDestory() {
        Log.v(TAG, "onDestory");
        if (mApkIntsallReceiver != null) {
            try {
                mContext.unregisterReceiver(mApkIntsallReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * JSON form of one event record; both records share these seven fields and differ only in
     * eventType.
     */
    class AnalysisBean {

        String packageName;
        String productId;
        String adId;
        String originalityId;
        String adUnitId;
        String eventType;
        String requestId;

        public void decode(JSONObject pJSONObject) {
            packageName = pJSONObject.optString("packageName");
            productId = pJSONObject.optString("productId");
            adId = pJSONObject.optString("adId");
            originalityId = pJSONObject.optString("originalityId");
            adUnitId = pJSONObject.optString("adUnitId");
            eventType = pJSONObject.optString("eventType");
            requestId = pJSONObject.optString("requestId");
        }

        /**
         * The argument is unused. A null field is left out of the object, because put with a null
         * value removes the key.
         */
        public JSONObject encode(Object pObject) {
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("packageName", packageName);
                json.put("productId", productId);
                json.put("adId", adId);
                json.put("originalityId", originalityId);
                json.put("adUnitId", adUnitId);
                json.put("eventType", eventType);
                json.put("requestId", requestId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
