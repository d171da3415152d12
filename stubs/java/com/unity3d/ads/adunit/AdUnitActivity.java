package com.unity3d.ads.adunit;

import android.app.Activity;

/** Stand-in for the Unity Ads SDK's AdUnitActivity (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
public class AdUnitActivity extends Activity {
}
