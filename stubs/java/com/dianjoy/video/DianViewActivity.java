/** Stand-in for the Dianview (Dianjoy) SDK's DianViewActivity: only its name, which PlatformChecker looks for in the manifest. */
package com.dianjoy.video;

import android.app.Activity;

public class DianViewActivity extends Activity {
}
