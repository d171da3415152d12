/*
 * Checks the config sync and stat reporting that every job depends on, against the local ad server
 * or a one-answer HTTP server reached through AggregationAdConfiguration.HOST. Each config test
 * starts a sync through BlockConfigManager with a listener that records its callbacks as strings.
 * It then polls those strings for the expected outcome and inspects what was stored in
 * SharedPreferences.
 */
package com.valretix.aggregationad;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.example.adgame.Device;
import com.sun.net.httpserver.HttpServer;
import com.valretix.aggregationad.bean.ReportInfoBean;
import com.valretix.aggregationad.listener.RequestStateListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The core path every job rests on: a config request against the stand-in ad server, and a stat event.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndStatTest {

    private AdServer server;
    private HttpServer answering;
    private Application app;
    /**
     * Callbacks may arrive on other threads while the test thread polls, so a copy-on-write list
     * is used.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    /**
     * Records each failure with its code, each success and each finished app key; the start
     * callback is ignored.
     */
    private final RequestStateListener listener = new RequestStateListener() {
        @Override
        public void onRequestFailed(int code) {
            calls.add("failed " + code);
        }

        @Override
        public void onRequestStart() {
        }

        @Override
        public void onRequestSuccess() {
            calls.add("success");
        }

        @Override
        public void onConfigRequestFinished(String appkey) {
            calls.add("finished " + appkey);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        server = Device.startAdServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Only tests that called answer have a second server to stop.
        if (answering != null) {
            answering.stop(0);
        }
    }

    /** Points HOST at a server on this machine that gives every config request the same answer. */
    private void answer(String body) throws IOException {
        final byte[] bytes = body.getBytes("UTF-8");
        answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so whichever config endpoint the SDK requests gets
        // the same body.
        answering.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        answering.start();
        // HOST is a static field, so this redirect applies to every later request in the JVM until
        // it is set again.
        AggregationAdConfiguration.HOST = "http://127.0.0.1:" + answering.getAddress().getPort() + "/";
    }

    private boolean callsContain(final String call) throws Exception {
        return Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.contains(call);
            }
        }, 10000);
    }

    @Test
    public void configAnswerIsStoredInPreferences() throws Exception {
        BlockConfigManager.getInstance().syncConfig(app, "appkey-1", "CURRENT00000", listener);

        assertTrue(calls.toString(), callsContain("finished appkey-1"));
        String served = new Scanner(AdServer.class.getResourceAsStream("/adserver/config/1.json"), "UTF-8")
                .useDelimiter("\\A").next();
        String stored = app.getSharedPreferences("interstitialad", Context.MODE_PRIVATE).getString("blockConfigList", "");
        // Both sides are reparsed and reprinted so that only JSON content is compared, not
        // whitespace; the stored list must equal the answer's data array.
        assertEquals(new JSONObject(served).getJSONArray("data").toString(), new JSONArray(stored).toString());
    }

    @Test
    public void statEventReachesServer() throws Exception {
        // The app key given here is the one expected in field 2 of the stat line.
        AnalysisBuilder.getInstance().initAnalysisBuilder(app, "appkey-1", "CURRENT00000");
        ReportInfoBean bean = InterstitalAggregationSDK.getInstance().generateReportInfoBean("block-1", "15", "1.0", "GDT", "1");
        AnalysisBuilder.getInstance().postEvent(app, bean);

        assertTrue(Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.statLines().isEmpty();
            }
        }, 10000));
        // The -1 limit keeps trailing empty fields so the count is exactly 19; field 4 carries the
        // event code passed in, 13 the block and 17 the platform name.
        String[] fields = server.statLines().get(0).split("\\|", -1);
        assertEquals(19, fields.length);
        assertEquals("appkey-1", fields[2]);
        assertEquals("15", fields[4]);
        assertEquals("5", fields[12]);
        assertEquals("block-1", fields[13]);
        assertEquals("GDT", fields[17]);
    }

    @Test
    public void nonOkAnswerEndsInFailureCallback() throws Exception {
        // A path the server does not serve yields 404, which the listener receives as the failure
        // code.
        AggregationAdConfiguration.HOST = server.baseUrl() + "missing/";

        BlockConfigManager.getInstance().syncConfig(app, "appkey-1", "CURRENT00000", listener);

        assertTrue(calls.toString(), callsContain("failed 404"));
        assertTrue(!calls.contains("success"));
    }

    @Test
    public void answerWithoutSuccessEndsInFailureCallbackForEachAdType() throws Exception {
        answer("{\"success\":false}");

        BlockConfigManager.getInstance().syncConfig(app, "appkey-1", "CURRENT00000", listener);
        assertTrue(calls.toString(), callsContain("failed -1"));
        // Cleared between requests so each wait sees only the callback of the request just made;
        // the native config reports 116 where the other two report -1.
        calls.clear();
        BlockConfigManager.getInstance().syncNativeConfig(app, "appkey-1", "CURRENT00000", listener);
        assertTrue(calls.toString(), callsContain("failed 116"));
        calls.clear();
        BlockConfigManager.getInstance().synVideoConfig(app, "appkey-1", "CURRENT00000", listener);
        assertTrue(calls.toString(), callsContain("failed -1"));
    }

    @Test
    public void videoConfigWithoutGlobalConfigIsStoredAndEndsTheRequest() throws Exception {
        // A video answer with blocks but no global config section.
        String data = "[{\"blockId\":\"video-block-1\",\"rate\":\"1\",\"showLimit\":\"20\",\"configs\":[{\"thirdPartyName\":"
                + "\"Vungle\",\"thirdPartyBlockId\":\"vungle-placement\",\"rate\":\"1\",\"showNumber\":\"0\",\"extraInfos\":{}}]}]";
        answer("{\"success\":true,\"data\":" + data + "}");

        BlockConfigManager.getInstance().synVideoConfig(app, "appkey-1", "CURRENT00000", listener);

        assertTrue(calls.toString(), callsContain("finished appkey-1"));
        SharedPreferences stored = app.getSharedPreferences("videoad", Context.MODE_PRIVATE);
        assertEquals(new JSONArray(data).toString(), new JSONArray(stored.getString("blockConfigList", "")).toString());
        // Besides the raw list, the block id and the platform name appear as preference keys.
        assertTrue(stored.contains("video-block-1") && stored.contains("Vungle"));
    }

    @Test
    public void interstitialRefreshThatCannotConnectEndsInFailureCallback() throws Exception {
        BlockConfigManager.getInstance().syncConfig(app, "appkey-1", "CURRENT00000", listener);
        // The first sync succeeds, so the failure below comes from a refresh over already stored
        // config.
        assertTrue(calls.toString(), callsContain("finished appkey-1"));

        // Port 1 on the local host is expected to have no server, so the connection fails.
        AggregationAdConfiguration.HOST = "http://127.0.0.1:1/";
        BlockConfigManager.getInstance().syncConfig(app, "appkey-1", "CURRENT00000", listener);

        // calls still holds the earlier finished entry, so the wait needs the new failure code.
        assertTrue(calls.toString(), callsContain("failed -1"));
    }
}
