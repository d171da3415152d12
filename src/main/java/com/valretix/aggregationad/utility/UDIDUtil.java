/*
 * Derives a device id by hashing system identifiers.
 */
package com.valretix.aggregationad.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class UDIDUtil {

    /**
     * 设备唯一标识：由 ANDROID_ID 与设备厂商、型号生成，同一设备上保持不变
     */
    public static String getUdid(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the ANDROID_ID lookup fails, the null is concatenated as the text "null", so the hash
        // then varies only with manufacturer and model.
        return Utils.md5(androidId + Build.MANUFACTURER + Build.MODEL);
    }
}
