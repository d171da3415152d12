/** Stand-in for the Aliyun NGA SDK's NGAVideoListener (ad service, not rebuilt): the interstitial callbacks plus the completion this project implements. */
package cn.sirius.nga.properties;

public interface NGAVideoListener extends NGAInsertListener {
    void onCompletedAd();
}
