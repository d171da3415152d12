/*
 * Keeps one shared instance whose playable flag init sets from whether the app id is non-empty,
 * and posts every callback to the main thread. Each callback walks a copy of the listener list, so
 * a listener may be removed during a callback.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Stand-in for the Vungle SDK's VunglePub (ad service, not rebuilt): only the members this project calls.
 * init with a non-empty app id makes an ad playable; an empty one reports it unavailable. playAd reports start,
 * a completed view, then a successful end.
 */
public class VunglePub {

    private static final int VIDEO_LENGTH_MILLIS = 30 * 1000;

    private static VunglePub sInstance;

    private final ArrayList<EventListener> mListeners = new ArrayList<EventListener>();
    private boolean mPlayable;

    public static synchronized VunglePub getInstance() {
        if (sInstance == null) {
            sInstance = new VunglePub();
        }
        return sInstance;
    }

    public void init(Context context, String appId) {
        mPlayable = !TextUtils.isEmpty(appId);
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners()) {
                    if (mPlayable) {
                        listener.onAdPlayableChanged(true);
                    } else {
                        listener.onAdUnavailable("empty app id");
                    }
                }
            }
        });
    }

    public void setEventListeners(EventListener listener) {
        mListeners.clear();
        mListeners.add(listener);
    }

    public void removeEventListeners(EventListener listener) {
        mListeners.remove(listener);
    }

    public boolean isAdPlayable() {
        return mPlayable;
    }

    public void playAd() {
        if (!mPlayable) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners()) {
                    listener.onAdStart();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners()) {
                    listener.onVideoView(true, VIDEO_LENGTH_MILLIS, VIDEO_LENGTH_MILLIS);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners()) {
                    listener.onAdEnd(true, false);
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    private ArrayList<EventListener> listeners() {
        return new ArrayList<EventListener>(mListeners);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
