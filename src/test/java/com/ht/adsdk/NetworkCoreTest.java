package com.ht.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.heytap.nearx.taphttp.core.HeyCenter;
import com.ht.adsdk.core.api.HTApiClient;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import report.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {

    @Test
    public void aRequestByHostNameIsResolvedThroughTheChainAndCarriesAndHandsOnHeaders() throws Exception {
        Robolectric.buildActivity(HTMainActivity.class).setup();
        HeyCenter center = HTApiClient.getInstance().getHeyCenter();
        List<String> looked = new CopyOnWriteArrayList<>();
        List<String> answered = new CopyOnWriteArrayList<>();
        center.addLookupInterceptors(chain -> {
            looked.add(chain.request().getDnsIndex().getHost());
            return chain.proceed(chain.request());
        });
        center.addResponseHeaderInterceptors((domain, header) -> answered.add(domain + " " + header.invoke("Content-Type")));

        ReportServer server = new ReportServer(0);
        try {
            AdConfig.reportUrl = server.url().replace("127.0.0.1", "localhost");
            AppConfig.setInitMode(RuntimeEnvironment.getApplication(), true);
            String[] code = new String[1];
            HTApiClient.getInstance().post("/ad/track", new JSONObject().put("type", "BANNER"), result -> code[0] = result);
            for (int i = 0; i < 300 && code[0] == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("0", code[0]);
            assertEquals(Collections.singletonList("localhost"), looked);
            // The HTTP-DNS headers: the host's unit set, the GSLB versions seen, and the route data
            // (device, app, region).
            dns.callback.HttpDnsManager manager = (dns.callback.HttpDnsManager) center.getComponent(app.callback.EventReporter.class);
            assertEquals(manager.buildRequestHeaders(AdConfig.reportUrl).get("TAP-SET"), server.header("/ad/track", "TAP-SET"));
            assertEquals("0,0", server.header("/ad/track", "TAP-GSLB"));
            String route = new String(android.util.Base64.decode(server.header("/ad/track", "Route-Data"), 0), "UTF-8");
            assertEquals(7, route.split("\u0001", -1).length);
            assertTrue(route.startsWith("1\u0001"));
            assertTrue(answered.contains(AdConfig.reportUrl + "/ad/track application/json"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void newAddressesForAHostDropItsPooledConnections() throws Exception {
        Robolectric.buildActivity(HTMainActivity.class).setup();
        ReportServer server = new ReportServer(0);
        try {
            AdConfig.reportUrl = server.url();
            AppConfig.setInitMode(RuntimeEnvironment.getApplication(), true);
            String[] code = new String[1];
            HTApiClient.getInstance().post("/ad/track", new JSONObject(), result -> code[0] = result);
            for (int i = 0; i < 300 && code[0] == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            okhttp3.ConnectionPool pool = HTApiClient.getInstance().getClient().connectionPool();
            for (int i = 0; i < 100 && pool.connectionCount() == 0; i++) {
                Thread.sleep(10);
            }
            assertTrue(pool.connectionCount() > 0);
            dns.callback.DnsListeners.INSTANCE.onNamedList("127.0.0.1", Collections.singletonList("127.0.0.2"));
            assertEquals(0, pool.connectionCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theCloudConfigVersionGoesOutOnRequestsAndComesBackUpdated() throws Exception {
        Robolectric.buildActivity(HTMainActivity.class).setup();
        List<String> sent = new CopyOnWriteArrayList<>();
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            sent.add(exchange.getRequestHeaders().getFirst("TAP-APP-CONF-VER") + " " + exchange.getRequestHeaders().getFirst("GSLB-OKHTTP"));
            exchange.getResponseHeaders().set("TAP-APP-CONF-VER", HTApiClient.PRODUCT_ID + ":5");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            okhttp3.Request request = new okhttp3.Request.Builder().url("http://localhost:" + server.getAddress().getPort() + "/").build();
            HTApiClient.getInstance().getClient().newCall(request).execute().close();
            HTApiClient.getInstance().getClient().newCall(request).execute().close();
            assertEquals(HTApiClient.PRODUCT_ID + ":1 okhttp/" + okhttp3.OkHttp.VERSION, sent.get(0));
            assertEquals(HTApiClient.PRODUCT_ID + ":5 okhttp/" + okhttp3.OkHttp.VERSION, sent.get(1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void eachCallIsTimedAndItsFiguresKept() throws Exception {
        Robolectric.buildActivity(HTMainActivity.class).setup();
        ReportServer server = new ReportServer(0);
        try {
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(server.url().replace("127.0.0.1", "localhost") + "/ad/track")
                    .post(okhttp3.RequestBody.create("{}", okhttp3.MediaType.get("application/json")))
                    .build();
            HTApiClient.getInstance().getClient().newCall(request).execute().close();
            List<com.heytap.nearx.taphttp.statitics.bean.CallStat> calls = HTApiClient.getInstance().getHeyCenter().getStatHelper().getEndedCalls();
            com.heytap.nearx.taphttp.statitics.bean.CallStat call = calls.get(calls.size() - 1);
            assertEquals("localhost", call.getHost());
            assertEquals(Boolean.TRUE, call.getSuccess());
            assertEquals(200, call.getResponseCode());
            assertEquals("127.0.0.1", call.getCommonStat().getTargetIp());
            assertEquals(1, call.getHttpStat().getDnsTimes().size());
            assertTrue(call.getHttpStat().getDnsTimes().get(0) >= 0);
        } finally {
            server.stop();
        }

        // A server that takes 300 ms to answer: the wait counts to the request, not to the headers.
        com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(300));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        slow.start();
        try {
            HTApiClient.getInstance().getClient().newCall(new okhttp3.Request.Builder().url("http://localhost:" + slow.getAddress().getPort() + "/").build()).execute().close();
            List<com.heytap.nearx.taphttp.statitics.bean.CallStat> calls = HTApiClient.getInstance().getHeyCenter().getStatHelper().getEndedCalls();
            com.heytap.nearx.taphttp.statitics.bean.CallStat call = calls.get(calls.size() - 1);
            List<Long> requestTimes = call.getHttpStat().getRequestTimes();
            List<Long> headerTimes = call.getHttpStat().getResponseHeaderTimes();
            assertTrue(requestTimes.get(requestTimes.size() - 1) >= 300);
            assertTrue(headerTimes.get(headerTimes.size() - 1) < 300);
        } finally {
            slow.stop(0);
        }
    }
}
