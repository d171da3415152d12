package com.tapjoy;

import android.app.Activity;

/** Stand-in for the Tapjoy SDK's TJAdUnitActivity (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
public class TJAdUnitActivity extends Activity {
}
