/*
 * Integer error codes from 101 to 116, each with its cause noted beside it.
 */
package com.valretix.aggregationad;

/*
 * 聚合平台错误代码类
 */

public class ErrorCode {
    /**
     * The codes are consecutive, so a new one would normally take 117. The two config-failure
     * codes for splash and native follow on from the general one.
     */
    public final static int REQUEST_CONFIG_FAILED = 101;//拉取配置数据失败；无广告可展示；
    public final static int DATABASE_ERRROR = 102;//广告落地数据库存储失败；
    public final static int ACTIVITY_ERROR = 103;//假缓存情况下，窗口创建失败；
    public final static int IMAGE_DOWNLOAD_FAILED = 104;//假缓存情况下，图片加载失败；
    public final static int NETWORK_ERROR = 105;// 假缓存情况下，图片等资源加载失败；
    public final static int SHOW_ERROR = 106;//sdk广告没有展示；
    public final static int IMAGE_NAME_ERROR = 107;//图片名称为空；
    public final static int BLOCKID_ERROR = 108;//blockId 非法；
    public final static int APPKEY_ERROR = 109;//appkey 非法；
    public final static int EXTERNAL_STORE_ERROR = 110;//外置存储空间不足；
    public final static int PERMISSION_WRITE_EXTERNAL_STORAGE = 111;//程序没有申请WRITE_EXTERNAL_STORAGE；
    public final static int AD_INSTALLED = 112;//广告已经下载；
    public final static int IMAGE_URL_ERROR = 113;//图片链接为空；
    public final static int AD_CONFIG_LIST_ERROR = 114;//广告配置数据列表为空；
    public final static int REQUEST_SPLASH_CONFIG_FAILED = 115;//拉取开屏广告配置数据失败；无广告可展示；
    public final static int REQUEST_NATIVE_CONFIG_FAILED = 116;//拉取信息流广告配置数据失败；无广告可展示；
}
