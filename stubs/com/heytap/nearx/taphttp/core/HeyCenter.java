/* Stand-in for the maker's network framework core (outside code, not served). It does the real
 * work over OkHttp: the client's DNS runs the registered lookup interceptors through the project's
 * RealChain, ending in its DnsInterceptor over the local DNS; requests get the headers of the
 * registered handlers; response headers go to the registered interceptors; a StatEventListener of
 * the project's times each call and hands its events to the registered listeners; each connect's
 * outcome goes to the registered EventReporter; the project's RetryHelper decides the retries,
 * redirects and follow-ups (389, 399 and its reroute, failed connects). Its services
 * are the framework's own: the plain transport (RequestExecutor), the URL parser (DnsParser), the
 * app's facts (DeviceInfo) and the IO pool. */
package com.heytap.nearx.taphttp.core;

import android.content.Context;

import com.heytap.okhttp.dns.DnsHolder;
import com.heytap.okhttp.dns.HostIpLookup;
import com.heytap.okhttp.dns.StatEventListener;
import com.heytap.okhttp.dns.s;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.callback.DeviceInfo;
import app.callback.Dispatcher;
import app.callback.DnsParser;
import app.callback.EventReporter;
import app.callback.RequestExecutor;
import app.dns3.UrlInfo;
import app.net.util.IpAddressUtil;
import com.heytap.nearx.a.c;
import com.heytap.nearx.a.d;
import okhttp3.HttpUrl;
import app.callback.HeaderProvider;
import app.callback.Transformer;
import app.dns.DnsIndex;
import app.dns3.DnsRequest;
import app.dns3.RequestAttachInfo;
import app.intercept.DnsInterceptor;
import app.intercept.LookupInterceptor;
import app.intercept.RealChain;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import app.log2.Logger;
import app.network.setup.ResponseHeaderGetter;
import app.network.setup.NetworkErrorHandler;
import app.network.setup.RetryHelper;
import com.heytap.nearx.okhttp6.OkHttpKt;
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc;
import com.heytap.nearx.tap.bx;
import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RealCall;
import okhttp6.httpdns.IpInfo;

public class HeyCenter {
    private final Context context;
    private final Logger logger;
    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();
    private final List<LookupInterceptor> lookupInterceptors = new CopyOnWriteArrayList<>();
    private final List<HeaderProvider> headerHandlers = new CopyOnWriteArrayList<>();
    private final List<Transformer> responseInterceptors = new CopyOnWriteArrayList<>();
    private final List<Dispatcher> dispatchers = new CopyOnWriteArrayList<>();
    private final HttpStatHelper statHelper = new HttpStatHelper();
    /** As OkHttp: how many follow-up requests one call may make. */
    private static final int MAX_FOLLOW_UPS = 20;
    private final Map<okhttp3.Call, Route> routes = Collections.synchronizedMap(new WeakHashMap<>());
    /** Where each looked-up address came from (its DnsType value). */
    private static final Map<String, Integer> DNS_TYPES = new ConcurrentHashMap<>();

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool();

    static {
        OkHttpClient transport = new OkHttpClient();
        SERVICES.put(RequestExecutor.class, (RequestExecutor) request -> {
            Request.Builder call = new Request.Builder().url(request.url);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                call.header(header.getKey(), header.getValue());
            }
            OkHttpClient timed = transport.newBuilder()
                    .connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(request.readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(request.writeTimeout, TimeUnit.MILLISECONDS).build();
            try (Response response = timed.newCall(call.build()).execute()) {
                Map<String, String> headers = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String name : response.headers().names()) {
                    headers.put(name, response.header(name));
                }
                return new d(response.code(), response.body().string(), headers);
            }
        });
        SERVICES.put(DnsParser.class, new DnsParser() {
            @Override
            public UrlInfo parse(String url) {
                HttpUrl parsed = HttpUrl.parse(url);
                return parsed == null ? null : new UrlInfo(parsed.scheme(), parsed.username(), parsed.password(),
                        parsed.host(), parsed.port(), parsed.pathSegments(), parsed.query(), parsed.fragment(), url);
            }

            @Override
            public boolean verifyAsIpAddress(String host) {
                return IpAddressUtil.isIpAddress(host);
            }
        });
    }

    public HeyCenter(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
        SERVICES.put(DeviceInfo.class, new DeviceInfo() {
            @Override
            public String getVersion() {
                try {
                    return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    return "";
                }
            }

            @Override
            public String getModel() {
                return android.os.Build.MODEL;
            }

            @Override
            public String getPackageName() {
                return context.getPackageName();
            }

            @Override
            public String getChannel() {
                return "";
            }
        });
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    public static ExecutorService getIOExcPool() {
        return IO_POOL;
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        return logger;
    }

    public <T> void regComponent(Class<T> type, T component) {
        components.put(type, component);
    }

    public <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public void addLookupInterceptors(LookupInterceptor interceptor) {
        lookupInterceptors.add(interceptor);
    }

    public void addRequestHeaderHandle(HeaderProvider handler) {
        headerHandlers.add(handler);
    }

    public void addResponseHeaderInterceptors(Transformer interceptor) {
        responseInterceptors.add(interceptor);
    }

    public void registerEvent(Dispatcher dispatcher) {
        dispatchers.add(dispatcher);
    }

    /** The addresses of a host, as the lookup chain gives them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<LookupInterceptor> chain = new ArrayList<>(lookupInterceptors);
        chain.add(new DnsInterceptor((kotlin.jvm.functions.Function1) new HostIpLookup(new DnsHolder(Dns.SYSTEM), host), logger));
        DnsRequest request = new DnsRequest("", new DnsIndex(host, null, null, null, null), "", false);
        List<InetAddress> addresses = new ArrayList<>();
        for (IpInfo info : new RealChain(chain, request, 0).proceed(request).getIpInfoListOrEmpty()) {
            List<InetAddress> found = new ArrayList<>();
            if (info.getInetAddressList() != null) {
                found.addAll(info.getInetAddressList());
            } else if (info.getInetAddress() != null) {
                found.add(info.getInetAddress());
            }
            for (InetAddress address : found) {
                DNS_TYPES.put(address.getHostAddress(), info.getDnsType());
            }
            addresses.addAll(found);
        }
        if (addresses.isEmpty()) {
            throw new UnknownHostException(host);
        }
        return addresses;
    }

    public static Integer dnsTypeOf(String ip) {
        return DNS_TYPES.get(ip);
    }

    public static Integer dnsTypeOf(InetAddress address) {
        return address == null ? null : DNS_TYPES.get(address.getHostAddress());
    }

    /** Each ended call's figures. */
    public HttpStatHelper getStatHelper() {
        return statHelper;
    }

    /**
     * The framework's own listener on each call: the address a connect goes to is the call's
     * target, and each connect's outcome goes to the registered EventReporter. An address carries
     * no port of its own, so none is named.
     */
    private final com.heytap.nearx.okhttp6.EventListener connectReporter = new com.heytap.nearx.okhttp6.EventListener() {
        @Override
        public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
            RequestExtFunc.INSTANCE.setTargetIP(call.request(), address.getAddress().getHostAddress());
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
            report(call, address, true, "");
        }

        @Override
        public void connectFailed(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol, IOException e) {
            report(call, address, false, String.valueOf(e.getMessage()));
        }

        private void report(Call call, InetSocketAddress address, boolean success, String message) {
            EventReporter reporter = getComponent(EventReporter.class);
            if (reporter != null) {
                reporter.report(call.request().url().host(), null, address.getAddress().getHostAddress(), success, message);
            }
        }
    };

    /**
     * The app's client: the lookup chain as its DNS, the handlers and listeners around each call. A
     * request's own redirect and retry choices, and a 399's reroute, run on a client made so.
     */
    public OkHttpClient newClient(OkHttpClient.Builder builder) {
        OkHttpClient[] client = new OkHttpClient[1];
        client[0] = builder
                .dns(this::lookup)
                .addInterceptor(chain -> {
                    Request[] request = {chain.request()};
                    OkHttpClient own = ((RealCall) chain.call()).getClient();
                    boolean redirects = RetryHelper.shouldFollowRedirects(request[0], own);
                    boolean sslRedirects = RetryHelper.shouldFollowSslRedirects(request[0], own);
                    boolean retries = RetryHelper.shouldRetryOnConnectionFailure(request[0], own);
                    if (redirects != own.followRedirects() || sslRedirects != own.followSslRedirects()
                            || retries != own.retryOnConnectionFailure()) {
                        return own.newBuilder().followRedirects(redirects).followSslRedirects(sslRedirects)
                                .retryOnConnectionFailure(retries).build().newCall(request[0]).execute();
                    }
                    for (int followUps = 0; ; followUps++) {
                        Response response;
                        try {
                            response = chain.proceed(request[0]);
                        } catch (IOException e) {
                            NetworkErrorHandler.recordCallError(client[0], chain.call(), e);
                            RetryHelper.evictOnFailure(e, client[0], null);
                            if (RetryHelper.retryOnConnectFailure(this, () -> request[0], e)) {
                                continue;
                            }
                            throw e;
                        }
                        Route route = routes.get(chain.call());
                        Request retry = followUps < MAX_FOLLOW_UPS
                                ? RetryHelper.buildRetryRequest(this, null, route, response) : null;
                        if (retry == null) {
                            return response;
                        }
                        response.close();
                        if (response.code() == 399) {
                            // The retry goes to the address the answer names.
                            RequestAttachInfo info = retry.tag(RequestAttachInfo.class);
                            if (info == null) {
                                info = new RequestAttachInfo("");
                                retry = retry.newBuilder().tag(RequestAttachInfo.class, info).build();
                            }
                            info.setRetryCount(399);
                            bx.a reroute = RetryHelper.RetryPolicy.selectRetryRoutes(retry, null, route);
                            if (reroute != null) {
                                List<InetAddress> addresses = new ArrayList<>();
                                for (Route to : reroute.c()) {
                                    addresses.add(to.socketAddress().getAddress());
                                }
                                return own.newBuilder().dns(host -> addresses).build().newCall(retry).execute();
                            }
                        }
                        request[0] = retry;
                    }
                })
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Request.Builder withHeaders = request.newBuilder();
                    for (HeaderProvider handler : headerHandlers) {
                        for (Map.Entry<String, String> header : handler.loadHeaders(request.url().toString()).entrySet()) {
                            withHeaders.header(header.getKey(), header.getValue());
                        }
                    }
                    return chain.proceed(withHeaders.build());
                })
                .addNetworkInterceptor(chain -> {
                    Route route = chain.connection() != null ? chain.connection().route() : null;
                    routes.put(chain.call(), route);
                    Response response = chain.proceed(chain.request());
                    RetryHelper.evictOnServerError(response, client[0], route != null ? route.address() : null);
                    ResponseHeaderGetter headers = new ResponseHeaderGetter(response, new s(), chain.request());
                    for (Transformer interceptor : responseInterceptors) {
                        interceptor.transform(chain.request().url().toString(), headers);
                    }
                    return response;
                })
                // Each call gets its own listener: it keeps the call's durations.
                .eventListenerFactory(call -> new StatEventListener(connectReporter, (event, lookup, args) -> {
                    for (Dispatcher dispatcher : dispatchers) {
                        dispatcher.dispatch(event, lookup, args);
                    }
                }, statHelper))
                .build();
        OkHttpKt.setHeyCenter(client[0], this);
        return client[0];
    }
}
