/* Stand-in for the ad-report server (a server not rebuilt here): it records every report it gets
 * and answers each with a result code worked out from the report. */
package report;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A show is paid ("0") up to {@link #SHOW_CAP} times per device and placement; past that it is
 * answered "4", paid only if the player clicks. Every other report is answered "0".
 */
public class ReportServer {
    public static final int SHOW_CAP = 3;
    private final HttpServer server;
    private final List<String[]> reports = new ArrayList<>();
    private final Map<String, Integer> shows = new HashMap<>();
    private final Map<String, Headers> lastHeaders = new HashMap<>();

    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies received on a path, oldest first. */
    public synchronized List<JSONObject> reports(String path) {
        List<JSONObject> found = new ArrayList<>();
        for (String[] report : reports) {
            if (report[0].equals(path)) {
                try {
                    found.add(new JSONObject(report[1]));
                } catch (JSONException e) {
                    found.add(new JSONObject());
                }
            }
        }
        return found;
    }

    /** A header of the last request on a path. */
    public synchronized String header(String path, String name) {
        Headers headers = lastHeaders.get(path);
        return headers == null ? null : headers.getFirst(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String code;
        synchronized (this) {
            reports.add(new String[]{path, body});
            lastHeaders.put(path, exchange.getRequestHeaders());
            code = "/ad/show".equals(path) ? showCode(body) : "0";
        }
        byte[] answer = ("{\"code\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String showCode(String body) {
        try {
            JSONObject show = new JSONObject(body);
            String key = show.optString("deviceId") + "/" + show.optString("placementId");
            int count = shows.merge(key, 1, Integer::sum);
            return count <= SHOW_CAP ? "0" : "4";
        } catch (JSONException e) {
            return "1";
        }
    }

    public static void main(String[] args) throws IOException {
        ReportServer server = new ReportServer(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("report server on " + server.url());
    }
}
