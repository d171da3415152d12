/*
 * Turns on debug or test settings when marker files exist at the root of external storage. The
 * debug file sets DEBUG_MODE to true and the test file points HOST and POST_HOST at the test
 * hosts; nothing here switches either back.
 */
package com.valretix.aggregationad.utility;

import android.os.Environment;

import com.valretix.aggregationad.AggregationAdConfiguration;

import java.io.File;

/**
 * 检测测试或者debug模式
 */
public class EnvironmentJudge {

    public static void environmentChange() {

        try {
            File adtest = new File(Environment
                    .getExternalStorageDirectory().getPath()
                    + "/mobgiaddebug.txt");
            if (adtest.exists()) {
                AggregationAdConfiguration.DEBUG_MODE = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A separate try, so a failure in the first check still lets the test-host check run.
        try {
            File adtest = new File(Environment
                    .getExternalStorageDirectory().getPath()
                    + "/mobgiadtest.txt");
            if (adtest.exists()) {
                AggregationAdConfiguration.HOST = AggregationAdConfiguration.TEST_HOST;
                AggregationAdConfiguration.POST_HOST = AggregationAdConfiguration.TEST_POST_HOST;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
