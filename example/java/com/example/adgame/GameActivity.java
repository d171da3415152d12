/*
 * Integrates the interstitial, rewarded video and native ad SDKs into one activity and records
 * each callback they deliver. onCreate initialises all three for APPKEY and registers listeners
 * that funnel into received(), which prints a line and appends it to the static CALLBACKS list
 * that ExampleRun polls. The show and click methods are what the game's buttons call, and each
 * checks or fetches the SDK cache first. Lifecycle callbacks are forwarded to the video and
 * interstitial SDKs.
 */
package com.example.adgame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.valretix.aggregationad.DebugControl;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.NativeAdController;
import com.valretix.aggregationad.NativeAggregationSDK;
import com.valretix.aggregationad.VideoAdControlSdk;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.listener.NativeAggregationAdEventListener;
import com.valretix.aggregationad.listener.VideoAggregationAdInitListener;
import com.valretix.aggregationad.listener.VideoAggregationEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The example game's activity: it integrates the interstitial, rewarded video and native ads, with one method for
 * each of its buttons, and keeps every callback it receives.
 */
public class GameActivity extends Activity {

    public static final String APPKEY = "game-appkey";
    public static final String INTERSTITIAL_BLOCK = "interstitial-block-1";
    public static final String VIDEO_BLOCK = "video-block-1";
    public static final String NATIVE_BLOCK = "native-block-1";

    /** Every callback the game received, in order. */
    public static final List<String> CALLBACKS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Kept from onCreate because showRewardedVideo and onDestroy use this instance, while onStart
     * to onStop call the class's static methods.
     */
    private VideoAdControlSdk mVideoSdk;
    private NativeAdController mNativeController;
    /**
     * The bean from the last showNativeAd call, null when none was cached; clickNativeAd and
     * closeNativeAd pass it on as it is.
     */
    private NativeAdBean mNativeBean;
    /**
     * The single content view, reused as the native ad's container for show, click and close.
     */
    private TextView mNativeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNativeView = new TextView(this);
        setContentView(mNativeView);
        InterstitalAggregationSDK.getInstance().init(this, APPKEY);
        // getInstance takes the init listener and init then registers the event listener; both
        // report into CALLBACKS.
        mVideoSdk = VideoAdControlSdk.getInstance(this, APPKEY, new VideoAggregationAdInitListener() {
            @Override
            public void onInitFinished() {
                received("video onInitFinished");
            }

            @Override
            public void onInitFailed() {
                received("video onInitFailed");
            }
        });
        mVideoSdk.init(this, new VideoAggregationEventListener() {
            @Override
            public void onRequestSuccess() {
                received("video onRequestSuccess");
            }

            @Override
            public void onVideoReady() {
                received("video onVideoReady");
            }

            @Override
            public void onPlayFailed() {
                received("video onPlayFailed");
            }

            // The entry carries the block id and reward flag, for example "video onAdClose
            // video-block-1 reward=true".
            @Override
            public void onAdClose(Activity activity, String blockId, boolean reward) {
                received("video onAdClose " + blockId + " reward=" + reward);
            }
        });
        // The native SDK is initialised before the controller is created for NATIVE_BLOCK.
        NativeAggregationSDK.getInstance().init(this, APPKEY);
        mNativeController = new NativeAdController(this, NATIVE_BLOCK, new NativeAggregationAdEventListener() {
            @Override
            public void onCacheReady(Activity activity, String blockId) {
                received("native onCacheReady " + blockId);
            }

            @Override
            public void onAdFailed(Activity activity, String blockId) {
                received("native onAdFailed " + blockId);
            }

            @Override
            public void onAdClick(Activity activity, String blockId) {
                received("native onAdClick " + blockId);
            }

            @Override
            public void onAdShow(Activity activity, String blockId) {
                received("native onAdShow " + blockId);
            }
        });
    }

    private static void received(String callback) {
        System.out.println("[game] " + callback);
        // The add takes the list's lock, the same lock ExampleRun holds while scanning it.
        CALLBACKS.add(callback);
    }

    public boolean showInterstitial() {
        // Returns false without calling show when nothing is cached for the block, so the button
        // press then does nothing.
        if (!InterstitalAggregationSDK.getInstance().getCacheReady(INTERSTITIAL_BLOCK)) {
            return false;
        }
        InterstitalAggregationSDK.getInstance().show(this, INTERSTITIAL_BLOCK);
        return true;
    }

    public boolean showRewardedVideo() {
        // Same check for the video block; this cache query takes the activity as well as the block
        // id.
        if (!mVideoSdk.getCacheReady(this, VIDEO_BLOCK)) {
            return false;
        }
        mVideoSdk.show(this, VIDEO_BLOCK);
        return true;
    }

    /**
     * @return the shown native ad, or null when none is cached
     */
    public NativeAdBean showNativeAd() {
        // Returns null when the native cache holds nothing for the block; the view update and the
        // show report are then skipped.
        mNativeBean = mNativeController.getNativeBean(NATIVE_BLOCK);
        if (mNativeBean != null) {
            mNativeView.setText(mNativeBean.title + "\n" + mNativeBean.desc);
            mNativeController.onNativeShow(mNativeView, mNativeBean);
        }
        return mNativeBean;
    }

    public void clickNativeAd() {
        mNativeController.onNativeClick(mNativeView, mNativeBean);
    }

    public void closeNativeAd() {
        mNativeController.onNativeClose(mNativeView, mNativeBean);
    }

    public void runSelfCheck() {
        DebugControl.checkPlatform();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // SDK hooks run after super in onStart and onResume and before super in onPause, onStop
        // and onDestroy, so the SDKs start after the activity and stop before it.
        VideoAdControlSdk.onStart();
        InterstitalAggregationSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoAdControlSdk.onResume();
        InterstitalAggregationSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        VideoAdControlSdk.onPause();
        InterstitalAggregationSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        VideoAdControlSdk.onStop();
        InterstitalAggregationSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The video SDK is destroyed through the instance made in onCreate, although its other
        // lifecycle hooks are static.
        mVideoSdk.onDestroy();
        InterstitalAggregationSDK.getInstance().onDestory();
        super.onDestroy();
    }
}
