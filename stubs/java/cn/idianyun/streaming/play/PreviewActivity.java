package cn.idianyun.streaming.play;

import android.app.Activity;

/** Stand-in for the Dianyun SDK's PreviewActivity (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
public class PreviewActivity extends Activity {
}
