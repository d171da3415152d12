package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's AdColonyAd (ad service, not rebuilt): the ad type the listener receives.
 */
public class AdColonyAd {
}
