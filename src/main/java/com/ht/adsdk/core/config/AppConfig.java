/*
 * Reads the bundled JSON settings into static fields and passes the same JSON to AdConfig.load. It
 * then signals the caller through the callback. Keys that are absent fall back to the optString,
 * optBoolean and optInt defaults: an empty string, false or zero. If the file cannot be read or
 * parsed, the method logs the error and returns without calling the callback, so a caller waiting
 * on it never continues.
 */
package com.ht.adsdk.core.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.ad.callbacks.AdCallback;
import app.ad.config.Logger;

/**
 * The app's settings, shipped as assets/ht_config.json.
 */
public class AppConfig {
    public static final String SETTINGS_FILE = "ht_config.json";
    public static String authorName = "";
    public static String recordNo = "";
    public static boolean adEnabled;
    /** 0: no game data to unzip; 1 and 4: unzip to external storage; others: to internal storage. */
    public static int unzipMode;
    /**
     * Null until initWithCallback succeeds; after a successful load, an absent key leaves an empty
     * string instead.
     */
    public static String privacyPolicyUrl;
    public static String userAgreementUrl;
    /** The game's own screen, opened when the splash ends. */
    public static String gameActivity;
    /** False until the user agrees to the privacy terms: nothing is sent before that. */
    public static boolean initMode;

    /** Reads the settings, then runs the callback. */
    public static void initWithCallback(Context context, AdCallback callback) {
        // Try-with-resources closes the asset stream on every path, including the early return
        // from the catch.
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the stream, and the loop stops on any result that is not
            // above zero.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The collected bytes are decoded as UTF-8 before parsing.
            JSONObject json = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
            authorName = json.optString("authorName");
            recordNo = json.optString("recordNo");
            adEnabled = json.optBoolean("adEnabled");
            unzipMode = json.optInt("unzipMode");
            privacyPolicyUrl = json.optString("privacyPolicyUrl");
            userAgreementUrl = json.optString("userAgreementUrl");
            gameActivity = json.optString("gameActivity");
            AdConfig.load(json);
        } catch (IOException | JSONException e) {
            Logger.error("settings unreadable: " + SETTINGS_FILE, e);
            return;
        }
        // This call sits outside the try, so it runs only after a complete load, and an exception
        // thrown from the callback is not reported as a settings error.
        callback.onAdEvent();
    }

    public static void setInitMode(Context context, boolean agreed) {
        initMode = agreed;
    }
}
