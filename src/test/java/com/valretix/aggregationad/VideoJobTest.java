package com.valretix.aggregationad;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.example.adgame.Device;
import com.valretix.aggregationad.listener.VideoAggregationAdInitListener;
import com.valretix.aggregationad.listener.VideoAggregationEventListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rewarded video job against the stand-in server's video config (Changxian on priority, Vungle, Aliyun and
 * Mobvista by rate), and the rules its show rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

    private static final String BLOCK = "video-block-1";

    private AdServer server;
    private Activity activity;
    private VideoAdControlSdk sdk;
    private SharedPreferences counters;
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        server = Device.startAdServer();
        counters = app.getSharedPreferences("videoad", 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = VideoAdControlSdk.getInstance(activity, "appkey-1", new VideoAggregationAdInitListener() {
            public void onInitFinished() {
                calls.add("initFinished");
            }

            public void onInitFailed() {
                calls.add("initFailed");
            }
        });
        sdk.init(activity, new VideoAggregationEventListener() {
            public void onRequestSuccess() {
                calls.add("requestSuccess");
            }

            public void onVideoReady() {
                calls.add("ready");
            }

            public void onPlayFailed() {
                calls.add("playFailed");
            }

            public void onAdClose(Activity a, String blockId, boolean reward) {
                calls.add("close " + blockId + " " + reward);
            }
        });
        assertTrue(calls.toString(), Device.waitFor(() -> calls.contains("ready"), 10000));
    }

    @After
    public void tearDown() {
        sdk.onDestroy();
        server.stop();
    }

    private int impression(String key) throws Exception {
        return new JSONObject(counters.getString(key, "")).getInt("impression");
    }

    private void setImpression(String key, int impression) throws Exception {
        counters.edit().putString(key, new JSONObject(counters.getString(key, ""))
                .put("impression", String.valueOf(impression)).toString()).commit();
    }

    /** Each stat line as "type block platform", with the reason in place of the block for a cache-ready line (17). */
    private List<String> stats() {
        List<String> events = new ArrayList<String>();
        for (String line : server.statLines()) {
            String[] f = line.split("\\|", -1);
            events.add(f[4] + " " + ("17".equals(f[4]) ? f[5] : f[13]) + " " + f[17]);
        }
        return events;
    }

    private boolean statsArrive(String... events) throws Exception {
        return Device.waitFor(() -> stats().containsAll(Arrays.asList(events)), 10000);
    }

    private void showAndWatch() {
        sdk.show(activity, BLOCK);
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
    }

    @Test
    public void gameShowsRewardedVideoAndGetsReward() throws Exception {
        assertEquals("[initFinished, requestSuccess, ready]", calls.toString());
        assertTrue(sdk.getCacheReady(activity, BLOCK));
        showAndWatch();

        assertTrue(calls.toString(), calls.contains("close " + BLOCK + " true"));
        assertEquals(1, impression(BLOCK));
        assertEquals(1, impression("Changxianpriorit"));
        assertTrue(stats().toString(), statsArrive("15  ", "5  ", "17 0 ", "16 " + BLOCK + " Changxian",
                "1 " + BLOCK + " Changxian", "3 " + BLOCK + " Changxian", "2 " + BLOCK + " Changxian"));
    }

    @Test
    public void priorityPlatformPlaysBeforeRatedOnesUntilItsShowNumber() throws Exception {
        // getCacheReady runs the preload rounds: wait until the four platforms have reported ready
        assertTrue(Device.waitFor(() -> sdk.getCacheReady(activity, BLOCK) && calls.size() >= 6, 10000));
        showAndWatch();
        assertEquals(1, impression("Changxianpriorit"));

        setImpression("Changxianpriorit", 10);
        showAndWatch();
        assertEquals(10, impression("Changxianpriorit"));
        assertEquals(1, impression("Vungle") + impression("Aliyun") + impression("Mobvista"));
        assertEquals(0, impression("Changxian"));
        assertEquals(2, impression(BLOCK));
    }

    @Test
    public void showStopsAtBlockShowLimitAndFailsOnEmptyBlockId() throws Exception {
        setImpression(BLOCK, 20);
        assertFalse(sdk.getCacheReady(activity, BLOCK));
        showAndWatch();
        assertFalse(calls.toString(), calls.toString().contains("close"));
        assertTrue(stats().toString(), statsArrive("17 4 "));

        calls.clear();
        sdk.show(activity, "");
        assertEquals("[playFailed]", calls.toString());
    }
}
