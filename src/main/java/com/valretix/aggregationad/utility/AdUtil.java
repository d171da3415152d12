/*
 * Derives local file locations from download URLs.
 */
package com.valretix.aggregationad.utility;

import com.valretix.aggregationad.AggregationAdConfiguration;

public class AdUtil {

    /**
     * 下载链接对应的本地安装包路径
     */
    public static String getPackagePath(String url) {
        // The whole URL, query included, is hashed, so URLs that differ only in their query get
        // separate files.
        return AggregationAdConfiguration.AD_APK_ROOT_PATH + Utils.md5(url) + ".apk";
    }

    /**
     * 链接末尾的文件名（不含参数）
     */
    public static String getFileAllNameByUrl(String url) {
        if (url == null) {
            return "";
        }
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
