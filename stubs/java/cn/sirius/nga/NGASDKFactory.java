/** Stand-in for the Aliyun NGA SDK's NGASDKFactory (ad service, not rebuilt): only the members this project calls. */
package cn.sirius.nga;

public class NGASDKFactory {
    private static final NGASDK sSdk = new NGASDK();

    public static NGASDK getNGASDK() {
        return sSdk;
    }
}
