package com.jirbo.adcolony;

import android.app.Activity;

/** Stand-in for the AdColony SDK's AdColonyFullscreen (ad service, not rebuilt): only the name the host manifest declares and PlatformChecker looks for. */
public class AdColonyFullscreen extends Activity {
}
