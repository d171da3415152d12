/** Stand-in for the Aliyun NGA SDK's NGAInsertListener (ad service, not rebuilt): only the callbacks this project implements. */
package cn.sirius.nga.properties;

public interface NGAInsertListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String message);
}
