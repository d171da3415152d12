/** Stand-in for the Aliyun NGA SDK's NGAdController (ad service, not rebuilt): the controller type onReadyAd hands back. */
package cn.sirius.nga.properties;

public interface NGAdController {
    void showAd();
}
