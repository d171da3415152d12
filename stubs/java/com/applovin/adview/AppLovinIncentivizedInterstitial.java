/**
 * Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial (ad service, not rebuilt): only the members this
 * project calls, plus closeNextVideoEarly for the user's close of the next video before its end.
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private AppLovinAd mAd;
    private static boolean sCloseEarly;

    private AppLovinIncentivizedInterstitial(Activity activity) {
        mActivity = activity;
    }

    public static AppLovinIncentivizedInterstitial create(Activity activity) {
        return new AppLovinIncentivizedInterstitial(activity);
    }

    /** Loads through the SDK's ad service and keeps the ad it hands back. */
    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinSdk.getInstance(mActivity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                mAd = ad;
                if (listener != null) {
                    listener.adReceived(ad);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                mAd = null;
                if (listener != null) {
                    listener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return mAd != null;
    }

    public static void closeNextVideoEarly() {
        sCloseEarly = true;
    }

    /**
     * A loaded ad reports displayed and playback began, then playback ended fully watched and the reward verified (half
     * watched and no reward when closed early), then hidden.
     */
    public void show(Activity activity, final AppLovinAdRewardListener rewardListener, final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd ad = mAd;
        if (ad == null) {
            return;
        }
        mAd = null;
        final boolean closeEarly = sCloseEarly;
        sCloseEarly = false;
        mHandler.post(new Runnable() {
            private int mStep;

            @Override
            public void run() {
                switch (mStep++) {
                    case 0:
                        displayListener.adDisplayed(ad);
                        playbackListener.videoPlaybackBegan(ad);
                        break;
                    case 1:
                        playbackListener.videoPlaybackEnded(ad, closeEarly ? 50d : 100d, !closeEarly);
                        if (!closeEarly) {
                            rewardListener.userRewardVerified(ad, new HashMap());
                        }
                        break;
                    default:
                        displayListener.adHidden(ad);
                        return;
                }
                mHandler.post(this);
            }
        });
    }
}
