/*
 * Stand-in for data.gov.il's datastore_search (CKAN), for the tests and the start (RunApp); not the
 * real service. An HTTP server on the loopback address answers /api/action/datastore_search and
 * /api/3/action/datastore_search from one JSON file of records per resource id (<id>.json) in the
 * folder that the system property stubs.data names, stubs/ by default. A JVM-wide https handler
 * sends the app's unchanged https://data.gov.il URLs to it, at the address kept in stubs.address.
 */
package stubs;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

public final class DatastoreStub {
    public static final String DATA_PROPERTY = "stubs.data";
    static final String ADDRESS_PROPERTY = "stubs.address";
    /** The real API's default limit on the records of one answer. */
    static final int LIMIT = 100;

    private final Map<String, List<JSONObject>> datasets = new HashMap<>();
    private final HttpServer server;
    private final AtomicInteger open = new AtomicInteger();
    private final AtomicInteger answered = new AtomicInteger();
    private volatile long lastAnswer;
    /** Text whose requests (raw query) get a server error, as a failing service would; null for none. */
    public volatile String failing;

    private DatastoreStub(File dir) throws IOException, JSONException {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no data folder " + dir.getAbsolutePath());
        }
        for (File file : files) {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            List<JSONObject> records = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                records.add(array.getJSONObject(i));
            }
            datasets.put(file.getName().replace(".json", ""), records);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/action/datastore_search", this::answer);
        server.createContext("/api/3/action/datastore_search", this::answer);
        server.start();
    }

    /** Starts a server on the data folder of stubs.data and routes https://data.gov.il to it. */
    public static DatastoreStub start() throws IOException, JSONException {
        DatastoreStub stub = new DatastoreStub(new File(System.getProperty(DATA_PROPERTY, "stubs")));
        InetSocketAddress address = stub.server.getAddress();
        Redirect.install(address.getHostString() + ":" + address.getPort());
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** The records of one dataset, which a caller may add to. */
    public List<JSONObject> records(String resourceId) {
        return datasets.get(resourceId);
    }

    /**
     * Runs the main looper until the app's requests are answered: none open and none answered for
     * 500 ms (2 s while none has come since this call), 30 s at most.
     */
    public void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.nanoTime();
        int before = answered.get();
        while (System.nanoTime() - start < 30_000_000_000L) {
            looper.idleFor(Duration.ofMillis(10));
            long quiet = System.nanoTime() - Math.max(start, lastAnswer);
            long wanted = answered.get() > before ? 500_000_000L : 2_000_000_000L;
            if (open.get() == 0 && quiet > wanted && looper.isIdle()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        open.incrementAndGet();
        try {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            int status = 200;
            JSONObject answer = new JSONObject();
            List<JSONObject> records = datasets.get(query.get("resource_id"));
            try {
                if (records == null) {
                    status = 404;
                    answer.put("success", false).put("error", new JSONObject().put("message", "Not found: Resource not found"));
                } else if (failing != null && raw.contains(failing)) {
                    status = 500;
                    answer.put("success", false).put("error", new JSONObject().put("message", "Internal Server Error"));
                } else {
                    JSONObject filters = new JSONObject(query.getOrDefault("filters", "{}"));
                    JSONArray found = new JSONArray();
                    int total = 0;
                    for (JSONObject record : records) {
                        if (matches(record, filters)) {
                            if (total < LIMIT) {
                                found.put(record);
                            }
                            total++;
                        }
                    }
                    JSONObject result = new JSONObject().put("records", found);
                    String includeTotal = query.get("include_total");
                    if ("1".equals(includeTotal) || "true".equalsIgnoreCase(includeTotal)) {
                        result.put("total", total);
                    }
                    answer.put("success", true).put("result", result);
                }
            } catch (JSONException e) {
                status = 409;
                answer = new JSONObject().put("success", false).put("error", new JSONObject().put("message", e.getMessage()));
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            lastAnswer = System.nanoTime();
            answered.incrementAndGet();
            open.decrementAndGet();
        }
    }

    /** Every field that the filter names holds the value given (compared as text, as CKAN does). */
    private static boolean matches(JSONObject record, JSONObject filters) throws JSONException {
        for (String field : filters.keySet()) {
            if (!String.valueOf(record.opt(field)).equals(String.valueOf(filters.get(field)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * JVM-wide redirect of https://data.gov.il/... to http://ADDRESS/ with the same path
     * and query. The factory can be set once per JVM and Robolectric loads classes once per
     * sandbox, so the address lives in a system property.
     */
    static final class Redirect extends URLStreamHandler {
        private final URL jdkHttps;

        private Redirect(URL jdkHttps) {
            this.jdkHttps = jdkHttps;
        }

        static synchronized void install(String address) throws MalformedURLException {
            System.setProperty(ADDRESS_PROPERTY, address);
            if (System.getProperty(ADDRESS_PROPERTY + ".installed") == null) {
                // Made before the factory, so it keeps the JDK's https handler for other hosts.
                URL jdkHttps = new URL("https://localhost/");
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Redirect(jdkHttps) : null);
                System.setProperty(ADDRESS_PROPERTY + ".installed", "true");
            }
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            String host = u.getHost().toLowerCase();
            if (host.equals("data.gov.il") || host.endsWith(".data.gov.il")) {
                return new URL("http://" + System.getProperty(ADDRESS_PROPERTY) + encodeIllegal(u.getFile())).openConnection();
            }
            return new URL(jdkHttps, u.toExternalForm()).openConnection();
        }

        /** Percent-encodes what a URI may not hold raw ({ } " space, non-ASCII) and keeps the rest. */
        static String encodeIllegal(String s) {
            StringBuilder b = new StringBuilder();
            for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
                int c = x & 0xff;
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                        || "-._~:/?#[]@!$&'()*+,;=%".indexOf(c) >= 0) {
                    b.append((char) c);
                } else {
                    b.append('%').append(String.format("%02X", c));
                }
            }
            return b.toString();
        }
    }
}
