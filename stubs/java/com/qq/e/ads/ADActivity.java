/** Stand-in for the GDT SDK's ad activity (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
package com.qq.e.ads;

import android.app.Activity;

public class ADActivity extends Activity {
}
