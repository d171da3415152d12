package com.pc.android.video.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pc.android.core.api.Pingcoo;

/**
 * Stand-in for the Pingcoo SDK's PingcooVideo (ad service, not rebuilt): only the members this project calls.
 * A video is available once Pingcoo was initialised with a non-empty app key; otherwise the SDK reports itself
 * disabled. showPop reports a successful show, or a failed one without a video.
 */
public class PingcooVideo {

    private static PingcooVideo sInstance;

    public static synchronized PingcooVideo getInstance() {
        if (sInstance == null) {
            sInstance = new PingcooVideo();
        }
        return sInstance;
    }

    public void isAvailable(Activity activity, final VideoIsAvailableCallback callback) {
        final boolean ready = Pingcoo.getInstance().isInitialized();
        post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    callback.onAvailable(true);
                } else {
                    callback.onDisabled();
                }
            }
        });
    }

    public void showPop(Activity activity, final VideoPlayListener listener) {
        final boolean ready = Pingcoo.getInstance().isInitialized();
        post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.onVideoShowSuccess();
                } else {
                    listener.onVideoShowFail();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
