/*
 * Drives SplashActivity under Robolectric against an in-process ad server that is started before
 * each test and stopped after it. Tests seed or read the "splashad" preferences that hold the
 * cached splash config, launch the activity, and then check three things: which activity it
 * starts, whether an ad image was added to its layout, and which stat lines reach the server. The
 * splash's timed steps run on the main looper's clock, so the helpers advance that clock
 * explicitly. Two tests call the config saver and the picture downloader directly.
 */
package com.valretix.aggregationad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.adgame.Device;
import com.example.adgame.GameActivity;
import com.valretix.aggregationad.download.SplashDownloadManager;
import com.valretix.aggregationad.listener.RequestStateListener;
import com.valretix.aggregationad.listener.SplashDownloadListener;
import com.valretix.aggregationad.utility.Utils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import adserver.AdServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash job: SplashActivity as the example's launcher, against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {

    private AdServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        // The server's stat lines are what the tests read back. tearDown stops the server so each
        // test begins with its own server.
        server = Device.startAdServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SharedPreferences prefs() {
        // The file name and mode must match what the splash reads, or values seeded by cache()
        // would not be seen.
        return app.getSharedPreferences("splashad", Context.MODE_PRIVATE);
    }

    private SplashActivity launch() {
        // setup() takes the activity to the resumed state, so an activity it starts at once is
        // already recorded when this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The splash's base layout: the asset image is added to it only when an ad is shown. */
    private static ViewGroup base(SplashActivity splash) {
        // The content frame's first child is the activity's own layout. A child count of 0 there
        // means no ad image was added.
        return (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void assertGame(Intent intent) {
        assertNotNull(intent);
        // Only the target class is compared; extras and flags are not checked.
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** Runs the main looper, advancing its clock, until the splash starts an activity. */
    private Intent startedActivity() throws Exception {
        // A one-slot array serves as a holder because the lambda can only capture effectively
        // final locals.
        final Intent[] started = new Intent[1];
        Device.waitFor(() -> {
            // Each poll advances the looper 100 ms. A 3000 ms view delay therefore passes after
            // about 30 polls.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
        }, 10000);
        // This is still null if the limit ran out, and assertGame then fails on assertNotNull.
        return started[0];
    }

    private void cache(String configs, String lifeCycle, long age, String isShowView, String viewDelay) {
        // commit() writes synchronously, so the values are stored before the activity is launched.
        prefs().edit().putString("configs", configs).putString("blockId", "cached-block")
                .putString("lifeCycle", lifeCycle).putString("isShowView", isShowView).putString("viewDelay", viewDelay)
                .putString("lastUpdateTimestamp", String.valueOf(System.currentTimeMillis() - age)).commit();
    }

    private static String config(String name, String appkey, String blockId) {
        // One network at rate "1", whose ourBlockId matches the "cached-block" that cache()
        // stores.
        return "[{\"thirdPartyName\":\"" + name + "\",\"thirdPartyAppkey\":\"" + appkey
                + "\",\"thirdPartyBlockId\":\"" + blockId + "\",\"ourBlockId\":\"cached-block\",\"rate\":\"1\"}]";
    }

    /** The close button of the overlay window that the splash adds, or null. */
    private static View closeButton(ShadowWindowManagerImpl windows) {
        for (View view : windows.getViews()) {
            // The overlay is told apart from the activity's window by its TYPE_SYSTEM_ALERT type.
            // Its first child is taken as the button.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                return ((ViewGroup) view).getChildAt(0);
            }
        }
        return null;
    }

    @Test
    public void firstLaunchCachesConfigAndLaterLaunchShowsSplashThenOpensGame() throws Exception {
        SplashActivity first = launch();
        // With nothing cached, the game starts before any clock advance and the splash finishes
        // itself.
        assertGame(shadowOf(app).getNextStartedActivity());
        assertTrue(first.isFinishing());
        // The config fetch runs in the background. The test waits for lastUpdateTimestamp to be
        // written, then checks the other stored fields against the server's config.
        assertTrue(Device.waitFor(() -> !prefs().getString("lastUpdateTimestamp", "").isEmpty(), 10000));
        assertEquals("splash-block-1", prefs().getString("blockId", ""));
        assertEquals(5, new JSONArray(prefs().getString("configs", "")).length());
        assertEquals("1", prefs().getString("isShowView", ""));
        assertEquals("3000", prefs().getString("viewDelay", ""));

        SplashActivity second = launch();
        // The fresh cache makes this launch show the ad. The game opens only after the clock is
        // advanced.
        assertGame(startedActivity());
        assertNotNull(((ImageView) base(second).getChildAt(0)).getDrawable());
        // A split limit of -1 keeps trailing empty fields, so index 18 exists even when the last
        // fields are blank. Field 4 is the stat type and field 13 is the block.
        assertTrue(Device.waitFor(() -> server.statLines().stream().map(l -> l.split("\\|", -1))
                .anyMatch(f -> f[4].equals("35") && f[13].equals("splash-block-1") && f[18].equals("3")), 10000));
    }

    @Test
    public void expiredCacheOpensGameAtOnceAndRefreshesIt() throws Exception {
        // The cache is 700000 ms old against a 600000 ms lifeCycle, so it is expired and no ad is
        // shown.
        cache(config("GDT", "gdt-app", "gdt-splash"), "600000", 700000, "0", "3000");
        SplashActivity splash = launch();
        assertGame(shadowOf(app).getNextStartedActivity());
        assertEquals(0, base(splash).getChildCount());
        // cache() stored "cached-block", so seeing splash-block-1 again shows that the refresh
        // replaced the config.
        assertTrue(Device.waitFor(() -> prefs().getString("blockId", "").equals("splash-block-1"), 10000));

        // a lifeCycle under one minute counts as ten minutes, so a 30 s old cache still shows its ad
        cache(config("GDT", "gdt-app", "gdt-splash"), "1000", 30000, "0", "3000");
        splash = launch();
        assertGame(startedActivity());
        // One child means the ad image was added.
        assertEquals(1, base(splash).getChildCount());
    }

    @Test
    public void closeButtonAppearsAfterViewDelayAndOpensGame() throws Exception {
        // the picture ad stays up for 5 s
        cache(config("Inmobi", "inmobi-account", "1003"), "600000", 0, "1", "2000");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The shadow window manager lists every window added through it; closeButton scans these.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        // After 1900 ms of a 2000 ms viewDelay the button is absent. The next 100 ms reaches 2000
        // ms and it appears, while the 5 s ad has not yet started the game.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(closeButton(windows));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(shadowOf(app).getNextStartedActivity());

        View close = closeButton(windows);
        assertNotNull(close);
        // A click opens the game at once and must remove the overlay window.
        close.performClick();
        assertGame(shadowOf(app).getNextStartedActivity());
        assertNull(closeButton(windows));
        splash.pause().stop().destroy();

        // a second InMobi splash in the same process runs to its end, opens the game and leaves no overlay
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // No click this time: startedActivity advances the clock until the ad ends by itself.
        assertGame(startedActivity());
        splash.pause().stop().destroy();
        assertNull(closeButton(windows));
    }

    @Test
    public void emptySplashAppkeyOpensGameAtOnce() throws Exception {
        // Blanks the splashappkey meta-data in the package info Robolectric serves. The cache
        // below is fresh, so only the empty key can explain the immediate start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("splashappkey", "");
        cache(config("GDT", "gdt-app", "gdt-splash"), "600000", 0, "0", "3000");
        SplashActivity splash = launch();
        assertGame(shadowOf(app).getNextStartedActivity());
        assertEquals(0, base(splash).getChildCount());
    }

    @Test
    public void savedSplashConfigKeepsEachNetworksExtraInfo() throws Exception {
        // A dynamic proxy whose handler returns null serves as a do-nothing listener.
        BlockConfigManager.getInstance().saveSplashConfig(app, "{\"supportNetworkType\":\"1\"}", "[{\"blockId\":\"splash-block-1\","
                + "\"rate\":\"1\",\"configs\":[{\"thirdPartyName\":\"GDT\",\"thirdPartyAppkey\":\"gdt-app\",\"thirdPartyBlockId\":"
                + "\"gdt-splash\",\"ourBlockId\":\"splash-block-1\",\"rate\":\"1\",\"extraInfo\":[\"fullscreen\"]}]}]", "appkey-1",
                (RequestStateListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{RequestStateListener.class}, (p, m, a) -> null));

        JSONArray configs = new JSONArray(prefs().getString("configs", ""));
        // The saved entry must carry the network's extraInfo array exactly as it appeared in the
        // response.
        assertEquals("[\"fullscreen\"]", configs.getJSONObject(0).getJSONArray("extraInfo").toString());
    }

    @Test
    public void splashPictureResumesAPartialFileAnswersEveryCallerAndFailsOnAnErrorPage() throws Exception {
        // Download callbacks may arrive on other threads, so a thread-safe list collects them.
        final List<String> results = new CopyOnWriteArrayList<String>();
        class Listener implements SplashDownloadListener {
            private final String mCaller;

            Listener(String caller) {
                mCaller = caller;
            }

            @Override
            public void onDownloadSucceeded(String path) {
                results.add(mCaller + " ok " + path);
            }

            @Override
            public void onDownloadFailed() {
                results.add(mCaller + " failed");
            }
        }
        byte[] picture;
        // These are the same bytes the server serves for static/splash.png, both read from the
        // class path.
        try (InputStream in = AdServer.class.getResourceAsStream("/adserver/static/splash.png")) {
            picture = in.readAllBytes();
        }
        // an earlier download of the picture stopped half way
        String url = AdServer.staticUrl("splash.png");
        // The picture is stored under the md5 of its URL, and the partial data sits beside it with
        // a ".tmp" suffix.
        String path = AggregationAdConfiguration.AD_SPLASH_PICTURE_ROOT_PATH + Utils.md5(url);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path + ".tmp")) {
            // Writes the first half only. For a 1000-byte picture that is 500 bytes, so the
            // downloader must request from 500 and get a 206 with the other 500.
            out.write(picture, 0, picture.length / 2);
        }

        SplashDownloadManager.getInstance().download(app, url, new Listener("first"));
        // A second request for the same URL is made before the first completes; both callers must
        // get an answer.
        SplashDownloadManager.getInstance().download(app, url, new Listener("second"));
        String missing = AdServer.staticUrl("missing.png");
        // The server has no missing.png and replies 404 "not found".
        SplashDownloadManager.getInstance().download(app, missing, new Listener("third"));

        List<String> expected = Arrays.asList("first ok " + path, "second ok " + path, "third failed");
        Device.waitFor(() -> results.containsAll(expected), 10000);
        // Sorting makes arrival order irrelevant. "first" < "second" < "third" also sorts the
        // expected list as written.
        assertEquals(expected, results.stream().sorted().collect(Collectors.toList()));
        // The whole picture on disk shows the resumed half was appended to the partial one.
        assertArrayEquals(picture, Files.readAllBytes(new File(path).toPath()));
        assertFalse(new File(AggregationAdConfiguration.AD_SPLASH_PICTURE_ROOT_PATH + Utils.md5(missing)).exists());
    }
}
