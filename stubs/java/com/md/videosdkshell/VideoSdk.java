package com.md.videosdkshell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.md.listener.OnPlayListenner;
import com.md.listener.OnReadyListenner;

/**
 * Stand-in for the LmJoy SDK's VideoSdk (ad service, not rebuilt): only the members this project calls.
 * After init with a non-empty app id a video is ready; playing it reports play finish, then detail close.
 */
public class VideoSdk {

    private static boolean sReady;

    public static void init(Context context, String appId, String channelId) {
        sReady = !TextUtils.isEmpty(appId);
    }

    public static void inReady(final OnReadyListenner listener) {
        final boolean ready = sReady;
        post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.onIsReady();
                } else {
                    listener.onNotReady("not initialised with an app id");
                }
            }
        });
    }

    public static void playStimulateVideo(final OnPlayListenner listener) {
        if (!sReady) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayFail("no video ready");
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPlayFinish();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoDetailClose();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
