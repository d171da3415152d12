/** Stand-in for the Aliyun NGA SDK's NGAInsertController (ad service, not rebuilt): only the members this project calls. */
package cn.sirius.nga.properties;

public interface NGAInsertController extends NGAdController {
    void cancelAd();

    void closeAd();
}
