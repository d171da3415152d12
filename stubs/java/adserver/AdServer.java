package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the aggregation's ad server and stat server (an ad service, not rebuilt).
 * It runs in-process on 127.0.0.1 with a free port and answers:
 * <ul>
 * <li>GET VideoAds/getPicAdList?adIntegrationType=N: the data file adserver/config/N.json (404 when there is none);</li>
 * <li>POST stat: keeps and logs each stat line;</li>
 * <li>GET static/NAME: the file adserver/static/NAME (ad pictures, APKs), honouring "Range: bytes=N-".</li>
 * </ul>
 * Its files are read from the class path, where the build copies stubs/adserver.
 */
public class AdServer {

    private static volatile AdServer sRunning;

    private final HttpServer mServer;
    private final List<String> mStatLines = Collections.synchronizedList(new ArrayList<String>());

    private AdServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/VideoAds/getPicAdList", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String type = queryParameter(exchange.getRequestURI(), "adIntegrationType");
                reply(exchange, 200, read("config/" + type + ".json"), "application/json", 0);
            }
        });
        mServer.createContext("/stat", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String line = new String(readAll(exchange.getRequestBody()), "UTF-8");
                mStatLines.add(line);
                System.out.println("[ad server] stat " + line);
                reply(exchange, 200, "{\"success\":true}".getBytes("UTF-8"), "application/json", 0);
            }
        });
        mServer.createContext("/static/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = read("static/" + path.substring(path.lastIndexOf('/') + 1));
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = 0;
                if (body != null && range != null && range.matches("bytes=\\d+-\\d*")) {
                    from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                }
                reply(exchange, from > 0 ? 206 : 200, body, "application/octet-stream", from);
            }
        });
        mServer.start();
    }

    /**
     * Starts a server on 127.0.0.1 with a free port; stand-in SDKs build their picture URLs on the latest one.
     */
    public static synchronized AdServer start() throws IOException {
        sRunning = new AdServer();
        return sRunning;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /**
     * @return the URL of a static file on the running server, or "" when none runs
     */
    public static String staticUrl(String name) {
        AdServer server = sRunning;
        return server == null ? "" : server.baseUrl() + "static/" + name;
    }

    /**
     * @return a copy of the stat lines received so far
     */
    public List<String> statLines() {
        synchronized (mStatLines) {
            return new ArrayList<String>(mStatLines);
        }
    }

    public void stop() {
        mServer.stop(0);
        if (sRunning == this) {
            sRunning = null;
        }
    }

    private static String queryParameter(URI uri, String name) {
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = AdServer.class.getResourceAsStream("/adserver/" + name);
        if (in == null) {
            return null;
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, String type, int from) throws IOException {
        if (body == null || from >= body.length && from > 0) {
            code = 404;
            body = "not found".getBytes("UTF-8");
            from = 0;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (code == 206) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        exchange.sendResponseHeaders(code, body.length - from);
        OutputStream out = exchange.getResponseBody();
        out.write(body, from, body.length - from);
        out.close();
    }
}
