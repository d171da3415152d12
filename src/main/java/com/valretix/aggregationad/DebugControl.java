/*
 * Public switches for debug logging, the test server pair and a check of integrated platforms.
 * Each one writes to or reads from shared SDK state.
 */
package com.valretix.aggregationad;

import android.content.Context;

import com.valretix.aggregationad.utility.PlatformChecker;

/**
 * Users use this class to configure the debug mode of the aggregation service
 */
public class DebugControl {

    private static final String TAG = "DebugControl";

    /**
     * 设置是否开启debug 日志
     * @param debugEnable true: 打印日志
     *                    false: 不打印日志
     */
    public static void setDebugMode(boolean debugEnable) {
        AggregationAdConfiguration.DEBUG_MODE = debugEnable;
    }

    /**
     * Switches hosts only when testOrNot is true and brandmd5 matches BRANDMD5, ignoring case.
     * Passing false leaves the hosts unchanged and does not restore them.
     */
    public static void setTestEnvironment(boolean testOrNot, String brandmd5) {

        if (testOrNot) {
            if (AggregationAdConfiguration.BRANDMD5.equalsIgnoreCase(brandmd5)) {
                AggregationAdConfiguration.HOST = AggregationAdConfiguration.TEST_HOST;
                AggregationAdConfiguration.POST_HOST = AggregationAdConfiguration.TEST_POST_HOST;
            }
        }
    }

    /**
     * 输出游戏中完整接入的广告平台（需先初始化插屏、原生或视频广告SDK）
     */
    public static void checkPlatform() {
        // The context is taken from the interstitial SDK, then the native SDK, then the video SDK.
        // If all three give null, nothing is checked.
        Context context = InterstitalAggregationSDK.getInstance().getApplicationContext();
        if (context == null) {
            context = NativeAggregationSDK.getInstance().getAppContext();
        }
        if (context == null) {
            context = VideoAdControlSdk.getExistingAppContext();
        }
        if (context != null) {
            PlatformChecker.checkPlatform(context);
        }
    }



}
