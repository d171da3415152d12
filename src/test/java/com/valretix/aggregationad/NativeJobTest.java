/*
 * Tests the native ad SDK against a local AdServer. They cover the full controller flow of config,
 * cached ads, local pictures, and show and click with stats and stored impressions. Other tests
 * call the download manager directly, cover reading back a stored config, and take cached ads from
 * two threads. Results are seen through a listener that records calls in a thread-safe list,
 * through ShadowLog messages, through the server's stat lines, and through the impression table in
 * the SDK's SQLite database. setUp initialises the SDK singleton before every test, so state such
 * as cached ads and the block config manager can carry across tests.
 */
package com.valretix.aggregationad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.example.adgame.Device;
import com.valretix.aggregationad.bean.BlockNativeConfigBean;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.bean.ThirdPartyNativeBean;
import com.valretix.aggregationad.database.AdInfoDB;
import com.valretix.aggregationad.download.NativeDownloadManager;
import com.valretix.aggregationad.listener.InterstitalDownloadListener;
import com.valretix.aggregationad.listener.NativeAggregationAdEventListener;
import com.valretix.aggregationad.listener.RequestStateListener;
import com.valretix.aggregationad.nativead.NativeCacheManager;
import com.valretix.aggregationad.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import adserver.AdServer;

import static com.valretix.aggregationad.AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native job: init, a controller, onCacheReady, a bean with local pictures, show and click reported to the
 * network and the stat server. The SDK initialises once per process, so the job test runs first (name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NativeJobTest {

    /**
     * The app key passed to init and to the config calls. BLOCK is the native block whose cache,
     * stats and impressions are checked.
     */
    private static final String APPKEY = "appkey-1";
    private static final String BLOCK = "native-block-1";

    private AdServer server;
    private Application app;
    private Activity activity;
    /**
     * The SDK's callbacks write to this list and waitFor reads it, possibly from different
     * threads, hence a copy-on-write list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    private final NativeAggregationAdEventListener listener = new NativeAggregationAdEventListener() {
        @Override
        public void onCacheReady(Activity activity, String blockId) {
            calls.add("ready " + blockId);
        }

        @Override
        public void onAdFailed(Activity activity, String blockId) {
            calls.add("failed " + blockId);
        }

        @Override
        public void onAdClick(Activity activity, String blockId) {
            calls.add("click " + blockId);
        }

        @Override
        public void onAdShow(Activity activity, String blockId) {
            calls.add("show " + blockId);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        server = Device.startAdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAggregationSDK.getInstance().init(activity, APPKEY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return Device.waitFor(condition, 10000);
    }

    /** Waits for the block config, then lets the controllers' once-a-second config check run. */
    private static void configArrives() throws Exception {
        // Polls until the block config manager reports a usable config. It then advances the main
        // looper by one second so that each controller's once-a-second check runs.
        assertTrue(waitFor(() -> BlockConfigManager.getInstance().checkConfig()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int ready() {
        // Counts onCacheReady calls for BLOCK. Tests wait for an exact count, which goes from 3
        // after config to 4 after a refill.
        return Collections.frequency(calls, "ready " + BLOCK);
    }

    /**
     * Searches every tag, and the whole message must match regex because String.matches is used.
     */
    private static boolean logged(String regex) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    /** "event block platform" of each stat line. */
    private List<String> events() {
        List<String> events = new ArrayList<String>();
        for (String line : server.statLines()) {
            // Limit -1 keeps empty trailing fields, so indexes 13 and 17 stay valid on short
            // lines.
            String[] fields = line.split("\\|", -1);
            events.add(fields[4] + " " + fields[13] + " " + fields[17]);
        }
        return events;
    }

    /**
     * Reads the stored impression count for BLOCK straight from the database file, or returns null
     * when there is no row yet. The database is opened read-only and closed in finally, and the
     * cursor is closed by the try-with-resources.
     */
    private static String impressions() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AggregationAdConfiguration.AD_PICTURE_DATABASE_ROOT_PATH
                + "interstital_aggregation_ad.db", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT impression FROM show_limit_table WHERE blockId = ?", new String[]{BLOCK})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void cachedAdIsShownClickedCountedAndRefilled() throws Exception {
        NativeAdController controller = new NativeAdController(activity, BLOCK, listener);
        configArrives();
        // Waits for exactly three ready callbacks for the block before any ad is taken.
        assertTrue(calls.toString(), waitFor(() -> ready() == 3));

        NativeAdBean bean = controller.getNativeBean(BLOCK);
        // Both picture fields now hold paths under the native picture folder that exist as files,
        // so the pictures were downloaded before the bean was handed out.
        assertTrue(bean.iconUrl.startsWith(AD_NATIVE_PICTURE_ROOT_PATH_REAL) && new File(bean.iconUrl).isFile());
        assertTrue(bean.imageUrl.startsWith(AD_NATIVE_PICTURE_ROOT_PATH_REAL) && new File(bean.imageUrl).isFile());
        // Pattern.quote makes the network's block id match literally inside the log regexes below.
        String id = Pattern.quote(BlockConfigManager.getInstance().getThirdPatyNativeBean(bean).thirdPartyBlockId);
        View view = new View(activity);
        controller.onNativeShow(view, bean);
        controller.onNativeClick(view, bean);

        assertTrue(logged("(exposure|impression):? " + id));
        assertTrue(logged("click:? " + id));
        List<String> expected = Arrays.asList("45 " + BLOCK + " " + bean.platformName, "46 " + BLOCK + " " + bean.platformName);
        assertTrue(events().toString(), waitFor(() -> events().containsAll(expected)));
        assertTrue(calls.contains("show " + BLOCK) && calls.contains("click " + BLOCK));
        // The impression write is asynchronous, so the stored count is polled until it becomes
        // "1".
        assertTrue(waitFor(() -> "1".equals(impressions())));
        // the network whose ad was taken loads a new one
        assertTrue(calls.toString(), waitFor(() -> ready() == 4));
    }

    @Test
    public void eachControllerFillsItsOwnBlockAndGetNativeBeanGivesNullWithoutAUsableAd() throws Exception {
        configArrives();
        // a launch where the controllers are made before the config arrives
        BlockConfigManager.getInstance().setNativeBlockConfigBeanList(null);
        NativeAdController unknown = new NativeAdController(activity, "no-such-block", null);
        NativeAdController controller = new NativeAdController(activity, BLOCK, listener);
        // The proxy answers every RequestStateListener method with null, so the sync's callbacks
        // are ignored.
        BlockConfigManager.getInstance().syncNativeConfig(app, APPKEY, "CURRENT00000", (RequestStateListener) Proxy
                .newProxyInstance(getClass().getClassLoader(), new Class[]{RequestStateListener.class}, (p, m, a) -> null));
        configArrives();
        assertTrue(calls.toString(), waitFor(() -> ready() == 3));

        // a block the config does not hold, no network, pictures gone
        assertNull(unknown.getNativeBean("no-such-block"));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes getNativeBean return null even though ads are cached.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertNull(controller.getNativeBean(BLOCK));
        Device.prepare(app);
        // Deleting every cached picture makes the last lookup fail on its pictures.
        for (File file : new File(AD_NATIVE_PICTURE_ROOT_PATH_REAL).listFiles()) {
            file.delete();
        }
        assertNull(controller.getNativeBean(BLOCK));
    }

    @Test
    public void picturesSharedByAdsAreFetchedOnceAndEachAdGetsOneResult() throws Exception {
        final List<String> results = new CopyOnWriteArrayList<String>();
        InterstitalDownloadListener downloadListener = new InterstitalDownloadListener() {
            @Override
            public void onDownloadSucceeded(NativeAdBean bean) {
                results.add("ok " + bean.platformName + " " + bean.iconUrl);
            }

            @Override
            public void onDownloadFailed(NativeAdBean bean) {
                results.add("failed " + bean.platformName);
            }
        };
        // All URLs go through the same manager with one block id. Results record the local icon
        // path so that the shared download can be checked.
        String icon = AdServer.staticUrl("icon.png");
        // an ad without an icon, an ad whose icon cannot be fetched, two ads sharing their pictures
        String[][] ads = {{"D", "", "http://127.0.0.1:1/image.png"}, {"C", "http://127.0.0.1:1/icon.png",
                AdServer.staticUrl("splash.png")}, {"A", icon, AdServer.staticUrl("image.png")}, {"B", icon, AdServer.staticUrl("image.png")}};
        for (String[] ad : ads) {
            NativeAdBean bean = new NativeAdBean();
            bean.ourBlockId = "download-block";
            bean.platformName = ad[0];
            bean.iconUrl = ad[1];
            bean.imageUrl = ad[2];
            NativeDownloadManager.getInstance().download(app, bean.ourBlockId, bean, downloadListener);
        }

        // A picture is stored under the folder plus the md5 of its URL, so A and B both point to
        // this one file.
        String local = AD_NATIVE_PICTURE_ROOT_PATH_REAL + Utils.md5(icon);
        List<String> expected = Arrays.asList("failed C", "failed D", "ok A " + local, "ok B " + local);
        assertTrue(results.toString(), waitFor(() -> results.containsAll(expected)));
        List<String> sorted = new ArrayList<String>(results);
        Collections.sort(sorted);
        assertEquals(expected, sorted);
        assertTrue(new File(local).isFile());
    }

    /**
     * Saves a config whose first block has an empty configs array. This checks that reading it
     * back does not stop at that block.
     */
    @Test
    public void storedConfigReadsBackEveryBlockWithItsExtraInfo() throws Exception {
        // a block without networks is stored first
        BlockConfigManager.getInstance().saveNativeConfig(app, "{\"supportNetworkType\":\"1\",\"lifeCycle\":\"1800000\"}",
                "[{\"blockId\":\"empty-block\",\"rate\":\"1\",\"showLimit\":\"0\",\"configs\":[]},{\"blockId\":\"feed-block\","
                + "\"rate\":\"1\",\"showLimit\":\"0\",\"configs\":[{\"thirdPartyName\":\"GDT\",\"thirdPartyAppkey\":\"gdt-app\","
                + "\"thirdPartyBlockId\":\"gdt-native\",\"ourBlockId\":\"feed-block\",\"rate\":\"1\",\"extraInfo\":[\"video\"]}]}]",
                APPKEY, "CURRENT00000", (RequestStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[]{RequestStateListener.class}, (p, m, a) -> null));

        // what the SDK reads back when a later config request fails
        BlockNativeConfigBean feed = null;
        // Keeps the last block whose id is "feed-block", or null if none is read back.
        for (BlockNativeConfigBean block : AdInfoDB.queryNativeBlockConfig()) {
            feed = "feed-block".equals(block.blockId) ? block : feed;
        }
        assertTrue(feed != null);
        // The JSON "extraInfo" array comes back as the extraInfos list.
        assertEquals(Arrays.asList("video"), feed.configs.get(0).extraInfos);
    }

    @Test
    public void twoThreadsTakingCachedAdsAtOnceGetEachAdOnce() throws Exception {
        final ThirdPartyNativeBean platform = new ThirdPartyNativeBean();
        platform.thirdPartyName = "GDT";
        // Puts 100000 beans with distinct adIds in one block and network, enough for the two
        // takers to race.
        for (int i = 0; i < 100000; i++) {
            NativeAdBean bean = new NativeAdBean();
            bean.ourBlockId = "shared-block";
            bean.platformName = "GDT";
            bean.adId = String.valueOf(i);
            NativeCacheManager.getInstance().putNativeBean(bean);
        }
        final Set<String> taken = ConcurrentHashMap.newKeySet();
        final AtomicInteger served = new AtomicInteger();
        Runnable take = () -> {
            NativeAdBean bean;
            // Each taker drains the cache until getNativeCache returns null.
            while ((bean = NativeCacheManager.getInstance().getNativeCache("shared-block", platform)) != null) {
                taken.add(bean.adId);
                served.incrementAndGet();
            }
        };
        Thread other = new Thread(take);
        other.start();
        // The current thread takes at the same time as the other thread. The total being served
        // equals the number of distinct ids, 100000, which proves that no ad was handed out twice
        // and none was lost.
        take.run();
        other.join();

        assertEquals(100000, served.get());
        assertEquals(100000, taken.size());
    }

    @Test
    public void adsSharingOnePictureEachGetTheirOtherPictureAndAnErrorPageFailsItsAd() throws Exception {
        final List<String> results = new CopyOnWriteArrayList<String>();
        InterstitalDownloadListener downloadListener = new InterstitalDownloadListener() {
            @Override
            public void onDownloadSucceeded(NativeAdBean bean) {
                results.add("ok " + bean.platformName + " " + bean.iconUrl + " " + bean.imageUrl);
            }

            @Override
            public void onDownloadFailed(NativeAdBean bean) {
                results.add("failed " + bean.platformName);
            }
        };
        // pictures that earlier ads left on disk
        for (String name : new String[]{"x.png", "y.png", "k.png", "l.png"}) {
            assertTrue(new File(AD_NATIVE_PICTURE_ROOT_PATH_REAL + Utils.md5(AdServer.staticUrl(name))).createNewFile());
        }
        // A and B share an icon, C and D an image; E's image is not on the server; F has no block id
        String[][] ads = {{"A", "icon.png", "x.png"}, {"B", "icon.png", "y.png"}, {"C", "k.png", "image.png"},
                {"D", "l.png", "image.png"}, {"E", "icon.png", "missing.png"}, {"F", "k.png", "x.png"}};
        List<String> expected = new ArrayList<String>();
        for (String[] ad : ads) {
            NativeAdBean bean = new NativeAdBean();
            // F gets an empty block id. The expected list makes it fail even though its pictures
            // are all present.
            bean.ourBlockId = ad[0].equals("F") ? "" : "pictures-block";
            bean.platformName = ad[0];
            bean.iconUrl = AdServer.staticUrl(ad[1]);
            bean.imageUrl = AdServer.staticUrl(ad[2]);
            // Builds the expected results. E and F fail, and each of the others succeeds with both
            // pictures at the folder plus md5 of their URLs. For example, C and D share the image
            // path but keep their own icon paths.
            expected.add(ad[0].matches("[EF]") ? "failed " + ad[0] : "ok " + ad[0] + " " + AD_NATIVE_PICTURE_ROOT_PATH_REAL
                    + Utils.md5(bean.iconUrl) + " " + AD_NATIVE_PICTURE_ROOT_PATH_REAL + Utils.md5(bean.imageUrl));
            NativeDownloadManager.getInstance().download(app, bean.ourBlockId, bean, downloadListener);
        }

        // The result of the wait is not asserted. A timeout shows in the comparison below, which
        // sorts both lists so that callback order does not matter.
        waitFor(() -> results.containsAll(expected));
        List<String> sorted = new ArrayList<String>(results);
        Collections.sort(sorted);
        Collections.sort(expected);
        assertEquals(expected, sorted);
    }
}
