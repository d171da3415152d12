/** Stand-in for the Uniplay SDK's AdActivity: only its name, which PlatformChecker looks for in the manifest. */
package com.uniplay.adsdk;

import android.app.Activity;

public class AdActivity extends Activity {
}
