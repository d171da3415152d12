/*
 * Holds the SDK's shared settings: platform name and version strings, load-state and result codes,
 * report event codes, ad type codes, database and table names, server hosts and API paths, and
 * storage directories. Most members are final, but a few static fields can change at runtime:
 * DebugControl writes DEBUG_MODE, HOST and POST_HOST, and the native and splash picture paths and
 * the per-platform status flags are not final either. The storage paths are chained string
 * concatenations, evaluated once when the class loads. Each one depends on the path declared
 * before it.
 */
package com.valretix.aggregationad;

import android.os.Environment;

/**
 * 接入字段配置类
 */
public class AggregationAdConfiguration {
    /**
     * Not final: DebugControl.setDebugMode writes it at runtime. It starts false, so debug logging
     * stays off until a caller turns it on.
     */
    public static boolean DEBUG_MODE = false;       // 开启调试模式，输入Log信息

    // Advertiser Impression：表示默认投放对应的对应类型广告的数量
    public static final String ADVERTISER_IMPRESSION_UPPER = "6";

    // Avertiser Impression : 表示默认投放对应的对应类型广告的数量上限
    public static final String IMPRESSION_UPPER = "4";

    /**
     * HouseAd and Valretix hold the same name string, while the two version constants beside them
     * hold different values.
     */
    public static final String HouseAd = "Valretix";// 聚合平台名称
    public static final String HouseAdVersion = "0.3.0";// 聚合平台版本号
    public static final String ValretixVersion = "1.5.8";// 聚合平台版本号

    public static final String AdwoVersion = "6.2";
    public static final String BaiduVersion = "5.6";
    public static final String GDTVersion = "4.9.542";
    public static final String IflytekVersion = "3.0";
    public static final String GDT_YS = "GDT_YS";
    public static final String LenovoVersion = "3.3";
    public static final String Iflytek = "Iflytek";// 科大讯飞视频广告平台名称
    public static final String Smaato = "Smaato";// Smaato视频广告平台名称
    public static final String SmaatoVersion = "5.1.2";// Smaato视频广告平台版本号
    public static final String Cwmobi = "Cwmobi";// 成为聚合SDK
    public static final String CwmobiVersion = "4.0";// 成为SDK版本号
    public static final String Tapjoy = "Tapjoy";// Tapjoy
    public static final String TapjoyVersion = "11.8.2";
    public static final String AdView = "Adview";// Adview聚合SDK
    public static final String AdViewVersion = "3.4.2";
    public static final String BaiduChannel = "BaiduChannel";
    public static final String BaiduChannelVersion = "1.1.0";
    public static final String JinliChannel = "JinliChannel";// 金立渠道
    public static final String JinliChannelVersion = "1.7.6.e";
    public static final String UC = "UC";// UC
    public static final String UCVersion = "1.7.0";
    public static final String Innotech = "Innotech";
    public static final String InnotechVersion = "1.6";
    public static final String Unity = "Unity";
    public static final String UnityVersion = "2.1.0";
    public static final String Mobvista = "Mobvista";// Mobvista
    public static final String MobvistaVersion = "8.1.42";
    public static final String Alldk = "Alldk";// Alldk
    public static final String AlldkVersion = "2.0.4";
    public static final String Meizu = "Meizu";// Meizu
    public static final String MeizuVersion = "2.2.4";

    public static final String Baidu = "Baidu";
    public static final String Inmobi = "Inmobi";
    public static final String InmobiVersion = "6.1.1";
    public static final String Uniplay = "Uniplay";
    public static final String UniplayVersion = "4.1.0";
    public static final String Oppo = "Oppo";// Oppo
    public static final String OppoVersion = "1.1.3";
    public static final String Yumi = "Yumi";// Yumi
    public static final String YumiVersion = "1.6.0";
    public static final String Dianru = "Dianru";// Dianru
    public static final String DianruVersion = "1.0.1";
    public static final String Aliyun = "Aliyun";// Aliyun
    public static final String AliyunVersion = "2.0.2";
    public static final String Dianview = "Dianview";
    public static final String DianviewVersion = "1.3.0";
    public static final String Adwo = "Adwo";
    public static final String Applovin = "Applovin";
    public static final String ApplovinVersion = "6.2.4";
    public static final String AdcolonyVersion = "2.3.6";
    public static final String Adcolony = "Adcolony";
    public static final String Centrixlink = "CentrixLink";
    public static final String CentrixlinkVersion = "2.3.0";
    public static final String Valretix = "Valretix";
    public static final String Facebook = "Facebook";
    public static final String FacebookVersion = "4.13.2";
    public static final String Lenovo = "LenovoAd";
    public static final String AdMob = "AdMob";
    public static final String AdMobVersion = "11.0.4";
    public static final String Chartboost = "Chartboost";
    public static final String ChartboostVersion = "6.5.1";
    public static final String CoolPad = "CoolPad";
    public static final String CoolPadVersion = "1.4.9";

    /**
     * Load states are distinct ints from 0 to 4. RETRY_LIMIT is a count, not a state, even though
     * its value 3 equals STATUS_CODE_FINISHED.
     */
    public static final int STATUS_CODE_INIT = 0;
    public static final int STATUS_CODE_LOADING = 1;
    public static final int STATUS_CODE_READY = 2;
    public static final int STATUS_CODE_FINISHED = 3;
    public static final int STATUS_CODE_FAILED = 4;
    public static final int RETRY_LIMIT = 3;


    public static final int duration = 1500;
    /**
     * Result codes are strings, so compare them with equals, not ==. The values declared here are
     * "0", "1", "2", "3" and "5".
     */
    public static final String NORMAL = "0";
    public static final String PARAM_ERROR = "1";
    public static final String NO_PLATFORM = "2";// 不支持渠道
    public static final String NETWORK_ERROR = "3";
    public static final String RANDOM_FAILED = "5";


    // 上报数据
    public static final String POST_START_VIDEO = "1";              //开始请求广告
    public static final String POST_END_VIDEO = "2";                //请求广告完成
    public static final String POST_TYPE_REWARD = "3";              //视频正常播放完成
    public static final String POST_TYPE_CLICK = "4";               //点击跳过视频按钮
    public static final String POST_CONFIG_READY = "5";             //拉取返回的配置数据
    public static final String POST_CACHE_START = "6";              //开始缓存视频
    public static final String POST_VIDEO_READY = "7";              //视频缓存完成
    public static final String POST_ONADSHOW = "8";                 //开始播放视频
    public static final String POST_ONADCLOSE = "9";                //视频播放结束
    public static final String POST_ONADCLICK = "10";               //点击广告
    public static final String POST_REQUEST_CONFIG = "11";          //拉取本次的配置数据
    public static final String POST_CONFIG_FINISHED = "12";         //拉取配置数据返回
    public static final String POST_CACHE_READY = "13";             //本地已经有缓存视频
    public static final String POST_REQUEST_AD = "14";              //请求广告
    public static final String POST_GET_CACHE_READY = "17";


    public static final String POST_REQUEST_NATIVE_AD = "43";       //信息流广告拉取广告数据
    public static final String POST_REQUEST_NATIVE_AD_SHOW = "45";  //信息流广告显示
    public static final String POST_REQUEST_NATIVE_AD_CLICK = "46";  //信息流广告点击

    public static final String POST_REQUEST_SPLASH = "33";          //开屏广告拉取广告数据
    public static final String POST_SPLASH_CACHE_READY = "34";      //开屏广告缓存完毕
    public static final String POST_SPLASH_SHOW = "35";             //开屏广告显示
    public static final String POST_SPLASH_CLICK = "36";            //开屏广告点击
    public static final String POST_SPLASH_CLOSE = "37";            //开屏广告关闭

    public static final String POST_REQUEST_NATIVE_CONFIG = "41";          //信息流广告开始拉取配置数据
    public static final String POST_REQUEST_NATIVE_CONFIG_FINISHED = "42";          //信息流广告配置数据返回成功

    public static final String POST_REQUEST_SPLASH_CONFIG = "31";          //开屏广告开始拉取配置数据
    public static final String POST_REQUEST_SPLASH_CONFIG_FINISHED = "32";          //开屏广告配置数据返回成功

    public static final String POST_INIT_SDK = "15";
    public static final String POST_SDK_SHOW = "16";


    public static final String POST_NATIVE_AD_CACHE_READY = "44";             //信息流广告缓存完毕


    public static final String POST_DOWNLOAD_APP = "91";             //开始下载 App
    public static final String POST_DOWNLOAD_APP_SUCCESS = "92";             //下载 App 成功
    public static final String POST_INSTALL_APP = "93";             //开始安装 App
    public static final String POST_INSTALL_APP_SUCCESS = "94";             //安装成功


    public static final String DEFUALT_CHANNEL_ID = "CURRENT00000";
    /**
     * Both lifecycles are milliseconds held as strings: 600000 / 60000 = 10 minutes and 1800000 /
     * 60000 = 30 minutes. Callers must parse them to a number first.
     */
    public static final String DEFUALT_SPLASH_CONFIG_LIFECYCLE = "600000"; // 开屏广告拉取配置数据10分钟
    public static final String DEFUALT_IS_SHOW_VIEW = "0"; // 开屏渠道显示失败状态标识
    public static final String CONFIG_LIFECYCLE = "1800000"; // 视频广告拉取配置数据30分钟
    public static final String DEFUALT_DELAY_TIME = "3000";
    /**
     * NOTIFICATION_DOWNLOAD_FINISHED and NOTIFICATION_DOWNLOAD both hold "1", so the two cannot be
     * told apart by value.
     */
    public static final String NOTIFICATION_DOWNLOADING = "0";
    public static final String NOTIFICATION_DOWNLOAD_FINISHED = "1";
    public static final String NOTIFICATION_DOWNLOAD = "1";

    /**
     * AnalysisBuilder puts sdk_version into the sdkVersion field of every report. The native and
     * splash versions are separate values.
     */
    public static final String sdk_version = "2.5.0";
    public static final String native_sdk_version = "0.1.0";
    public static final String splash_sdk_version = "0.2.0";

    // SharedPreferences 名称与键
    public static final String interstitialsp = "interstitialad";
    public static final String videosp = "videoad";
    public static final String priorit = "priorit";

    /**
     * The block and global config table names here are the same strings as BLOCK_CONFIG_TABLE and
     * GLOBAL_CONFIG_TABLE further down.
     */
    public static final String VIDEO_AGGREGATION_DATABASE = "video_aggregation_database.db";
    public static final String VIDEO_AGGREGATION_INFO_TABLE = "video_aggregation_info_table";
    public static final String VIDEO_BLOCK_CONFIG_TABLE = "block_config_table";
    public static final String VIDEO_GLOBAL_CONFIG_TABLE = "global_config_table";
    public static final String VIDEO_SHOW_LIMIT_TABLE = "shwo_limit_info_table";

    // 聚合视频广告类型
    public static final String VideoAd = "0";
    public static final String InterstitialAd = "1";
    public static final String NativeAd = "4";
    public static final String SplashAd = "3";

    // 数据库相关的常量
    public static final String AD_DATABASE_NAME = "interstital_aggregation_ad.db";
    public static final int DATABASE_VERSION = 5;
    public static final String AD_INFO_TABLE = "ad_info_table";
    public static final String SHORTCUT_TABLE = "shortcut_table";
    public static final String BLOCK_CONFIG_TABLE = "block_config_table";
    public static final String GLOBAL_CONFIG_TABLE = "global_config_table";
    public static final String NATIVE_GLOBAL_CONFIG_TABLE = "native_global_config_table";
    public static final String SHOW_LIMIT_TABLE = "show_limit_table";

    public static final String VIDEO_DOWNLOAD_TABLE = "download";

    /**
     * Every host ends with "/" and neither API path starts with one, so a host followed directly
     * by a path gives a single separator.
     */
    public static final String TEST_HOST = "http://test.api.adsdk.example/";// 获取配置测试环境地址
    public static final String DEV_HOST = "http://dev.api.adsdk.example/";// 获取配置开发环境地址
    public static final String FORMAL_HOST = "https://api.adsdk.example/";// 获取配置正式环境地址

    public static final String TEST_POST_HOST = "http://test.stat.adsdk.example/";// POST数据测试环境地址
    public static final String DEV_POST_HOST = "http://dev.stat.adsdk.example/";// POST数据开发环境地址
    public static final String FORMAL_POST_HOST = "https://stat.adsdk.example/";// POST数据正式环境地址

    /**
     * Not final, and they default to the formal pair. DebugControl.setTestEnvironment switches
     * both to the test pair together. A copy of the string read before the switch keeps the old
     * host.
     */
    public static String HOST = FORMAL_HOST;// 获取配置数据正式环境地址
    public static String POST_HOST = FORMAL_POST_HOST;// POST数据正式环境地址

    public static final String GET_API = "VideoAds/getPicAdList";
    public static final String POST_API = "stat";

    // 切换测试环境时校验的品牌MD5
    public static final String BRANDMD5 = "128A91D56276A09F9D8F26191DF92639";

    /**
     * Environment is queried once, when the class loads, and every path below is built from that
     * result.
     */
    public static final String DATA_DIR = Environment.getDataDirectory().getPath();// 内部存储器根目录
    /**
     * The app tree sits under a hidden directory, because its name starts with a dot, in external
     * storage.
     */
    public static final String SDCARD_ROOT_DIR = Environment
            .getExternalStorageDirectory().getPath() + "/.skynet/v2/";// sdcard根目录
    /**
     * For example, if external storage is /storage/emulated/0, AD_YS_PICTURE_ROOT_PATH works out
     * to /storage/emulated/0/.skynet/v2/valretix/pictures/YS/.
     */
    public static final String AD_ROOT_PATH = SDCARD_ROOT_DIR + "valretix/"; // 程序所有存储目录
    public static final String AD_PICTURE_ROOT_PATH = AD_ROOT_PATH
            + "pictures/"; // 程序所有图片存储目录
    public static final String AD_ICON_ROOT_PATH = AD_ROOT_PATH
            + "icon/"; // 程序图标存储目录
    public static final String AD_VIDEO_ROOT_PATH = AD_ROOT_PATH
            + "videos/";// 程序所有视频存储目录
    public static final String AD_YS_PICTURE_ROOT_PATH = AD_PICTURE_ROOT_PATH
            + "YS/";// YS广告图片存储目录
    public static final String AD_NATIVE_PICTURE_ROOT_PATH = AD_PICTURE_ROOT_PATH
            + "Native/";// Native广告图片存储目录
    /**
     * Not final, so it can be pointed elsewhere at runtime. The final AD_NATIVE_PICTURE_ROOT_PATH
     * keeps the default.
     */
    public static String AD_NATIVE_PICTURE_ROOT_PATH_REAL = AD_NATIVE_PICTURE_ROOT_PATH;// Native广告图片存储目录
    /**
     * Also not final, unlike the other paths built from AD_PICTURE_ROOT_PATH.
     */
    public static String AD_SPLASH_PICTURE_ROOT_PATH = AD_PICTURE_ROOT_PATH
            + "Splash/";// 开屏广告图片存储目录

    /**
     * The two database directories differ: one sits under pictures/ and the other under videos/.
     */
    public static final String AD_PICTURE_DATABASE_ROOT_PATH = AD_PICTURE_ROOT_PATH
            + "database/";//用于存放聚合平台广告数据库

    public static final String AD_VIDEO_DATABASE_ROOT_PATH = AD_VIDEO_ROOT_PATH
            + "database/";//用于存放聚合平台广告数据库

    public static final String AD_APK_ROOT_PATH = AD_ROOT_PATH
            + "apk/";// 程序安装包存放目录

    // 聚合平台渠道类型
    public static final String GDT = "GDT"; // 广点通聚合SDK
    /**
     * Mutable per-platform flags that start false. Nothing in this class changes them.
     */
    public static boolean oppoStatus = false;

    public static boolean lenovoStatus = false;

    public static boolean mobvistaStatus = false;



}
