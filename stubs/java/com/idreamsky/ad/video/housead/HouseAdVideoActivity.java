/** Stand-in for the house-ad video SDK's HouseAdVideoActivity: only its name, which PlatformChecker looks for in the manifest. */
package com.idreamsky.ad.video.housead;

import android.app.Activity;

public class HouseAdVideoActivity extends Activity {
}
