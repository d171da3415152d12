package com.centrixlink.SDK;

import android.app.Activity;

/** Stand-in for the CentrixLink SDK's FullScreenADActivity (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
public class FullScreenADActivity extends Activity {
}
