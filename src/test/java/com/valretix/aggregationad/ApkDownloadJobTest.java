/*
 * Drives the APK download path end to end under Robolectric. setUp starts the local ad and stat
 * servers, initializes the video SDK and shows video-block-1 once the platform reports its video
 * ready. The single test then covers a download resumed from a database row after a restart, a
 * download started by the video's download button, the install broadcast, a notification tap, a
 * failing URL and two concurrent downloads. Results are checked through stat event lines, the
 * download database status, files on disk, the activities and services Robolectric records as
 * started, and the posted notifications.
 */
package com.valretix.aggregationad;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.example.adgame.Device;
import com.sun.net.httpserver.HttpServer;
import com.valretix.aggregationad.apk.download.DownloadManager;
import com.valretix.aggregationad.apk.download.DownloadTaskListener;
import com.valretix.aggregationad.bean.AggreationDownloadBean;
import com.valretix.aggregationad.database.VideoAggregationInfoDB;
import com.valretix.aggregationad.listener.VideoAggregationAdInitListener;
import com.valretix.aggregationad.listener.VideoAggregationEventListener;
import com.valretix.aggregationad.service.ServiceLauncher;
import com.valretix.aggregationad.service.ServiceManager;
import com.valretix.aggregationad.utility.AdUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import adserver.AdServer;
import cn.idianyun.streaming.DianyunSdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The APK download and install job, from a download click in the Changxian video playing in a game's activity.
 * The SDK's singletons live for the whole JVM, so the job, a download resumed after a restart, the notification tap,
 * the error path and two downloads at once share one test.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadJobTest {

    private AdServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        server = Device.startAdServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The init and event listeners are left empty, because readiness is judged from the stat
        // server instead.
        VideoAdControlSdk sdk = VideoAdControlSdk.getInstance(activity, "appkey-1", new VideoAggregationAdInitListener() {
            @Override
            public void onInitFinished() {
            }

            @Override
            public void onInitFailed() {
            }
        });
        sdk.init(activity, new VideoAggregationEventListener() {
            @Override
            public void onRequestSuccess() {
            }

            @Override
            public void onVideoReady() {
            }

            @Override
            public void onPlayFailed() {
            }

            @Override
            public void onAdClose(Activity activity, String blockId, boolean reward) {
            }
        });
        // The wait keeps show from running before the platform has cached its video, and the cache
        // check then confirms the SDK sees it as ready.
        assertTrue(waitFor(() -> changxianEvents().stream().anyMatch(e -> e.startsWith("13 ")))); // video ready
        assertTrue(sdk.getCacheReady(activity, "video-block-1"));
        sdk.show(activity, "video-block-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Twenty-second limit shared by every wait in this class.
     */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return Device.waitFor(condition, 20000);
    }

    /** Changxian's events on the stat server, each as "event block". */
    private List<String> changxianEvents() {
        List<String> events = new ArrayList<String>();
        for (String line : server.statLines()) {
            // The -1 limit keeps trailing empty fields so indices stay fixed; ConfigAndStatTest
            // shows that field 4 is the event code, 13 the block id and 17 the platform name.
            String[] fields = line.split("\\|", -1);
            if (fields[17].equals("Changxian")) {
                events.add(fields[4] + " " + fields[13]);
            }
        }
        return events;
    }

    private List<String> downloadEvents() {
        // Keeps only codes that start with 9, so "91 video-block-1" is kept and "13 video-block-1"
        // is dropped.
        return changxianEvents().stream().filter(e -> e.startsWith("9")).collect(Collectors.toList());
    }

    private boolean eventArrives(String event) throws Exception {
        // Matches code and block exactly, so an event for another block does not satisfy the wait.
        return waitFor(() -> downloadEvents().contains(event));
    }

    @Test
    public void downloadClickInVideoDownloadsInstallsAndReports() throws Exception {
        String url = AdServer.staticUrl("demo.apk");
        File apk = new File(AdUtil.getPackagePath(url));
        byte[] served = Files.readAllBytes(new File(AdServer.class.getResource("/adserver/static/demo.apk").toURI()).toPath());

        // the app was killed while downloading from a host that ignores Range; the service starts again without a
        // download request, and the unfinished download resumes from its database row and ends complete and installed
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets 200 with the whole file, whatever its headers, so a download that
        // appended this body to its partial file would end 300 bytes too long and fail the byte
        // comparison.
        host.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, served.length);
            exchange.getResponseBody().write(served);
            exchange.close();
        });
        host.start();
        // The port is the free one the system picked when binding to port 0.
        String resumed = "http://127.0.0.1:" + host.getAddress().getPort() + "/resumed.apk";
        File resumedApk = new File(AdUtil.getPackagePath(resumed));
        resumedApk.getParentFile().mkdirs();
        // The partial file sits beside the final path with a .tmp suffix, as an interrupted
        // download leaves it.
        Files.write(new File(resumedApk.getPath() + ".tmp").toPath(), Arrays.copyOf(served, 300));
        VideoAggregationInfoDB.updateDownloadLog(app, resumed, resumed, null, "com.standin.resumed", null, "", "", "", "", "1", "");
        ContentValues downloading = new ContentValues();
        downloading.put("_status", DownloadTaskListener.STATUS_DOWNLOADING);
        // Marking the row as downloading mimics a process killed mid-download, and the service
        // started below is what finds and resumes it.
        VideoAggregationInfoDB.updateDownloadLog(resumed, downloading);
        app.startService(new Intent(app, ServiceManager.class));
        assertEquals(1, Device.runStartedServices(app));
        assertTrue(waitFor(() -> VideoAggregationInfoDB.queryDownloadItem(resumed).status == DownloadTaskListener.STATUS_DONE));
        // The host is stopped only after the row reaches done, because the resumed task reads from
        // it until then.
        host.stop(0);
        assertArrayEquals(served, Files.readAllBytes(resumedApk.toPath()));
        // getNextStartedActivity removes the intent it returns, so each later check sees only
        // activities started after this one.
        assertEquals(Uri.fromFile(resumedApk), shadowOf(app).getNextStartedActivity().getData());

        // a part left by an interrupted download: the task fetches the rest with a Range request
        apk.getParentFile().mkdirs();
        FileOutputStream part = new FileOutputStream(apk.getPath() + ".tmp");
        part.write(served, 0, 300);
        part.close();

        // Runs work queued on the main looper, such as the UI-thread steps of showing the video,
        // before the button is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(DianyunSdk.getInstance().tapDownloadButton());
        assertEquals(1, Device.runStartedServices(app));

        // On failure, the message lists the download events seen so far.
        assertTrue(downloadEvents().toString(), eventArrives("93 video-block-1"));
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertEquals(DownloadTaskListener.STATUS_DONE, VideoAggregationInfoDB.queryDownloadItem(url).status);
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Its content intent is sent further down to exercise the install-from-notification path.
        Notification finished = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(finished.contentIntent);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.standin.demoapp")));
        assertTrue(eventArrives("94 video-block-1"));
        // Exact equality proves that each code was reported once and in order, and that the
        // resumed download added no events for this platform.
        assertEquals("[91 video-block-1, 92 video-block-1, 93 video-block-1, 94 video-block-1]",
                downloadEvents().toString());

        // tapping the finished notification installs the file through InstallMonitor
        finished.contentIntent.send();
        // The pending intent starts a service, so that service must run before the install
        // activity appears.
        assertEquals(1, Device.runStartedServices(app));
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());

        // a URL the server does not have ends in the failed state, with no file and no install
        String missing = AdServer.staticUrl("missing.apk");
        AggreationDownloadBean bean = new AggreationDownloadBean();
        bean.setDownloadUrl(missing);
        ServiceLauncher.getInstance().download(app, bean, "1");
        assertEquals(1, Device.runStartedServices(app));
        // The row may not exist yet when polling starts, hence the null check.
        assertTrue(waitFor(() -> {
            VideoAggregationInfoDB.Item item = VideoAggregationInfoDB.queryDownloadItem(missing);
            return item != null && item.status == DownloadTaskListener.STATUS_EXCEPTION;
        }));
        assertFalse(new File(AdUtil.getPackagePath(missing)).exists());
        // Null means no activity started since the last one taken above, so the failed download
        // started no install.
        assertNull(shadowOf(app).getNextStartedActivity());

        // two downloads at once, each for its own block: each keeps its events, its notification, its install tap
        // and its install event, and an install of another package records nothing for the tapped one
        for (String block : new String[]{"video-block-2", "video-block-3"}) {
            AggreationDownloadBean ad = new AggreationDownloadBean();
            // The query makes each URL, and so each database row and hashed file path, distinct
            // per block.
            ad.setDownloadUrl(url + "?" + block);
            ad.setApkName(block + ".apk");
            ad.setPackageName("com.standin." + block.replace("-", ""));
            ad.setIconUrl(AdServer.staticUrl("icon.png"));
            ad.setPlatformName("Changxian");
            ad.setAppBlockId(block);
            ServiceLauncher.getInstance().download(app, ad, "1");
        }
        // both requests reach the download manager before either download ends
        DownloadManager.getDefault(app).download(shadowOf(app).getNextStartedService());
        DownloadManager.getDefault(app).download(shadowOf(app).getNextStartedService());
        assertTrue(eventArrives("93 video-block-2") && eventArrives("93 video-block-3"));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(3, shown.size());
        for (Notification notification : shown) {
            // Only block 3's notification is tapped, picked by its title, which is the apk name
            // set above.
            if ("video-block-3.apk".equals(shadowOf(notification).getContentTitle().toString())) {
                notification.contentIntent.send();
            }
        }
        assertEquals(1, Device.runStartedServices(app));
        String third = url + "?video-block-3";
        assertEquals(Uri.fromFile(new File(AdUtil.getPackagePath(third))), shadowOf(app).getNextStartedActivity().getData());
        // Install events are remembered under the download URL followed by the event code.
        SharedPreferences records = app.getSharedPreferences("Valretix", Context.MODE_PRIVATE);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.standin.videoblock2")));
        assertTrue(eventArrives("94 video-block-2"));
        // Installing block 2's package must not mark block 3 as installed.
        assertFalse(records.contains(third + "94"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.standin.videoblock3")));
        assertTrue(eventArrives("94 video-block-3"));
        assertTrue(records.contains(third + "94"));
    }
}
