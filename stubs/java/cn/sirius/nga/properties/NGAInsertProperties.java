/**
 * Stand-in for the Aliyun NGA SDK's NGAInsertProperties (ad service, not rebuilt): only the members this project calls,
 * plus closeNextVideoEarly for the user's close of the next video before its end.
 * Once loaded, the properties object is also the controller handed to onReadyAd.
 */
package cn.sirius.nga.properties;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

public class NGAInsertProperties implements NGAInsertController {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private final String mPosId;
    private NGAInsertListener mListener;
    boolean mReady;
    private static boolean sCloseEarly;

    public NGAInsertProperties(Activity activity, String appId, String posId, ViewGroup container) {
        mAppId = appId;
        mPosId = posId;
    }

    public void setListener(NGAInsertListener listener) {
        mListener = listener;
    }

    /** Called by NGASDK.loadAd: ready when both ids are usable, else the error callback. */
    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = !TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mPosId);
                if (mListener == null) {
                    return;
                }
                mListener.onRequestAd();
                if (mReady) {
                    mListener.onReadyAd(NGAInsertProperties.this);
                } else {
                    mListener.onErrorAd(1, "empty appId or posId");
                }
            }
        });
    }

    public static void closeNextVideoEarly() {
        sCloseEarly = true;
    }

    /** A loaded ad reports shown, then (video, unless closed early) completed, then closed. */
    @Override
    public void showAd() {
        if (!mReady || mListener == null) {
            return;
        }
        mReady = false;
        final boolean closeEarly = sCloseEarly;
        sCloseEarly = false;
        mHandler.post(new Runnable() {
            private int mStep;

            @Override
            public void run() {
                switch (mStep++) {
                    case 0:
                        mListener.onShowAd();
                        break;
                    case 1:
                        if (mListener instanceof NGAVideoListener && !closeEarly) {
                            ((NGAVideoListener) mListener).onCompletedAd();
                        }
                        break;
                    default:
                        mListener.onCloseAd();
                        return;
                }
                mHandler.post(this);
            }
        });
    }

    @Override
    public void cancelAd() {
        mReady = false;
    }

    @Override
    public void closeAd() {
        mReady = false;
    }
}
