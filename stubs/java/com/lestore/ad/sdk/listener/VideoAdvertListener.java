/** Stand-in for the Lenovo SDK's VideoAdvertListener (ad service, not rebuilt): only the callbacks this project implements. */
package com.lestore.ad.sdk.listener;

public interface VideoAdvertListener {
    void onVideoRequestSuccess();

    void onVideoRequestFailed(String message);

    void onVideoShowSuccess();

    void onVideoDismiss();
}
