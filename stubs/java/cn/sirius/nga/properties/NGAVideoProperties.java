/** Stand-in for the Aliyun NGA SDK's NGAVideoProperties (ad service, not rebuilt): only the members this project calls; loads and shows as NGAInsertProperties does. */
package cn.sirius.nga.properties;

import android.app.Activity;

public class NGAVideoProperties extends NGAInsertProperties implements NGAVideoController {
    public NGAVideoProperties(Activity activity, String appId, String posId) {
        super(activity, appId, posId, null);
    }

    @Override
    public boolean hasCacheAd() {
        return mReady;
    }
}
