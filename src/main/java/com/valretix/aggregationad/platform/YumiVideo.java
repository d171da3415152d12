/*
 * Adapts a third-party video SDK to VideoBasePlatform without a compile-time dependency, since
 * every call to its media class and listener interface goes through reflection. preload checks
 * that the class exists and posts a cache-start report. It then builds the media object once on
 * the UI thread, attaches a proxy listener and requests an ad unless one is already prepared.
 * YumiMediaHandler turns SDK callbacks into status changes, stat reports and VideoEventListener
 * calls, while show either plays a prepared ad or reports a play failure. mStatusCode, mOurBlockId
 * and isReward are shared by these paths, and onDestory drops the media object so the next preload
 * rebuilds it.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Video adapter that reaches the Yumi media SDK only through reflection, like YumiInterstitial; its
 * listener is a reflection proxy. Status: 0 before preload, 1 while loading, 2 when prepared, 3 once
 * playback starts, 4 after a load failure or a reflection error.
 */
public class YumiVideo extends VideoBasePlatform {

    private static final String TAG = "ValretixAd_YumiVideo";
    //平台名
    public static final String NAME = AggregationAdConfiguration.Yumi;
    //平台版本号
    public static final String VERSION = AggregationAdConfiguration.YumiVersion;
    //广告SDK类全名
    public static final String CLASS_NAME = "com.yumi.android.sdk.ads.publish.YumiMedia";
    /**
     * Interface that the reflection proxy built in preload implements, and the parameter type
     * looked up for setMediaEventListener.
     */
    private static final String LISTENER_NAME = "com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener";

    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    private Activity mActivity;
    private Context mContext;
    /**
     * Replaced on each preload, so callbacks go to whichever listener was given last.
     */
    private VideoEventListener mVideoEventListener;
    /**
     * Starts empty, so reports and callbacks that fire before the first show carry an empty block
     * id; show only overwrites it with a non-empty id.
     */
    private String mOurBlockId = "";
    /**
     * Set together with yumiMediaInstance inside the UI-thread runnable; both stay null until that
     * runnable succeeds, and show and onDestory do nothing while the instance is null.
     */
    private Class<?> yumiMedia = null;
    private Object yumiMediaInstance;
    private boolean isReward = false;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Yumi getStatusCode: " + mStatusCode);
        }
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        try {
            // When the SDK class is not on the classpath, Class.forName throws and the method
            // returns without storing the listener or changing the status.
            Class<?> yumi = Class.forName(CLASS_NAME);
            if (yumi == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Yumi preload: " + pActivity + " " + pAppkey + " " + pBlockId);
        }

        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;
        // Only the first activity's application context is kept, and it is used for every later
        // stat report, including those from show and the callbacks.
        if (mContext == null) {
            mContext = pActivity.getApplicationContext();
        }
        //初始化上报
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                .generateReportInfoBean("", AggregationAdConfiguration.POST_CACHE_START, VERSION, NAME, AggregationAdConfiguration.VideoAd));

        // The SDK object is created and called on the main thread, and preload returns before the
        // request starts, so callers learn the outcome from getStatusCode or the listener.
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The media object and its listener are built once; later preloads only request again.
                    if (yumiMediaInstance == null) {
                        yumiMedia = Class.forName(CLASS_NAME);
                        // Construction happens only once, so app keys passed to later preloads are
                        // ignored, and the activity used is the one current when the runnable
                        // runs.
                        Constructor<?> constructor = yumiMedia.getConstructor(Activity.class, String.class);
                        Object instance = constructor.newInstance(mActivity, pAppkey);
                        Class<?> listenerClass = Class.forName(LISTENER_NAME);
                        // The proxy is defined in the listener interface's own class loader so
                        // that its type matches the parameter of setMediaEventListener.
                        Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                                new Class<?>[]{listenerClass}, new YumiMediaHandler());
                        yumiMedia.getDeclaredMethod("setMediaEventListener", listenerClass).invoke(instance, listener);
                        // Assigned only after the listener is attached, so a failure partway
                        // through leaves the instance null and the next preload repeats the whole
                        // setup.
                        yumiMediaInstance = instance;
                    }
                    // An ad that is already prepared is marked ready without a new request.
                    // Otherwise the status becomes loading and the result arrives later through
                    // onMediaPrepared or onMediaPreparedFailed. getDeclaredMethod finds only
                    // methods declared on the media class itself, not inherited ones.
                    if ((Boolean) yumiMedia.getDeclaredMethod("isMediaPrepared").invoke(yumiMediaInstance)) {
                        mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                    } else {
                        mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                        yumiMedia.getDeclaredMethod("requestYumiMedia").invoke(yumiMediaInstance);
                    }
                } catch (Exception e) {
                    // Any reflection failure, including an exception thrown inside the SDK, marks
                    // the adapter failed, and no listener callback is made from here.
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pOurBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Yumi show: " + pActivity + " " + yumiMediaInstance);
        }
        // An empty id keeps the one stored by an earlier show.
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }

        // 上报
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.VideoAd));

        // The show report above is posted whether or not anything plays; with no media object
        // nothing else happens and the listener gets no callback.
        if (yumiMediaInstance != null) {
            try {
                if ((Boolean) yumiMedia.getDeclaredMethod("isMediaPrepared").invoke(yumiMediaInstance)) {
                    yumiMedia.getDeclaredMethod("showMedia").invoke(yumiMediaInstance);
                } else {
                    // onPlayFailed receives the id passed to this call, which may be empty, while
                    // the handler's callbacks use the stored mOurBlockId.
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onPlayFailed(pActivity, pOurBlockId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestory() {
        // Releasing the SDK object and nulling the field makes the next preload build a new
        // instance and proxy; mStatusCode is not reset here.
        if (yumiMediaInstance != null) {
            try {
                yumiMedia.getDeclaredMethod("onDestroy").invoke(yumiMediaInstance);
            } catch (Exception e) {
                e.printStackTrace();
            }
            yumiMediaInstance = null;
        }
    }

    /**
     * Yumi media callbacks, received through a reflection proxy. Each forwards to the listener stored by
     * preload and reports the block id kept by the last show.
     */
    private class YumiMediaHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            // hashCode, equals and toString are answered by the handler itself, because returning
            // null from a proxied method with a primitive return type would throw a
            // NullPointerException.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, name);
            }
            // Callbacks are matched by method name only; names not listed are ignored, and every
            // listener call returns null.
            if ("onMediaPrepared".equals(name)) {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                //缓存完成上报
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                        .generateReportInfoBean("", AggregationAdConfiguration.POST_VIDEO_READY, VERSION, NAME, AggregationAdConfiguration.VideoAd));
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                }
            } else if ("onMediaPreparedFailed".equals(name)) {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                }
            } else if ("onMediaExposure".equals(name)) {
                // Exposure moves the status away from ready, so the adapter no longer reads as
                // ready until a later onMediaPrepared or preload.
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                //开始播放广告上报
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                        .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_START_VIDEO, VERSION, NAME, AggregationAdConfiguration.VideoAd));
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
                }
            } else if ("onMediaClicked".equals(name)) {
                //广告点击回调上报
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                        .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_TYPE_CLICK, VERSION, NAME, AggregationAdConfiguration.VideoAd));
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
                }
            } else if ("onMediaIncentived".equals(name)) {
                // Read and cleared by onMediaClosed.
                isReward = true;
            } else if ("onMediaClosed".equals(name)) {
                //视频播放完成关闭事件上报
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                        .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_END_VIDEO, VERSION, NAME, AggregationAdConfiguration.VideoAd));
                // Example: an incentive followed by a close posts the end report, then the reward
                // report, and passes true to onVideoFinished. A close with no incentive before it
                // posts only the end report and passes false.
                if (isReward) {
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                            .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_TYPE_REWARD, VERSION, NAME, AggregationAdConfiguration.VideoAd));
                }
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
                }
                // Cleared after the listener call so that a later play closed without an incentive
                // is not rewarded.
                isReward = false;
            }
            return null;
        }
    }
}
