/*
 * Every callback runs later on the main looper, never inside the calling method. startWithAppID
 * reads the listener list when its runnable runs, while playAD copies the list at the call, so
 * listeners added or removed afterwards do not change that play. The close runnable is posted
 * after the show runnable, so it always runs second.
 */
package com.centrixlink.SDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CentrixLink SDK's Centrixlink (ad service, not rebuilt): only the members this project calls.
 * A start with a non-empty app id holds one ad; playing it reports will-show, did-show, then close with playFinished.
 */
public class Centrixlink {

    private static Centrixlink sInstance;

    private final ArrayList<CentrixlinkVideoADListener> mListeners = new ArrayList<CentrixlinkVideoADListener>();
    private boolean mAdPlayable;

    public static synchronized Centrixlink sharedInstance() {
        if (sInstance == null) {
            sInstance = new Centrixlink();
        }
        return sInstance;
    }

    public void startWithAppID(Activity activity, String appId, String appKey) {
        mAdPlayable = !TextUtils.isEmpty(appId);
        post(new Runnable() {
            @Override
            public void run() {
                for (CentrixlinkVideoADListener listener : new ArrayList<CentrixlinkVideoADListener>(mListeners)) {
                    listener.centrixLinkHasPreloadAD(mAdPlayable);
                }
            }
        });
    }

    public void addEventListeners(CentrixlinkVideoADListener listener) {
        mListeners.add(listener);
    }

    public void removeEventListeners(CentrixlinkVideoADListener listener) {
        mListeners.remove(listener);
    }

    /** The project only passes null. */
    public void setDebugCallBack(Object callBack) {
    }

    public boolean isAdPlayable() {
        return mAdPlayable;
    }

    public void playAD(Activity activity) {
        final ArrayList<CentrixlinkVideoADListener> listeners = new ArrayList<CentrixlinkVideoADListener>(mListeners);
        final Map<String, Object> map = new HashMap<String, Object>();
        if (!mAdPlayable) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (CentrixlinkVideoADListener listener : listeners) {
                        listener.centrixLinkVideoADShowFail(map);
                    }
                }
            });
            return;
        }
        map.put("playFinished", Boolean.TRUE);
        post(new Runnable() {
            @Override
            public void run() {
                for (CentrixlinkVideoADListener listener : listeners) {
                    listener.centrixLinkVideoADWillShow(map);
                    listener.centrixLinkVideoADDidShow(map);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                for (CentrixlinkVideoADListener listener : listeners) {
                    listener.centrixLinkVideoADClose(map);
                }
            }
        });
    }

    /** Adds nothing to the screen: shows, finishes and closes, or fails when started without an app id. */
    public void playSplashAD(Activity activity, final SplashADEventListener listener) {
        final Map<String, Object> map = new HashMap<String, Object>();
        if (!mAdPlayable) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.centrixlinkSplashADShowFail(new AD_PlayError(1, "no app id"));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.centrixlinkSplashADDidShow(map);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.centrixlinkSplashADFinished(map);
                listener.centrixlinkSplashADClosed(map);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
