/** Stand-in for the GDT SDK's NativeAD (ad service, not rebuilt): only the members this project calls. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import adserver.AdServer;

public class NativeAD {
    /** Error code of a load without a usable app id or position id. */
    public static final int ERROR_EMPTY_ID = 4001;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private final String mPosId;
    private final NativeADListener mListener;

    public interface NativeADListener {
        void onADLoaded(NativeADData ad);

        void onNoAD(int errorCode);
    }

    public NativeAD(Context context, String appId, String posId, NativeADListener listener) {
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    /** One ad with pictures on the stand-in ad server for a usable app id and position id, else the no-ad callback. */
    public void loadAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPosId)) {
                    mListener.onNoAD(ERROR_EMPTY_ID);
                    return;
                }
                mListener.onADLoaded(new NativeADData(mPosId, "GDT ad " + mPosId, "Native ad of position " + mPosId,
                        pictureUrl("icon.png"), pictureUrl("image.png")));
            }
        });
    }

    /**
     * The project's YS picture store names a file after the part of its URL between "/0/" and the last "/"
     * (download/YSDownloadManager), so the URL carries that part in its query; the server reads the path alone.
     */
    private static String pictureUrl(String name) {
        String url = AdServer.staticUrl(name);
        return TextUtils.isEmpty(url) ? url : url + "?f=/0/" + name + "/0";
    }
}
