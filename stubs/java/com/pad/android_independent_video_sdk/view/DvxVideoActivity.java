package com.pad.android_independent_video_sdk.view;

import android.app.Activity;

/** Stand-in for the Domob SDK's DvxVideoActivity (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
public class DvxVideoActivity extends Activity {
}
