/* Stand-in for the HTTP-DNS server (a server not rebuilt here): it answers the app's four requests
 * in the formats the app parses, resolving every name it is asked for on this machine. */
package httpdns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests: /v1/serverhost (its own address, "ip,ttl,type" lines, with its port in the
 * httpdns_debug_port header), /v1/whitelist (the names it was started with, comma separated),
 * /v1/dns (the unit set asked for, or {@link #UNIT_SET} when none is, then "ip,ttl,weight,0,0"
 * lines for dn) and /v1/allnet (the JSON answer for dn). The TTL is {@link #TTL} seconds.
 */
public class HttpDnsServer {
    public static final int TTL = 600;
    public static final String UNIT_SET = "set1";
    private final HttpServer server;
    private final List<String> whiteList;
    private final List<String> requests = new ArrayList<>();

    public HttpDnsServer(int port, List<String> whiteList) throws IOException {
        this.whiteList = whiteList;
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

    /** The paths asked for, with their dn when given, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String path = exchange.getRequestURI().getPath();
        String dn = query.get("dn");
        synchronized (this) {
            requests.add(dn == null ? path : path + "?dn=" + dn);
        }
        int code = 200;
        String body;
        switch (path) {
            case "/v1/serverhost":
                exchange.getResponseHeaders().add("httpdns_debug_port", String.valueOf(server.getAddress().getPort()));
                body = "127.0.0.1," + TTL + ",0";
                break;
            case "/v1/whitelist":
                body = String.join(",", whiteList);
                break;
            case "/v1/dns":
                String set = query.get("set");
                StringBuilder lines = new StringBuilder(set == null || set.isEmpty() ? UNIT_SET : set);
                for (String ip : resolve(dn)) {
                    lines.append('\n').append(ip).append(',').append(TTL).append(",100,0,0");
                }
                body = lines.toString();
                break;
            case "/v1/allnet":
                List<String> ips = resolve(dn);
                body = ips.isEmpty() ? "{\"ret\":404,\"version\":1,\"errmsg\":\"unknown host\"}"
                        : "{\"ret\":200,\"version\":1,\"result\":{\"ttl\":" + TTL + ",\"ip\":\"" + String.join(",", ips) + "\"}}";
                break;
            default:
                code = 404;
                body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static List<String> resolve(String name) {
        List<String> ips = new ArrayList<>();
        if (name == null || name.isEmpty()) {
            return ips;
        }
        try {
            for (InetAddress address : InetAddress.getAllByName(name)) {
                ips.add(address.getHostAddress());
            }
        } catch (IOException e) {
            // an unknown name gets no addresses
        }
        return ips;
    }

    /** Starts on the port the app's settings name (8687), with the white-list names as arguments. */
    public static void main(String[] args) throws IOException {
        HttpDnsServer server = new HttpDnsServer(8687, Arrays.asList(args));
        System.out.println("HTTP-DNS server at " + server.url());
    }
}
