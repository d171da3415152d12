/** Stand-in for the Oneway SDK's ad activity (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
package mobi.oneway.sdk;

import android.app.Activity;

public class AdShowActivity extends Activity {
}
