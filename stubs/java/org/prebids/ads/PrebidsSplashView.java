/**
 * Stand-in for the Innotech SDK's PrebidsSplashView (ad service, not rebuilt): only the members this project calls.
 * A load with a non-empty app key and block id reports presented, then dismissed; otherwise failed. Adds nothing to
 * its container.
 */
package org.prebids.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

public class PrebidsSplashView {

    /** The callbacks InnotechSplash implements. */
    public interface Listener {
        void onAdPresent();

        void onAdClick();

        void onAdDismissed();

        void onAdFailed(String reason);
    }

    private final boolean mUsable;
    private Listener mListener;

    public PrebidsSplashView(Activity activity, ViewGroup container, String appKey, String blockId) {
        mUsable = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(blockId);
    }

    public void setAdListener(Listener listener) {
        mListener = listener;
    }

    public void loadAd() {
        if (mUsable) {
            post(0);
            post(1);
        } else {
            post(2);
        }
    }

    private void post(final int what) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                switch (what) {
                    case 0:
                        mListener.onAdPresent();
                        break;
                    case 1:
                        mListener.onAdDismissed();
                        break;
                    default:
                        mListener.onAdFailed("empty app key or block id");
                        break;
                }
            }
        });
    }
}
