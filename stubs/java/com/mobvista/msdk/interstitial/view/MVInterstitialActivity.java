/** Stand-in for the Mobvista SDK's interstitial activity (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
package com.mobvista.msdk.interstitial.view;

import android.app.Activity;

public class MVInterstitialActivity extends Activity {
}
