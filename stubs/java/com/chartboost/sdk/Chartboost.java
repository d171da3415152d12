/*
 * All state is static and shared by the whole process. A location counts as cached only once its
 * posted cache event runs on the main looper, so a has-check made right after a cache call still
 * returns false. Each show removes the location at once. An event with no delegate set still
 * updates the cache sets but notifies no one.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;

/**
 * Stand-in for the Chartboost SDK's Chartboost (ad service, not rebuilt): only the members this project calls. One
 * delegate for the whole process. After a start with a non-empty app id, caching a location reports it cached, else
 * a load failure; showing a cached rewarded video reports display, completion with reward, then dismiss, and a cached
 * interstitial display, then dismiss.
 */
public final class Chartboost {

    private static final int INITIALIZED = 0;
    private static final int VIDEO_CACHED = 1;
    private static final int VIDEO_FAILED = 2;
    private static final int VIDEO_DISPLAYED = 3;
    private static final int VIDEO_COMPLETED = 4;
    private static final int VIDEO_DISMISSED = 5;
    private static final int INTERSTITIAL_CACHED = 6;
    private static final int INTERSTITIAL_FAILED = 7;
    private static final int INTERSTITIAL_DISPLAYED = 8;
    private static final int INTERSTITIAL_DISMISSED = 9;

    private static final HashSet<String> sRewardedVideos = new HashSet<String>();
    private static final HashSet<String> sInterstitials = new HashSet<String>();
    private static String sAppId;
    private static ChartboostDelegate sDelegate;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sAppId = appId;
        if (!TextUtils.isEmpty(appId)) {
            post(INITIALIZED, null);
        }
    }

    public static void setActivityCallbacks(boolean enabled) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void cacheRewardedVideo(String location) {
        post(TextUtils.isEmpty(sAppId) ? VIDEO_FAILED : VIDEO_CACHED, location);
    }

    public static boolean hasRewardedVideo(String location) {
        return sRewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        if (!hasRewardedVideo(location) || (sDelegate != null && !sDelegate.shouldDisplayRewardedVideo(location))) {
            return;
        }
        sRewardedVideos.remove(location);
        post(VIDEO_DISPLAYED, location);
        post(VIDEO_COMPLETED, location);
        post(VIDEO_DISMISSED, location);
    }

    public static void cacheInterstitial(String location) {
        post(TextUtils.isEmpty(sAppId) ? INTERSTITIAL_FAILED : INTERSTITIAL_CACHED, location);
    }

    public static boolean hasInterstitial(String location) {
        return sInterstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        if (!sInterstitials.remove(location)) {
            return;
        }
        post(INTERSTITIAL_DISPLAYED, location);
        post(INTERSTITIAL_DISMISSED, location);
    }

    private static void post(final int event, final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (event == VIDEO_CACHED) {
                    sRewardedVideos.add(location);
                } else if (event == INTERSTITIAL_CACHED) {
                    sInterstitials.add(location);
                }
                ChartboostDelegate delegate = sDelegate;
                if (delegate == null) {
                    return;
                }
                switch (event) {
                    case INITIALIZED: delegate.didInitialize(); break;
                    case VIDEO_CACHED: delegate.didCacheRewardedVideo(location); break;
                    case VIDEO_FAILED: delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND); break;
                    case VIDEO_DISPLAYED: delegate.didDisplayRewardedVideo(location); break;
                    case VIDEO_COMPLETED: delegate.didCompleteRewardedVideo(location, 1); break;
                    case VIDEO_DISMISSED: delegate.didDismissRewardedVideo(location); break;
                    case INTERSTITIAL_CACHED: delegate.didCacheInterstitial(location); break;
                    case INTERSTITIAL_FAILED: delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND); break;
                    case INTERSTITIAL_DISPLAYED: delegate.didDisplayInterstitial(location); break;
                    default: delegate.didDismissInterstitial(location); break;
                }
            }
        });
    }
}
