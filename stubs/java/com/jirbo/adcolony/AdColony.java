/*
 * Only one zone is configured and tracked at a time in this stub, statusForZone gives only
 * "active" or "unknown", and resume and pause do nothing, while the AdColony SDK can track several
 * zones and report further zone states.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Stand-in for the AdColony SDK's AdColony (ad service, not rebuilt): only the members this project calls.
 * configure with a non-empty app id and zone id makes that zone "active" and reports it available.
 */
public class AdColony {

    static final ArrayList<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();
    private static final ArrayList<AdColonyAdAvailabilityListener> sAvailabilityListeners =
            new ArrayList<AdColonyAdAvailabilityListener>();
    private static String sActiveZone;

    public static void configure(Activity activity, String clientOptions, String appId, final String zoneId) {
        final boolean available = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(zoneId);
        sActiveZone = available ? zoneId : null;
        post(new Runnable() {
            @Override
            public void run() {
                for (AdColonyAdAvailabilityListener listener
                        : new ArrayList<AdColonyAdAvailabilityListener>(sAvailabilityListeners)) {
                    listener.onAdColonyAdAvailabilityChange(available, zoneId);
                }
            }
        });
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        sAvailabilityListeners.add(listener);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        sV4VCListeners.add(listener);
    }

    public static String statusForZone(String zoneId) {
        return zoneId != null && zoneId.equals(sActiveZone) ? "active" : "unknown";
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
