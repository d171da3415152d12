/** Stand-in for the Aliyun NGA SDK's NGAVideoController (ad service, not rebuilt): only the members this project calls. */
package cn.sirius.nga.properties;

public interface NGAVideoController extends NGAdController {
    boolean hasCacheAd();
}
