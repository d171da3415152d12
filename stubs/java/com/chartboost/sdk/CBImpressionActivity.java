/** Stand-in for the Chartboost SDK's CBImpressionActivity: only its name, which PlatformChecker looks for in the manifest. */
package com.chartboost.sdk;

import android.app.Activity;

public class CBImpressionActivity extends Activity {
}
