package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Unity Ads SDK's UnityAds (ad service, not rebuilt): only the members this project calls.
 * initialize with a non-empty game id makes the placement ready; an empty one reports an error. show reports start,
 * then a completed finish.
 */
public class UnityAds {

    private static final String PLACEMENT_ID = "video";

    private static IUnityAdsListener sListener;
    private static boolean sReady;

    public enum FinishState {
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        INVALID_ARGUMENT
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener) {
        sListener = listener;
        sReady = !TextUtils.isEmpty(gameId);
        post(new Runnable() {
            @Override
            public void run() {
                if (sReady) {
                    listener.onUnityAdsReady(PLACEMENT_ID);
                } else {
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "empty game id");
                }
            }
        });
    }

    public static boolean isReady() {
        return sReady;
    }

    public static void show(Activity activity) {
        final IUnityAdsListener listener = sListener;
        if (!sReady || listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsStart(PLACEMENT_ID);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsFinish(PLACEMENT_ID, FinishState.COMPLETED);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
