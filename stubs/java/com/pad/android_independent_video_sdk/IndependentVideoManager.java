/*
 * Imitates the Domob video manager with no download. In this stub, init sets a cached flag from
 * whether the publisher id is non-empty, and later checks and presents answer from that flag
 * alone. Each callback is posted to the main thread and sent to a copy of the listener list.
 */
package com.pad.android_independent_video_sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Stand-in for the Domob SDK's IndependentVideoManager (ad service, not rebuilt): only the members this project calls.
 * After init with a non-empty publisher id it loads a video unprompted and reports it cached; an empty id reports a
 * load error. Presenting reports will-present, complete play, then closed.
 */
public class IndependentVideoManager {

    private static IndependentVideoManager sInstance;

    private final ArrayList<IndependentVideoListener> mListeners = new ArrayList<IndependentVideoListener>();
    private boolean mCached;

    /** Returns the one shared manager. */
    public static synchronized IndependentVideoManager newInstance() {
        if (sInstance == null) {
            sInstance = new IndependentVideoManager();
        }
        return sInstance;
    }

    public void init(Context context, String publisherId) {
        final boolean usable = !TextUtils.isEmpty(publisherId);
        mCached = usable;
        post(new Runnable() {
            @Override
            public void run() {
                for (IndependentVideoListener listener : listeners()) {
                    if (usable) {
                        listener.videoDidStartLoad();
                        listener.videoDidFinishLoad(true);
                        listener.videoVailable(IndependentVideoAvailableState.VideoStateFinishedCache);
                    } else {
                        listener.videoDidLoadError("empty publisher id");
                    }
                }
            }
        });
    }

    public void disableShowAlert(Context context, boolean disable) {
    }

    public void addIndependentVideoListener(IndependentVideoListener listener) {
        mListeners.add(listener);
    }

    public void removeIndependentVideoListener(IndependentVideoListener listener) {
        mListeners.remove(listener);
    }

    public void checkVideoAvailable(Context context) {
        final IndependentVideoAvailableState state = mCached
                ? IndependentVideoAvailableState.VideoStateFinishedCache
                : IndependentVideoAvailableState.VideoStateNoExist;
        post(new Runnable() {
            @Override
            public void run() {
                for (IndependentVideoListener listener : listeners()) {
                    listener.videoVailable(state);
                }
            }
        });
    }

    public void presentIndependentVideo(Activity activity) {
        if (!mCached) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (IndependentVideoListener listener : listeners()) {
                        listener.videoPlayError("no cached video");
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (IndependentVideoListener listener : listeners()) {
                    listener.videoWillPresent();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                for (IndependentVideoListener listener : listeners()) {
                    listener.videoCompletePlay();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                for (IndependentVideoListener listener : listeners()) {
                    listener.videoDidClosed();
                }
            }
        });
    }

    private ArrayList<IndependentVideoListener> listeners() {
        return new ArrayList<IndependentVideoListener>(mListeners);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
