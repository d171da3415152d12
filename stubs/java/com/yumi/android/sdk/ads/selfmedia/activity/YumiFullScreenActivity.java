/** Stand-in for the Yumi SDK's YumiFullScreenActivity: only its name, which PlatformChecker looks for in the manifest. */
package com.yumi.android.sdk.ads.selfmedia.activity;

import android.app.Activity;

public class YumiFullScreenActivity extends Activity {
}
