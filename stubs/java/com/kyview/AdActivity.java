/** Stand-in for the Adview SDK's ad activity (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
package com.kyview;

import android.app.Activity;

public class AdActivity extends Activity {
}
