/*
 * Schedules up to three preload retries for the interstitial platform stored by setPlatformParams,
 * running them on a main-looper Handler. Each generatePlatformRequest call bumps that platform's
 * attempt count in mHashMap and posts one message, the first delayed 5000 ms and the next two
 * immediate. When a message is handled, preload runs with the parameters stored at that moment,
 * not those present when the message was posted.
 */
package com.valretix.aggregationad.retry;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valretix.aggregationad.inteface.InterstitialPlatformInterface;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

import java.util.HashMap;

public class RetryManager {
    private static final String TAG = "ValretixAd_RetryManager";
    private static RetryManager retryManager;
    /**
     * Attempt count per platform object, 1 to 3; an absent key means no retry has been scheduled
     * yet. Nothing in this class removes entries, so a platform gets at most three retries per
     * instance.
     */
    public HashMap<InterstitialPlatformInterface, Integer> mHashMap = new HashMap<>();
    private InterstitialPlatformInterface mPlatformInterface;
    private Activity mActivity;
    private String mAppkey;
    private String mOurBlockId;
    private String mThirdPartyBlockId;
    private String mAppSecret;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    /**
     * Static, so each constructor call replaces the shared Handler that generatePlatformRequest
     * posts to.
     */
    private static Handler mHandler;
    private static final int PLATFORM = 1;
    private static final int PLATFORM_AGAIN = 2;
    private static final int PLATFORM_THIRD = 3;

    public RetryManager() {
        initHandler();
    }

    public static synchronized RetryManager getInstance() {
        if (retryManager == null) {
            retryManager = new RetryManager();
        }
        return retryManager;
    }

    /**
     * Call before generatePlatformRequest: the platform stored here is the attempt-count key and,
     * with the other values, is read when a queued retry runs.
     */
    public void setPlatformParams(InterstitialPlatformInterface platformInterface, Activity activity,
                                  String appkey, String ourBlockId,
                                  String thirdPartyBlockId, String appSecret,
                                  InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        mPlatformInterface = platformInterface;
        mActivity = activity;
        mAppkey = appkey;
        mOurBlockId = ourBlockId;
        mThirdPartyBlockId = thirdPartyBlockId;
        mAppSecret = appSecret;
        mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
    }

    private void initHandler() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PLATFORM:
                        executePlatformRequest(String.valueOf(msg.obj), mInterstitialAggregationAdEventListener);
                        // Drops any other queued message with this code, so duplicate posts of one
                        // attempt collapse into the one just run.
                        mHandler.removeMessages(PLATFORM);
                        break;
                    case PLATFORM_AGAIN:
                        executePlatformRequest(String.valueOf(msg.obj), mInterstitialAggregationAdEventListener);
                        mHandler.removeMessages(PLATFORM_AGAIN);
                        break;
                    case PLATFORM_THIRD:
                        executePlatformRequest(String.valueOf(msg.obj), mInterstitialAggregationAdEventListener);
                        mHandler.removeMessages(PLATFORM_THIRD);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Example: the first call stores 1 and runs preload after 5 s; the second sees 1, stores 2 and
     * posts at once; the third sees 2, stores 3 and posts at once; a fourth sees 3 and posts
     * nothing.
     */
    public void generatePlatformRequest(String name) {
        if (mHashMap.containsKey(mPlatformInterface)) {
            if (mHashMap.get(mPlatformInterface) == 1) {
                mHashMap.put(mPlatformInterface, 2);
                Message msg = new Message();
                msg.what = PLATFORM_AGAIN;
                msg.obj = name;
                mHandler.sendMessage(msg);
            } else if (mHashMap.get(mPlatformInterface) == 2) {
                mHashMap.put(mPlatformInterface, 3);
                Message msg = new Message();
                msg.what = PLATFORM_THIRD;
                msg.obj = name;
                mHandler.sendMessage(msg);
            }
        } else {
            mHashMap.put(mPlatformInterface, 1);
            Message msg = new Message();
            msg.what = PLATFORM;
            msg.obj = name;
            mHandler.sendMessageDelayed(msg, 5000);
        }
    }

    private void executePlatformRequest(String name, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        // Skips silently when no platform or listener has been set.
        if (null != mPlatformInterface && null != interstitialAggregationAdEventListener) {
            mPlatformInterface.preload(mActivity, mAppkey, mThirdPartyBlockId, mAppSecret, mOurBlockId, interstitialAggregationAdEventListener);
        }
    }
}
