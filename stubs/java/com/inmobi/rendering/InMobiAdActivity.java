package com.inmobi.rendering;

import android.app.Activity;

/** Stand-in for the InMobi SDK's ad activity (ad service, not rebuilt): only its name, which PlatformChecker looks for in the manifest. */
public class InMobiAdActivity extends Activity {
}
