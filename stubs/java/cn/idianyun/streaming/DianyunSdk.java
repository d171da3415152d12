package cn.idianyun.streaming;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import adserver.AdServer;
import cn.idianyun.streaming.listener.DYSdkListener;
import cn.idianyun.streaming.listener.OnCheckPlayableListener;

/**
 * Stand-in for the Dianyun ("Changxian") SDK's DianyunSdk (ad service, not rebuilt): only the members this project
 * calls, plus tapDownloadButton for the user's tap on the download button of a playing video, and closeNextVideoEarly
 * for the user's close of the next video after EARLY_CLOSE_MS.
 * initSdk succeeds for a non-empty app key; launch plays a VIDEO_LENGTH_MS video: start at once, then pause with the
 * played time and stop when it ends.
 */
public class DianyunSdk {

    private static final long VIDEO_LENGTH_MS = 30 * 1000;
    private static final long EARLY_CLOSE_MS = 5 * 1000;

    private static DianyunSdk sInstance;

    private boolean mInitialized;
    private DYSdkListener mPlaying;
    private boolean mCloseEarly;

    public static synchronized DianyunSdk getInstance() {
        if (sInstance == null) {
            sInstance = new DianyunSdk();
        }
        return sInstance;
    }

    public static boolean initSdk(Context context, String appKey) {
        getInstance().mInitialized = !TextUtils.isEmpty(appKey);
        return getInstance().mInitialized;
    }

    public static void finiSdk() {
        getInstance().mInitialized = false;
    }

    public void checkPlayable(final OnCheckPlayableListener listener) {
        final boolean playable = mInitialized;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckPlayable(playable);
            }
        }, 0);
    }

    public void launch(Activity activity, final DYSdkListener listener, int gameId, boolean landscape) {
        if (!mInitialized) {
            return;
        }
        final long[] startTime = new long[1];
        post(new Runnable() {
            @Override
            public void run() {
                startTime[0] = SystemClock.uptimeMillis();
                mPlaying = listener;
                listener.onStart();
            }
        }, 0);
        post(new Runnable() {
            @Override
            public void run() {
                mPlaying = null;
                listener.onPause(SystemClock.uptimeMillis() - startTime[0]);
                listener.onStop();
            }
        }, mCloseEarly ? EARLY_CLOSE_MS : VIDEO_LENGTH_MS);
        mCloseEarly = false;
    }

    /**
     * The user's close of the next launched video EARLY_CLOSE_MS after its start.
     */
    public void closeNextVideoEarly() {
        mCloseEarly = true;
    }

    /**
     * The user's tap on the download button inside the playing video: hands the listener the demo app to download.
     * Does nothing, and returns false, while no video plays.
     */
    public boolean tapDownloadButton() {
        if (mPlaying == null) {
            return false;
        }
        JSONObject app = new JSONObject();
        try {
            app.put("appName", "Stand-in Demo App");
            app.put("apkName", "demo.apk");
            app.put("packageName", "com.standin.demoapp");
            app.put("downloadUrl", AdServer.staticUrl("demo.apk"));
            app.put("iconUrl", AdServer.staticUrl("icon.png"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mPlaying.onDownloadClick(app.toString());
    }

    private static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
