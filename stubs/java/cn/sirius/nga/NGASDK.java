/** Stand-in for the Aliyun NGA SDK's NGASDK (ad service, not rebuilt): only the members this project calls. */
package cn.sirius.nga;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sirius.nga.properties.NGAInsertProperties;

public class NGASDK {
    public interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }

    NGASDK() {
    }

    public void setDebugMode(boolean debug) {
    }

    /** Succeeds with a usable app id, else fails. */
    public void init(Context context, final String appId, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (!TextUtils.isEmpty(appId)) {
                    callback.success();
                } else {
                    callback.fail(new IllegalArgumentException("empty appId"));
                }
            }
        });
    }

    /** Serves the interstitial and the video properties alike. */
    public void loadAd(NGAInsertProperties properties) {
        properties.load();
    }
}
