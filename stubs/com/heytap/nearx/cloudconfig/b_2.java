/* Stand-in for the maker's cloud-config SDK (its server is not reached here): the config modules come from the app's cloud_config.json asset. */
package com.heytap.nearx.cloudconfig;

import android.content.Context;

import com.heytap.nearx.cloudconfig.g.c;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/** The cloud-config controller of one product: its config version and its config modules. */
public class b_2 {
    public static final String ASSET = "cloud_config.json";
    private final Context context;
    private final String productId;
    private volatile JSONObject modules = new JSONObject();
    private volatile int version;

    public b_2(Context context, String productId) {
        this.context = context;
        this.productId = productId;
        e();
    }

    /** A response told of a newer config version: the modules are read again. */
    public void a(int version) {
        if (version > this.version) {
            e();
            this.version = Math.max(this.version, version);
        }
    }

    /** The product id and the config version the app has. */
    public Pair<String, Integer> b() {
        return new Pair<>(productId, version);
    }

    /** A config service: each of its methods gives the entries of the module named after the service. */
    @SuppressWarnings("unchecked")
    public <T> T b(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            Type listType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
            Class<?> entity = (Class<?>) ((ParameterizedType) listType).getActualTypeArguments()[0];
            return new c<>(() -> entries(service.getName(), entity));
        });
    }

    /** A module that is plain settings rather than a list of entries. */
    public JSONObject module(String name) {
        JSONObject module = modules.optJSONObject(name);
        return module != null ? module : new JSONObject();
    }

    /** Syncs with the config source: the asset is read again. */
    public void e() {
        try (InputStream in = context.getAssets().open(ASSET)) {
            JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            version = config.optInt("version");
            modules = config;
        } catch (Exception e) {
            modules = new JSONObject();
        }
    }

    private List<Object> entries(String module, Class<?> entity) throws Exception {
        List<Object> list = new ArrayList<>();
        JSONArray items = modules.optJSONArray(module);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Object value = entity.getDeclaredConstructor().newInstance();
            for (Field field : entity.getDeclaredFields()) {
                if (item.has(field.getName())) {
                    field.setAccessible(true);
                    field.set(value, item.get(field.getName()));
                }
            }
            list.add(value);
        }
        return list;
    }
}
