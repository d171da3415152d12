/** Stand-in for the Facebook Audience Network SDK's Ad (ad service, not rebuilt): only the members this project calls. */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
