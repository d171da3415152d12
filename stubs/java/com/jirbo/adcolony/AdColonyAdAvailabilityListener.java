package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's availability listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface AdColonyAdAvailabilityListener {

    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
