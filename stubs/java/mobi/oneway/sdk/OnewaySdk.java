/**
 * Stand-in for the Oneway SDK's OnewaySdk (ad service, not rebuilt): only the members this project calls.
 * An init with a non-empty app key makes an ad ready; a show of a ready ad reports shown, then finished (completed).
 */
package mobi.oneway.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class OnewaySdk {

    /** The callbacks OnewayVideo implements. */
    public interface Listener {
        void onAdReady();

        void onAdShow();

        void onAdClick();

        void onAdFinish(boolean completed);

        void onSdkError(String message);
    }

    private static Listener sListener;
    private static boolean sReady;

    public static void init(Activity activity, String appKey, Listener listener) {
        sListener = listener;
        post(appKey != null && appKey.length() > 0 ? 0 : 3, "empty app key");
    }

    public static boolean isReady() {
        return sReady;
    }

    public static void show(Activity activity) {
        if (!sReady) {
            post(3, "no ad ready");
            return;
        }
        sReady = false;
        post(1, null);
        post(2, null);
    }

    private static void post(final int what, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    sReady = true;
                }
                Listener listener = sListener;
                if (listener == null) {
                    return;
                }
                switch (what) {
                    case 0:
                        listener.onAdReady();
                        break;
                    case 1:
                        listener.onAdShow();
                        break;
                    case 2:
                        listener.onAdFinish(true);
                        break;
                    default:
                        listener.onSdkError(message);
                        break;
                }
            }
        });
    }
}
