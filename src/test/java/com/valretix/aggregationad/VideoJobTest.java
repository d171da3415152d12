/*
 * Runs VideoAdControlSdk against the in-process ad server. setUp builds an activity and
 * initialises the SDK with listeners that record each callback into a shared list, then waits
 * until a video is ready. Tests show the block and advance the main looper's clock so playback
 * runs. They then check the callbacks, the per-key impression counters kept as JSON in the
 * "videoad" preferences, and the stat lines the server received. Other tests take single platforms
 * from VideoFactory, preload them with an EventRecorder and play them directly to check ready,
 * start, finish and reward rules per network.
 */
package com.valretix.aggregationad;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.example.adgame.Device;
import com.kuaiyou.video.AdViewVideoManager;
import com.tapjoy.TJPlacement;
import com.valretix.aggregationad.factory.VideoFactory;
import com.valretix.aggregationad.listener.VideoAggregationAdInitListener;
import com.valretix.aggregationad.listener.VideoAggregationEventListener;
import com.valretix.aggregationad.listener.VideoEventListener;
import com.valretix.aggregationad.platform.CentrixLinkVideo;
import com.valretix.aggregationad.platform.DianyunVideo;
import com.valretix.aggregationad.platform.DomobVideo;
import com.valretix.aggregationad.platform.HouseAdVideo;
import com.valretix.aggregationad.platform.LenovoVideo;
import com.valretix.aggregationad.platform.VideoBasePlatform;
import com.valretix.aggregationad.platform.VungleVideo;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;
import cn.idianyun.streaming.DianyunSdk;
import cn.sirius.nga.properties.NGAInsertProperties;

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

    /**
     * The block id of the server's video config; every SDK show in this class uses it.
     */
    private static final String BLOCK = "video-block-1";

    private AdServer server;
    private Activity activity;
    private VideoAdControlSdk sdk;
    private SharedPreferences counters;
    /**
     * SDK callbacks may add to this list from other threads while the test reads it, so a
     * thread-safe list is used.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        server = Device.startAdServer();
        // Mode 0 is Context.MODE_PRIVATE, matching the file the SDK keeps its counters in.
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
        // If no video is ready within the limit, setUp fails with the recorded calls as its
        // message.
        assertTrue(calls.toString(), Device.waitFor(() -> calls.contains("ready"), 10000));
    }

    @After
    public void tearDown() {
        sdk.onDestroy();
        server.stop();
    }

    private int impression(String key) throws Exception {
        // getInt also accepts the string form that setImpression writes, so "10" reads back as 10.
        // A missing key gives "", and parsing that throws.
        return new JSONObject(counters.getString(key, "")).getInt("impression");
    }

    private void setImpression(String key, int impression) throws Exception {
        // This is a read-modify-write of the stored JSON: only impression changes and the
        // counter's other fields are kept.
        counters.edit().putString(key, new JSONObject(counters.getString(key, ""))
                .put("impression", String.valueOf(impression)).toString()).commit();
    }

    /** Each stat line as "type block platform", with the reason in place of the block for a cache-ready line (17). */
    private List<String> stats() {
        List<String> events = new ArrayList<String>();
        for (String line : server.statLines()) {
            String[] f = line.split("\\|", -1);
            // A line with empty block and platform fields becomes, for example, "15  ", with two
            // trailing spaces.
            events.add(f[4] + " " + ("17".equals(f[4]) ? f[5] : f[13]) + " " + f[17]);
        }
        return events;
    }

    private boolean statsArrive(String... events) throws Exception {
        return Device.waitFor(() -> stats().containsAll(Arrays.asList(events)), 10000);
    }

    private void showAndWatch() {
        sdk.show(activity, BLOCK);
        // Advances the main looper 30 s so the video runs to its end and the close callback is
        // recorded before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
    }

    /** A platform's listener that adds its events to the list: ready, started, finished true/false, failed, playFailed. */
    private static class EventRecorder implements VideoEventListener {
        private final List<String> events;

        EventRecorder(List<String> events) {
            this.events = events;
        }

        public void onVideoReady(Activity a, String blockId) {
            events.add("ready");
        }

        /**
         * Clicks, rewards and repeated preloads are not recorded, so the tests see only the listed
         * events in order.
         */
        public void onVideoClick(Activity a, String blockId) {
        }

        public void onVideoStarted(Activity a, String blockId, String platformName) {
            events.add("started");
        }

        public void onVideoFinished(Activity a, String blockId, boolean reward) {
            events.add("finished " + reward);
        }

        public void onVideoFailed(Activity a, String blockId) {
            events.add("failed");
        }

        public void onPlayFailed(Activity a, String blockId) {
            events.add("playFailed");
        }

        public void onVideoReward(Activity a, String blockId) {
        }

        public void onVideoPreloadAgain(Activity a, String blockId) {
        }
    }

    /**
     * The factory's platform of that name, preloaded with a listener that adds its events to the list, once more
     * where its SDK only starts on the first preload; asserts that it is ready.
     */
    private VideoBasePlatform preloaded(String name, List<String> events) {
        VideoBasePlatform platform = VideoFactory.getInstance().createAdPlatform(name);
        EventRecorder listener = new EventRecorder(events);
        // Preloads at most twice. The first preload always runs; the second runs only if the
        // status code is not yet 2 after the first.
        for (int i = 0; i < 2 && (i == 0 || platform.getStatusCode() != 2); i++) {
            platform.preload(activity, "app-" + name, "block-" + name, "secret-" + name, listener);
            // Running the posted main-thread tasks lets the status reflect the preload's callbacks
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(name, 2, platform.getStatusCode());
        return platform;
    }

    private void showAndWaitForFinish(String name, final List<String> events) throws Exception {
        // Counts the finishes before the show. This lets the wait work on a list that already
        // holds a finish from an earlier show of the same platform.
        final int finished = Collections.frequency(events, "finished true") + Collections.frequency(events, "finished false");
        // The block id matches the "block-" + name passed at preload.
        VideoFactory.getInstance().getPlatform(name).show(activity, "block-" + name, BLOCK);
        assertTrue(events.toString(), Device.waitFor(() -> Collections.frequency(events, "finished true")
                + Collections.frequency(events, "finished false") > finished, 10000));
    }

    @Test
    public void gameShowsRewardedVideoAndGetsReward() throws Exception {
        // The exact order of the setup callbacks is checked, not just their presence.
        assertEquals("[initFinished, requestSuccess, ready]", calls.toString());
        assertTrue(sdk.getCacheReady(activity, BLOCK));
        showAndWatch();

        assertTrue(calls.toString(), calls.contains("close " + BLOCK + " true"));
        assertEquals(1, impression(BLOCK));
        assertEquals(1, impression("Changxianpriorit"));
        // The 15 and 5 lines carry no block or platform, and "17 0 " is a cache-ready line with
        // reason 0.
        assertTrue(stats().toString(), statsArrive("15  ", "5  ", "17 0 ", "16 " + BLOCK + " Changxian",
                "1 " + BLOCK + " Changxian", "3 " + BLOCK + " Changxian", "2 " + BLOCK + " Changxian"));
    }

    @Test
    public void priorityPlatformPlaysBeforeRatedOnesUntilItsShowNumber() throws Exception {
        // getCacheReady runs the preload rounds: wait until the four platforms have reported ready
        assertTrue(Device.waitFor(() -> sdk.getCacheReady(activity, BLOCK) && calls.size() >= 6, 10000));
        showAndWatch();
        assertEquals(1, impression("Changxianpriorit"));

        // With the priority counter raised to 10, the next show must go to one of the rated
        // platforms. The priority counter stays at 10 and the block counter reaches 2.
        setImpression("Changxianpriorit", 10);
        showAndWatch();
        assertEquals(10, impression("Changxianpriorit"));
        assertEquals(1, impression("Vungle") + impression("Aliyun") + impression("Mobvista"));
        assertEquals(0, impression("Changxian"));
        assertEquals(2, impression(BLOCK));
    }

    @Test
    public void showStopsAtBlockShowLimitAndFailsOnEmptyBlockId() throws Exception {
        // With the block counter at 20, the cache is not ready and the show produces no close. A
        // cache-ready stat with reason 4 is sent instead.
        setImpression(BLOCK, 20);
        assertFalse(sdk.getCacheReady(activity, BLOCK));
        showAndWatch();
        assertFalse(calls.toString(), calls.toString().contains("close"));
        assertTrue(stats().toString(), statsArrive("17 4 "));

        calls.clear();
        // Checked without running the looper, so the empty block id must fail synchronously.
        sdk.show(activity, "");
        assertEquals("[playFailed]", calls.toString());
    }

    @Test
    public void videoClosedBeforeItsEndGivesNoReward() throws Exception {
        showAndWatch();
        // Makes the next Dianyun video end early. The first show closed with a reward; this second
        // one must close without.
        DianyunSdk.getInstance().closeNextVideoEarly();
        showAndWatch();
        List<String> closes = new ArrayList<String>();
        for (String call : calls) {
            if (call.startsWith("close")) {
                closes.add(call);
            }
        }
        assertEquals(Arrays.asList("close " + BLOCK + " true", "close " + BLOCK + " false"), closes);

        String[] names = {"Applovin", "Tapjoy", "Adview", "Aliyun"};
        // The two arrays are index-aligned: closeEarly[i] acts on the SDK behind names[i].
        Runnable[] closeEarly = {AppLovinIncentivizedInterstitial::closeNextVideoEarly, TJPlacement::closeNextVideoEarly,
                AdViewVideoManager::closeNextVideoEarly, NGAInsertProperties::closeNextVideoEarly};
        for (int i = 0; i < names.length; i++) {
            List<String> events = new CopyOnWriteArrayList<String>();
            // Each platform plays once fully, is preloaded again, and is then shown with an early
            // close.
            preloaded(names[i], events);
            showAndWaitForFinish(names[i], events);
            preloaded(names[i], events);
            closeEarly[i].run();
            showAndWaitForFinish(names[i], events);
            // If "finished false" never arrived, indexOf returns -1, and this check also fails.
            assertTrue(names[i] + " " + events, events.indexOf("finished true") < events.indexOf("finished false"));
            // Exactly one rewarded finish means the early close was not rewarded.
            assertEquals(names[i] + " " + events, 1, Collections.frequency(events, "finished true"));
        }
    }

    @Test
    public void videoStartIsReportedWhenPlaybackStarts() throws Exception {
        for (String name : new String[] {"Adview", "Aliyun", "LenovoAd"}) {
            List<String> events = new ArrayList<String>();
            VideoBasePlatform platform = preloaded(name, events);
            platform.show(activity, "block-" + name, BLOCK);
            // Runs one task at a time, at most 20, and stops as soon as a start is recorded,
            // before the finish can run.
            for (int i = 0; i < 20 && !events.contains("started"); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertTrue(name + " " + events, events.contains("started") && !events.contains("finished true"));
            // Draining the remaining tasks lets the video reach its rewarded end.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(name + " " + events, events.contains("finished true"));
        }
    }

    @Test
    public void platformPreloadedAgainAfterItsDestroyPlays() throws Exception {
        for (String name : new String[] {"Domob", "CentrixLink", "Vungle", "Valretix", "LenovoAd"}) {
            List<String> events = new CopyOnWriteArrayList<String>();
            VideoBasePlatform platform = preloaded(name, events);
            // Each platform type has its own destroy method. Any type not matched before the final
            // branch must be a LenovoVideo, or the cast throws.
            if (platform instanceof DomobVideo) {
                ((DomobVideo) platform).onDestroy();
            } else if (platform instanceof CentrixLinkVideo) {
                ((CentrixLinkVideo) platform).onDestroy();
            } else if (platform instanceof VungleVideo) {
                ((VungleVideo) platform).onDestroy();
            } else if (platform instanceof HouseAdVideo) {
                ((HouseAdVideo) platform).onDestory();
            } else {
                ((LenovoVideo) platform).onDestroy();
            }
            // Preloading after destroy must bring the status back to 2, which preloaded asserts.
            preloaded(name, events);
            showAndWaitForFinish(name, events);
            assertTrue(name + " " + events, events.contains("finished true"));
        }
    }

    @Test
    public void unplayableOrUnconnectedPlatformIsNotReadyAndFailsItsShow() throws Exception {
        List<String> events = new CopyOnWriteArrayList<String>();
        VideoBasePlatform changxian = VideoFactory.getInstance().getPlatform("Changxian");
        // Destroys the Dianyun state before preloading. The preload must then report no event and
        // never reach status 2.
        DianyunVideo.onDestroy();
        changxian.preload(activity, "dianyun-app", "1001", "", new EventRecorder(events));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", events.toString());
        assertFalse(changxian.getStatusCode() == 2);

        VideoBasePlatform tapjoy = VideoFactory.getInstance().createAdPlatform("Tapjoy");
        // Even with empty ids and keys, the show must end in a playFailed callback rather than no
        // callback at all.
        tapjoy.preload(activity, "", "", "", new EventRecorder(events));
        shadowOf(Looper.getMainLooper()).idle();
        tapjoy.show(activity, "", BLOCK);
        assertTrue(events.toString(), Device.waitFor(() -> events.contains("playFailed"), 10000));
    }
}
