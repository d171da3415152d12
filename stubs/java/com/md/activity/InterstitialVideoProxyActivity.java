package com.md.activity;

import android.app.Activity;

/** Stand-in for the LmJoy SDK's InterstitialVideoProxyActivity (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
public class InterstitialVideoProxyActivity extends Activity {
}
