/** Stand-in for the Innotech SDK's ad activity (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
package org.prebids.ads;

import android.app.Activity;

public class AppActivity extends Activity {
}
