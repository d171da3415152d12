/*
 * Static helpers that read device, network, SIM, package and permission state through Android
 * system services. Most of them catch failures and return an empty string, -1 or false instead of
 * throwing; getUUID and installPackage do not catch.
 */
package com.valretix.aggregationad.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

/**
 * 设备、网络与应用相关的工具方法
 */
public class ContextUtil {

    /**
     * Shared by both network checks; a missing service and a thrown exception both give null,
     * which callers treat as offline.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * @return "wifi", "mobile", or "" when there is no connected network
     */
    public static String getSimpleNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * @return the SIM operator number (MCC + MNC, for example 46000), or -1 when unknown
     */
    public static int getSimCardType(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Example: operator "46001" parses to 46001. An empty, absent or non-numeric operator
            // ends at -1, the non-numeric case through the caught NumberFormatException.
            String operator = manager == null ? null : manager.getSimOperator();
            if (!TextUtils.isEmpty(operator)) {
                return Integer.parseInt(operator);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @return 1 China Mobile, 2 China Unicom, 3 China Telecom, -1 for any other or no SIM card
     */
    public static int getSimCardServerType(Context context) {
        // The -1 returned for an unknown or unparseable operator falls through to the default
        // branch.
        switch (getSimCardType(context)) {
            case 46000:
            case 46002:
            case 46004:
            case 46007:
            case 46008:
                return 1;
            case 46001:
            case 46006:
            case 46009:
                return 2;
            case 46003:
            case 46005:
            case 46011:
                return 3;
            default:
                return -1;
        }
    }

    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // An empty string is returned both when the package has no version name and when the
            // lookup fails.
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            // Without READ_PHONE_STATE the id is not read at all and the result is empty; a null
            // id from the service also becomes empty through stringClean.
            if (checkPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return stringClean(manager.getDeviceId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 首次调用时生成并保存，之后保持不变
     */
    public static synchronized String getUUID(Context context) {
        // The method is synchronized so that two concurrent first calls cannot each generate and
        // store a different id. apply writes to disk in the background but updates the in-memory
        // preferences at once, so the next call reads the same value.
        SharedPreferences preferences = context.getSharedPreferences("valretix_device", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String stringClean(String str) {
        return str == null ? "" : str.trim();
    }

    public static boolean checkPermission(Context context, String permission) {
        // A null context counts as not granted.
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true only when the file exists and is an APK that the package manager can parse
     */
    public static boolean verifyApkAvailability(Context context, String path) {
        // The file check runs first so a missing path is rejected without asking the package
        // manager, which returns null for files it cannot parse.
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 调起系统安装界面
     */
    public static void installPackage(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        // Null or empty names count as not installed; only NameNotFoundException is caught, so any
        // other failure propagates to the caller.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
