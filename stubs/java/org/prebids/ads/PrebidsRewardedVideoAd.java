/**
 * Stand-in for the Innotech SDK's PrebidsRewardedVideoAd (ad service, not rebuilt): only the members this project calls.
 * A load with a non-empty app key and block id loads; a show of a loaded ad reports presented, rewarded, then dismissed.
 */
package org.prebids.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class PrebidsRewardedVideoAd {

    /** The callbacks InnotechVideo implements. */
    public interface Listener {
        void onAdLoaded();

        void onAdFailed(String reason);

        void onAdPresent();

        void onAdClick();

        void onReward();

        void onAdDismissed();
    }

    private final boolean mUsable;
    private Listener mListener;
    private boolean mLoaded;

    public PrebidsRewardedVideoAd(Activity activity, String appKey, String blockId) {
        mUsable = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(blockId);
    }

    public void setAdListener(Listener listener) {
        mListener = listener;
    }

    public void loadAd() {
        post(mUsable ? 0 : 1, "empty app key or block id");
    }

    public void showAd() {
        if (!mLoaded) {
            post(1, "no ad loaded");
            return;
        }
        mLoaded = false;
        post(2, null);
        post(3, null);
        post(4, null);
    }

    private void post(final int what, final String reason) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    mLoaded = true;
                }
                if (mListener == null) {
                    return;
                }
                switch (what) {
                    case 0:
                        mListener.onAdLoaded();
                        break;
                    case 1:
                        mListener.onAdFailed(reason);
                        break;
                    case 2:
                        mListener.onAdPresent();
                        break;
                    case 3:
                        mListener.onReward();
                        break;
                    default:
                        mListener.onAdDismissed();
                        break;
                }
            }
        });
    }
}
