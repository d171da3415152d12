/*
 * Drives one scripted session of the example game under Robolectric against a local ad server,
 * advancing the main looper's clock by hand. Each step waits through Device.waitFor, with a
 * real-time limit, on something it can observe: a started activity, a cached preference, a
 * callback in GameActivity.CALLBACKS or an SDK cache flag. Those waits only bound the time spent,
 * so a step that never happens prints as "nothing" or a missing line rather than failing the test.
 */
package com.example.adgame;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.valretix.aggregationad.SplashActivity;
import com.valretix.aggregationad.utility.PlatformChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Callable;

import adserver.AdServer;
import cn.idianyun.streaming.DianyunSdk;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example game the way a device and a player would: the launcher opens the SDK's splash twice, then
 * the player taps the game's buttons. Prints every callback the game receives; the stand-in ad server prints
 * every stat line it gets. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private Application app;

    private static void say(String line) {
        System.out.println("[player] " + line);
    }

    /**
     * Waits for the next activity the app starts, letting the main looper's clock run as a device's would.
     */
    private Intent nextStartedActivity() throws Exception {
        // One-element array so the anonymous Callable can hand the intent back; it stays null when
        // nothing starts within 20 s.
        final Intent[] intent = new Intent[1];
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each check moves the looper clock 100 ms forward, so delayed posts such as a
                // splash countdown run while little real time passes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent[0] = shadowOf(app).getNextStartedActivity();
                return intent[0] != null;
            }
        }, 20000);
        return intent[0];
    }

    private static boolean received(final String prefix) throws Exception {
        return Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Iterating a Collections.synchronizedList has to hold the list's own lock, the
                // same one its add takes, so the loop never sees a concurrent change.
                synchronized (GameActivity.CALLBACKS) {
                    for (String callback : GameActivity.CALLBACKS) {
                        if (callback.startsWith(prefix)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }, 20000);
    }

    @Test
    public void play() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        AdServer server = Device.startAdServer();
        say("stand-in ad server at " + server.baseUrl());

        say("launches the game (first launch: no splash config cached yet)");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent game = nextStartedActivity();
        say("the splash opened " + (game == null ? "nothing" : game.getComponent().getClassName()));
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first launch counts as done once the "splashad" preferences hold a non-empty
                // "configs" string, which the second launch relies on being cached.
                return !app.getSharedPreferences("splashad", 0).getString("configs", "").isEmpty();
            }
        }, 15000);

        say("launches the game again (the splash config is cached)");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        game = nextStartedActivity();
        say("the splash opened " + (game == null ? "nothing" : game.getComponent().getClassName()));
        // The splash is destroyed before the game activity is built, so only the game is alive
        // while the ads run.
        splash.pause().stop().destroy();

        GameActivity activity = Robolectric.buildActivity(GameActivity.class, game).setup().get();
        received("video onVideoReady");
        received("native onCacheReady");
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return com.valretix.aggregationad.InterstitalAggregationSDK.getInstance()
                        .getCacheReady(GameActivity.INTERSTITIAL_BLOCK);
            }
        }, 20000);

        // A false here means the interstitial cache was still not ready when the wait above gave
        // up.
        say("taps 'interstitial': shown=" + activity.showInterstitial());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        say("taps 'rewarded video': shown=" + activity.showRewardedVideo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        say("taps the download button inside the video: " + DianyunSdk.getInstance().tapDownloadButton());
        // Robolectric only records startService calls; this delivers each recorded intent to
        // ServiceManager's onStartCommand so the SDK's service work runs.
        Device.runStartedServices(app);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place for the next line to consume.
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        }, 20000);
        Intent installer = shadowOf(app).getNextStartedActivity();
        say("the installer was started for " + (installer == null ? "nothing" : installer.getData()));
        say("confirms the install; Android announces the new package");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.standin.demoapp")));
        // Thirty seconds of looper time let the broadcast receivers and any delayed work run
        // before onAdClose is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        received("video onAdClose");

        say("opens the native ad: " + (activity.showNativeAd() != null));
        say("taps the native ad");
        activity.clickNativeAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        say("runs the integration self-check");
        activity.runSelfCheck();
        // ShadowLog keeps the entries checkPlatform wrote under PlatformChecker.TAG, so the
        // results can be printed here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PlatformChecker.TAG)) {
            System.out.println("[self-check] " + item.msg);
        }
        Thread.sleep(1000);
        server.stop();
        say("done");
    }
}
