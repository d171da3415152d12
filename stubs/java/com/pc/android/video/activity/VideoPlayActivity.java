package com.pc.android.video.activity;

import android.app.Activity;

/** Stand-in for the Pingcoo SDK's VideoPlayActivity (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
public class VideoPlayActivity extends Activity {
}
