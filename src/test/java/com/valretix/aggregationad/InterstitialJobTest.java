/*
 * Runs the interstitial SDK and single network platforms against a local AdServer, with a
 * Robolectric activity. Most checks read the server's stat lines and poll until an expected
 * "event/errorCode/blockId/platform" line arrives. They also read the impression counts kept in
 * the "interstitialad" shared preferences. The main flow is init, then waiting for a block's
 * cache, then show and close, then a refill. Other tests drive platforms built by
 * InterstitialFactory directly and advance the main looper by hand, and one test calls
 * YSDownloadManager directly. setUp starts a fresh server for each test, and tearDown destroys the
 * SDK singleton and stops the server.
 */
package com.valretix.aggregationad;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.example.adgame.Device;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.download.YSDownloadManager;
import com.valretix.aggregationad.factory.InterstitialFactory;
import com.valretix.aggregationad.listener.InterstitalDownloadListener;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.aggregationad.platform.BasePlatform;
import com.valretix.aggregationad.platform.CoolPadInterstitial;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The interstitial job against the stand-in server's config 1.json, and the choice, limit and error rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialJobTest {
    /**
     * These three block ids have to match the blocks in the server's config. The second holds
     * priority entries and the third has a show limit.
     */
    private static final String BLOCK = "interstitial-block-1";
    private static final String PRIORITY_BLOCK = "interstitial-block-2";
    private static final String LIMITED_BLOCK = "interstitial-block-3";

    private AdServer server;
    private Application app;
    private Activity activity;
    private InterstitalAggregationSDK sdk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        server = Device.startAdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A singleton, so the state of one test carries into the next unless onDestory in tearDown
        // resets it.
        sdk = InterstitalAggregationSDK.getInstance();
    }

    @After
    public void tearDown() {
        sdk.onDestory();
        server.stop();
    }

    /** Stat lines received as "event/errorCode/blockId/platform". */
    private long count(String event) {
        // Splits on "|" with limit -1 so that empty trailing fields are kept. Fields 4, 5, 13 and
        // 17 are joined with "/". For example, a line with event 13, no error code, block b and
        // platform P matches "13//b/P", while "15///" matches a line with only the event set.
        return server.statLines().stream().map(l -> l.split("\\|", -1))
                .filter(f -> event.equals(f[4] + "/" + f[5] + "/" + f[13] + "/" + f[17])).count();
    }

    private void await(String event, long times) throws Exception {
        // Polls for up to 10 s until at least times matching lines exist. On failure the message
        // lists every stat line received.
        assertTrue(event + " in " + server.statLines(), Device.waitFor(() -> count(event) >= times, 10000));
    }

    private String impression(String key) throws Exception {
        // A missing key reads as "{}", so optString gives "" rather than throwing.
        return new JSONObject(app.getSharedPreferences("interstitialad", 0).getString(key, "{}")).optString("impression");
    }

    /** A game's listener that writes down "event/block", and "/other activity" when not told of the expected one. */
    private static InterstitialAggregationAdEventListener heard(final List<String> events, final Activity expected) {
        // Each callback appends "event/block", and adds "/other activity" when the activity passed
        // in is not the expected one. This lets a test tell from the string alone which activity
        // was reported.
        return new InterstitialAggregationAdEventListener() {
            private void add(String event, Activity activity, String block) {
                events.add(event + "/" + block + (activity == expected ? "" : "/other activity"));
            }

            public void onCacheReady(Activity activity, String block) { add("ready", activity, block); }

            public void onAdClick(Activity activity, String block) { add("click", activity, block); }

            public void onAdShow(Activity activity, String block, String platform) { add("show", activity, block); }

            public void onAdClose(Activity activity, String block) { add("close", activity, block); }

            public void onAdFailed(Activity activity, String block) { add("failed", activity, block); }
        };
    }

    /** Runs the main looper, advancing its clock, for the given time. */
    private static void play(long millis) {
        // Robolectric's paused looper runs posted and delayed tasks only as its clock is advanced,
        // so delayed platform work needs this call to happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void showAndClose(String block, String platform) throws Exception {
        // The block must report ready before show. The caller then relies on a stat line with
        // event 9, no error code, and this block and platform.
        assertTrue(sdk.getCacheReady(block));
        sdk.show(activity, block);
        await("9//" + block + "/" + platform, 1);
    }

    @Test
    public void gameShowsTheChosenNetworkCountsItAndRefillsAfterClose() throws Exception {
        // A file is planted in the YS picture folder so that init's clearing of that folder can be
        // seen.
        File stale = new File(AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH, "stale.png");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());

        sdk.init(activity, "game-appkey");
        assertFalse("init clears the YS picture folder", stale.exists());
        // The first show must wait for this line, or getCacheReady in showAndClose could still be
        // false.
        await("13//" + BLOCK + "/GDT", 1);
        showAndClose(BLOCK, "GDT");

        // The block's count and a second count under the network name plus "priorit" both reach
        // "1" after a single show.
        assertEquals("1", impression(BLOCK));
        assertEquals("1", impression("GDTpriorit"));
        // Each of these events must arrive, and must arrive exactly once. After the wait, count is
        // checked again for equality so that duplicates fail the test.
        for (String event : new String[] {"15///", "12///", "17/0/" + BLOCK + "/", "16//" + BLOCK + "/GDT", "8//" + BLOCK + "/GDT"}) {
            await(event, 1);
            assertEquals(event, 1, count(event));
        }
        // The refill after the close brings a second 14 and 13 for the network that was shown. The
        // other two networks in the block never get a 14, so only the chosen network reloads.
        await("14//" + BLOCK + "/GDT", 2);
        await("13//" + BLOCK + "/GDT", 2);
        assertEquals(0, count("14//" + BLOCK + "/Facebook") + count("14//" + BLOCK + "/AdMob"));
    }

    @Test
    public void priorityEntriesGoByIndexUntilTheirShowNumberThenRatedConfigsUntilTheirs() throws Exception {
        sdk.init(activity, "game-appkey");
        await("13//" + PRIORITY_BLOCK + "/Smaato", 1);
        await("13//" + PRIORITY_BLOCK + "/Inmobi", 1);

        // The priority entries are shown one after the other. Until both have been spent, the
        // rated network has no event 6 line.
        showAndClose(PRIORITY_BLOCK, "Inmobi");
        assertEquals("rated configs wait while a priority entry is left", 0, count("6///Mobvista"));
        showAndClose(PRIORITY_BLOCK, "Smaato");
        await("13///Mobvista", 1);
        showAndClose(PRIORITY_BLOCK, "Mobvista");

        // After three shows the block is spent. getCacheReady is false, and it is reported with
        // error code 6.
        assertFalse(sdk.getCacheReady(PRIORITY_BLOCK));
        await("17/6/" + PRIORITY_BLOCK + "/", 1);
        // The block counts 3 shows. The priority networks count under their name plus "priorit",
        // and the rated network counts under its plain name.
        assertEquals("3", impression(PRIORITY_BLOCK));
        assertEquals("1", impression("Inmobipriorit"));
        assertEquals("1", impression("Smaatopriorit"));
        assertEquals("1", impression("Mobvista"));
    }

    @Test
    public void getCacheReadyRefusesEmptyUnknownAndSpentBlocks() throws Exception {
        sdk.init(activity, "game-appkey");
        await("14//" + LIMITED_BLOCK + "/Applovin", 1);
        await("13//" + LIMITED_BLOCK + "/Applovin", 1);

        // Each refusal sends its own 17 line: code 1 with no block id for "", code 5 for the
        // unknown block, and code 4 for the spent block.
        assertFalse(sdk.getCacheReady(""));
        assertFalse(sdk.getCacheReady("no-such-block"));
        showAndClose(LIMITED_BLOCK, "Applovin");
        assertFalse(sdk.getCacheReady(LIMITED_BLOCK));
        // Showing the spent block sends a second code 4 line, after the one from getCacheReady,
        // which gives the count of 2 awaited below.
        sdk.show(activity, LIMITED_BLOCK);

        await("17/1//", 1);
        await("17/5/no-such-block/", 1);
        await("17/4/" + LIMITED_BLOCK + "/", 2);
        // The refused show leaves both impression counts at 1.
        assertEquals("1", impression(LIMITED_BLOCK));
        assertEquals("1", impression("Applovin"));
    }

    @Test
    public void getCacheReadyAfterInitStoppedForMissingStorageGivesFalse() throws Exception {
        // Without external storage permission, init stops early, and getCacheReady must then
        // return false rather than fail.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sdk.init(activity, "game-appkey");

        assertFalse(sdk.getCacheReady("no-such-block"));
    }

    /** A picture URL on the stand-in server whose YS file name (the part between "/0/" and the last "/") is name. */
    private static String ys(String file, String name) {
        // Example: ys("icon.png", "s-icon") gives staticUrl("icon.png") + "?f=/0/s-icon/0", whose
        // file name part is "s-icon".
        return AdServer.staticUrl(file) + "?f=/0/" + name + "/0";
    }

    @Test
    public void ysPicturesReachEachAdOnceAndAFailedOrMalformedPictureFailsItsAd() throws Exception {
        final List<String> results = new CopyOnWriteArrayList<String>();
        InterstitalDownloadListener listener = new InterstitalDownloadListener() {
            @Override
            public void onDownloadSucceeded(NativeAdBean bean) {
                results.add("ok " + bean.ourBlockId);
            }

            @Override
            public void onDownloadFailed(NativeAdBean bean) {
                results.add("failed " + bean.ourBlockId);
            }
        };
        // an ad without a block id, an icon URL without slashes, an icon the server does not have, an image whose
        // server is down, two ads sharing their pictures
        String[][] ads = {{"", ys("icon.png", "e-icon"), ys("image.png", "e-image")}, {"no-slash", "icon.png", ys("image.png", "n-image")},
                {"icon-404", ys("missing.png", "m-icon"), ys("image.png", "m-image")}, {"image-down", ys("icon.png", "d-icon"),
                "http://127.0.0.1:1/0/d-image/0"}, {"shared-1", ys("icon.png", "s-icon"), ys("image.png", "s-image")},
                {"shared-2", ys("icon.png", "s-icon"), ys("image.png", "s-image")}};
        // The download manager is asynchronous, and each ad is passed its own block id. The
        // listener records one result per ad.
        for (String[] ad : ads) {
            NativeAdBean bean = new NativeAdBean();
            bean.ourBlockId = ad[0];
            bean.iconUrl = ad[1];
            bean.imageUrl = ad[2];
            YSDownloadManager.getInstance().download(app, bean.ourBlockId, bean, listener);
        }

        // Sorted order: "failed " with a trailing space is the ad with the empty block id. The two
        // shared ads both succeed.
        List<String> expected = Arrays.asList("failed ", "failed icon-404", "failed image-down", "failed no-slash", "ok shared-1", "ok shared-2");
        // The result of the wait is not asserted. A timeout shows up in the assertEquals below,
        // which compares the sorted list so that callback order does not matter.
        Device.waitFor(() -> results.containsAll(expected), 10000);
        List<String> sorted = new ArrayList<String>(results);
        Collections.sort(sorted);
        assertEquals(expected, sorted);
        // The missing icon got an error response from the server, and no file named "m-icon" may
        // be left on disk for it.
        assertFalse("an error page is no picture", new File(AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH, "m-icon").exists());
    }

    @Test
    public void preloadWithoutAnActivityLoadsNothing() throws Exception {
        // Each platform is preloaded with a null activity. After a second of looper time its
        // status for the block is still 0.
        for (String name : new String[] {"Aliyun", "CoolPad"}) {
            BasePlatform platform = InterstitialFactory.createPlatform(name);
            platform.preload(null, "app-key", "third-party-block", "", "block-n", null);
            play(1000);
            assertEquals(name, 0, platform.getStatusCode("block-n"));
        }
    }

    @Test
    public void coolPadLoadsAgainAfterOnDestroyWhateverTheAdWasDoing() throws Exception {
        CoolPadInterstitial coolPad = (CoolPadInterstitial) InterstitialFactory.createPlatform("CoolPad");
        // The first onDestroy comes while this preload is still loading. The second round calls
        // onDestroy after a reload has been queued on a loaded ad. In both rounds a new preload
        // must reach status 2.
        coolPad.preload(activity, "coolpad-app", "coolpad-inter", "", "block-c", null);
        coolPad.onDestroy();
        play(1000);
        coolPad.preload(activity, "coolpad-app", "coolpad-inter", "", "block-c", null);
        play(1000);
        assertEquals("loaded after onDestroy while loading", 2, coolPad.getStatusCode("block-c"));

        coolPad.preload(activity, "coolpad-app", "coolpad-inter", "", "block-c", null);
        coolPad.onDestroy();
        play(1000);
        coolPad.preload(activity, "coolpad-app", "coolpad-inter", "", "block-c", null);
        play(1000);
        assertEquals("loaded after onDestroy while a reload waits", 2, coolPad.getStatusCode("block-c"));
    }

    @Test
    public void aPreloadedBlockIdReachesTheStatsBeforeAnyShow() throws Exception {
        // The platforms are used directly rather than through the SDK. Once the SDK is
        // initialised, their stat lines still carry the block id given to preload, before any
        // show.
        BasePlatform dianview = InterstitialFactory.createPlatform("Dianview");
        BasePlatform coolPad = InterstitialFactory.createPlatform("CoolPad");
        sdk.init(activity, "game-appkey");
        dianview.preload(activity, "dianview-app", "dianview-inter", "", "block-d", null);
        coolPad.preload(activity, "coolpad-app", "coolpad-inter", "", "block-c", null);

        await("14//block-d/Dianview", 1);
        await("13//block-c/CoolPad", 1);
    }

    @Test
    public void aPreloadFromALaterActivityReportsToThatActivityAndItsListener() throws Exception {
        // Each row is a network name, its app key or account, and its ad unit id.
        String[][] networks = {{"GDT", "gdt-app", "gdt-inter"}, {"Inmobi", "inmobi-account", "1500000002"},
                {"Oppo", "oppo-app", "oppo-inter"}, {"AdMob", "admob-app", "admob-inter"},
                {"Applovin", "applovin-key", "applovin-zone"}};
        for (String[] network : networks) {
            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            Activity second = Robolectric.buildActivity(Activity.class).setup().get();
            List<String> firstHeard = new ArrayList<>();
            List<String> secondHeard = new ArrayList<>();
            BasePlatform platform = InterstitialFactory.createPlatform(network[0]);

            platform.preload(first.get(), network[1], network[2], "", "block-a", heard(firstHeard, first.get()));
            play(2000);
            platform.show(first.get(), network[2], "block-a");
            play(1000);
            // The first activity is destroyed before the second preload. Its listener must hear
            // nothing more, and the second one must be told of its own activity.
            first.pause().stop().destroy();
            platform.preload(second, network[1], network[2], "", "block-b", heard(secondHeard, second));
            play(2000);
            platform.show(second, network[2], "block-b");
            play(1000);

            // Any callback sent to the wrong activity would carry "/other activity" and break the
            // equality.
            assertEquals(network[0], Arrays.asList("ready/block-a", "show/block-a", "close/block-a"), firstHeard);
            assertEquals(network[0], Arrays.asList("ready/block-b", "show/block-b", "close/block-b"), secondHeard);
        }
    }
}
