package app.ads.track;

import android.content.Context;

import com.ht.adsdk.core.api.HTApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import ad.config.AdDefinitions;
import app.ad.config.Logger;

/**
 * Reports on an ad's show result once its delay has passed.
 */
public class TrackLoader {
    private static final TrackLoader INSTANCE = new TrackLoader();

    public static TrackLoader getInstance() {
        return INSTANCE;
    }

    public void reportEvent(Context context, AdDefinitions.AdType type, String code) {
        try {
            HTApiClient.getInstance().post("/ad/track", new JSONObject().put("type", type.name()).put("code", code), null);
        } catch (JSONException e) {
            Logger.error("track report", e);
        }
    }
}
