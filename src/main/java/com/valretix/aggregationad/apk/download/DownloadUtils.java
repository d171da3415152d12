package com.valretix.aggregationad.apk.download;

import com.valretix.aggregationad.utility.AdUtil;
import com.valretix.aggregationad.utility.Utils;

import java.io.File;

public final class DownloadUtils {

    /**
     * 平滑下载进度
     * @param progress 实际下载进度
     * @return 经过平滑后的进度
     */
    public static float getADProress(float progress){
        //progress:30-->30+20+10=60
        if(progress<=10){
            return progress* 3;
        }else if(progress<=20){
            return getADProress(10)+2*(progress-10);
        }else if(progress<=40){
            return getADProress(20)+1*(progress-20);
        }else{
            return (float) (getADProress(40)+0.5*(progress-40));
        }
    }

    /**
     * return APK local path
     *
     * @param downloadUrl
     * @return
     */
    public static String getApkPath(String downloadUrl) {
        return AdUtil.getPackagePath(downloadUrl);
    }

    /**
     * check the APK if exist
     *
     * @param downloadUrl
     * @return true if exist or false
     */
    public static boolean checkApkExist(String downloadUrl) {
        File apkFile = new File(getApkPath(downloadUrl));
        return apkFile.exists();
    }

    /**
     * 获取文件名
     *
     * @param downloadUrl
     * @return
     */
    public static String getAPkName(String downloadUrl) {
        if (downloadUrl == null) {
            return null;
        } else {
            return Utils.md5(downloadUrl);
        }
    }
}
