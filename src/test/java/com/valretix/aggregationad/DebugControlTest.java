/*
 * Checks the platform diagnostics and the test-environment switch under Robolectric. The first
 * test calls DebugControl.checkPlatform at three points: before any SDK is set up, after a
 * rewarded video SDK is created, and after the native SDK is initialised. Each time it reads the
 * lines logged under PlatformChecker.TAG to see which networks the check reports as fully
 * integrated. The second test shows that setTestEnvironment changes the static hosts only when it
 * is given the lower-cased BRANDMD5.
 */
package com.valretix.aggregationad;

import android.app.Activity;
import android.app.Application;

import com.example.adgame.Device;
import com.valretix.aggregationad.utility.PlatformChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DebugControlTest {

    /**
     * Returns the first message under PlatformChecker's tag that starts with prefix, or "" when
     * there is none, so an empty result means the check logged no such line.
     */
    private static String logged(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PlatformChecker.TAG)) {
            if (item.msg.startsWith(prefix)) {
                return item.msg;
            }
        }
        return "";
    }

    @Test
    public void checkPlatformLogsTheFullyIntegratedNetworks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        AdServer server = Device.startAdServer();
        DebugControl.checkPlatform();
        // With no SDK initialised, checkPlatform writes no line starting with "Video".
        assertEquals("nothing is checked before an SDK is initialised", "", logged("Video"));

        // a game with rewarded video alone
        VideoAdControlSdk video = VideoAdControlSdk.getInstance(
                Robolectric.buildActivity(Activity.class).setup().get(), "appkey-1", null);
        DebugControl.checkPlatform();
        assertTrue(logged("Video"), logged("Video").contains("Unity"));
        video.onDestroy();
        // logged returns the first match, so the old log is cleared so that the next check's lines
        // are not hidden behind this one's.
        ShadowLog.clear();

        NativeAggregationSDK.getInstance().init(app, "appkey-1");
        DebugControl.checkPlatform();

        // class and activity present
        assertTrue(logged("Video"), logged("Video").contains("Unity"));
        assertTrue(logged("Interstitial"), logged("Interstitial").contains("Inmobi"));
        // the stand-in class is there, the manifest lacks its activity
        assertFalse(logged("Interstitial"), logged("Interstitial").contains("AdMob"));
        server.stop();
    }

    @Test
    public void testEnvironmentNeedsTheBrandHash() {
        // The hosts are saved first, so the first call can be shown to leave them unchanged.
        String host = AggregationAdConfiguration.HOST;
        String postHost = AggregationAdConfiguration.POST_HOST;

        DebugControl.setTestEnvironment(true, "00000000000000000000000000000000");
        assertEquals(host, AggregationAdConfiguration.HOST);
        assertEquals(postHost, AggregationAdConfiguration.POST_HOST);

        // BRANDMD5 is lower-cased before it is passed, and this call switches both hosts to their
        // test values.
        DebugControl.setTestEnvironment(true, AggregationAdConfiguration.BRANDMD5.toLowerCase());
        assertEquals(AggregationAdConfiguration.TEST_HOST, AggregationAdConfiguration.HOST);
        assertEquals(AggregationAdConfiguration.TEST_POST_HOST, AggregationAdConfiguration.POST_HOST);
    }
}
