package com.vungle.publisher;

import android.app.Activity;

/** Stand-in for the Vungle SDK's VideoFullScreenAdActivity (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
public class VideoFullScreenAdActivity extends Activity {
}
