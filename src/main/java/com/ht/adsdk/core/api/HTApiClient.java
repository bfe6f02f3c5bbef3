/*
 * A singleton that builds one OkHttpClient through HeyCenter on first init and posts JSON reports
 * with it. Before the client exists, init wires device info, cloud config, the DNS plugin,
 * HTTP-DNS and the version headers into HeyCenter. post does nothing until init has run and
 * AppConfig.initMode is set. Answers are parsed off the main thread and handed to ResultListener
 * on it.
 */
package com.ht.adsdk.core.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.heytap.mspsdk.core.SdkRuntime;
import com.heytap.nearx.cloudconfig.b_2;
import com.heytap.nearx.okhttp.extension.HeyConfig;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AppConfig;

import org.json.JSONObject;

import java.io.IOException;

import app.ad.config.Logger;
import app.callback.ConfigProvider;
import app.device.DeviceInfo;
import app.device.ProcessNameResolver;
import app.dns.httpdns.DnsPlugin;
import app.network.setup.AppConfVersionListener;
import app.network.setup.HeaderProvider;
import app.network.setup.HttpDnsSetup;
import app.network.setup.NetworkInitTask;
import app.log2.LogLevel;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client, built by the network framework (its lookup chain resolves the hosts).
 * Reports go to the endpoint the settings name, and only once the user has agreed to the privacy
 * terms.
 */
public class HTApiClient {
    private static final HTApiClient INSTANCE = new HTApiClient();
    /** The app's product in the network framework and its cloud config. */
    public static final String PRODUCT_ID = "ht_adsdk";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Listeners are called through this handler, so they run on the main thread, not on OkHttp's
     * callback thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HeyCenter heyCenter;
    private OkHttpClient client;

    public static HTApiClient getInstance() {
        return INSTANCE;
    }

    public void init() {
        // client serves as the done flag, so a repeat call does nothing.
        if (client == null) {
            Context context = SdkRuntime.getInstance().getContext();
            app.log2.Logger logger = new app.log2.Logger(LogLevel.LEVEL_WARNING, "TapHttp");
            heyCenter = new HeyCenter(context, logger);
            // The device and network facts the lookups send along.
            String prefsName = new ProcessNameResolver(context, logger, "").processCacheKey();
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // DeviceInfo is registered under the ConfigProvider type, and parts that ask HeyCenter
            // for that type get it.
            heyCenter.regComponent(ConfigProvider.class, new DeviceInfo(context, logger, "", false, prefs));
            // The framework's start: cloud config, the IPv6/IPv4 strategy plugin and its lookup link.
            DnsPlugin plugin = DnsPlugin.DnsPluginFactory.create();
            HeyConfig heyConfig = new HeyConfig(context, PRODUCT_ID);
            // The init task runs synchronously on the calling thread, before the plugin is
            // attached.
            new NetworkInitTask(heyConfig, heyCenter, plugin, logger).run();
            plugin.attach(heyCenter);
            // HTTP-DNS: its lookups follow the IP strategy in the chain; it hears how connections went.
            HttpDnsSetup.start(heyCenter, heyConfig, prefs, AdConfig.httpDns);
            // The cloud config's version goes out on each request and comes back updated.
            b_2 cloudConfig = heyCenter.getComponent(b_2.class);
            // The request-header and response-header hooks share the cloud config component
            // fetched just above.
            heyCenter.addRequestHeaderHandle(new HeaderProvider(cloudConfig));
            heyCenter.addResponseHeaderInterceptors(new AppConfVersionListener(cloudConfig, heyCenter, PRODUCT_ID));
            // client is assigned only after every step above has finished. An exception earlier
            // leaves it null, so a later init runs the whole setup again.
            client = heyCenter.newClient(new OkHttpClient.Builder());
            // Pooled connections go when a host's addresses change.
            new app.network.setup.DnsCombineLogic(client);
        }
    }

    public HeyCenter getHeyCenter() {
        return heyCenter;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Posts the body to the report endpoint; the answer's "code" comes back on the main thread,
     * null when no answer came.
     */
    public void post(String path, JSONObject body, ResultListener listener) {
        // Before init, or while AppConfig.initMode is false, reports are dropped and the listener
        // is never called. A network failure, by contrast, gives the listener null.
        if (client == null || !AppConfig.initMode) {
            return;
        }
        // The URL is reportUrl with the path appended, so reportUrl X and path /ad/show give
        // X/ad/show.
        Request request = new Request.Builder()
                .url(AdConfig.reportUrl + path)
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads, and both callbacks arrive there,
        // hence the hop through mainHandler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("report " + path + " failed: " + e);
                // No answer: the listener hears a null code.
                if (listener != null) {
                    mainHandler.post(() -> listener.onResult(null));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response and frees its connection, even when
                // parsing throws.
                try (Response answer = response) {
                    // With a null fallback, a missing code gives null. For example, an answer of
                    // {"code":"0"} gives "0", and {} gives null.
                    String code = new JSONObject(answer.body().string()).optString("code", null);
                    if (listener != null) {
                        mainHandler.post(() -> listener.onResult(code));
                    }
                } catch (org.json.JSONException e) {
                    Logger.e("report " + path + " answer unreadable: " + e);
                }
            }
        });
    }

    /**
     * Always called on the main thread; code is null when no answer came or the answer had no
     * code.
     */
    public interface ResultListener {
        void onResult(String code);
    }
}
