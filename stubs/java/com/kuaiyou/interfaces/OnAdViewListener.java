/** Stand-in for the Adview SDK's OnAdViewListener (ad service, not rebuilt): only the callbacks this project implements. */
package com.kuaiyou.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface OnAdViewListener {
    void onAdClicked(View view);

    void onAdDisplayed(View view);

    void onAdRecieved(View view);

    void onAdRecieveFailed(View view, String reason);

    void onAdClosedAd(View view);

    void onAdSpreadPrepareClosed();

    void onAdClosedByUser();

    void onAdNotifyCustomCallback(ViewGroup viewGroup, int first, int second);
}
