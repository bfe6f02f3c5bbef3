/*
 * A singleton builds small JSON events for ad shows, clicks and failures and posts each one
 * through the shared HTApiClient to a path under /ad. Every event carries a type, a placement id
 * and a deviceId. The deviceId is the OAID read in initOaid when that is non-empty; otherwise send
 * fills it with the Android id on the first report that has an activity. Only show reports pass a
 * listener, so only they hear the answer's code.
 */
package app.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.mspsdk.core.SdkRuntime;
import com.ht.adsdk.core.api.HTApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import ad.component.AdComponent;
import ad.config.AdDefinitions;
import app.ad.config.Logger;
import app.model.EcpmInfo;
import app.msa.ZteIdSupplier;
import app.oaid.OaidHelper;
import app.oaid.XiaomiIdSupplier;
import sdk.base.BaseIdProvider;

/**
 * Reports ad shows, clicks and failures. A show is answered with a result code.
 */
public class AdTracker {
    private static final AdTracker INSTANCE = new AdTracker();
    private String deviceId = "";

    public static AdTracker getInstance() {
        return INSTANCE;
    }

    /** Starts the device-id lookup; reports carry the OAID once known, the Android id until then. */
    public void initOaid(AdComponent component) {
        Context context = SdkRuntime.getInstance().getContext();
        // The manufacturer string decides which of the two id suppliers starts, compared without
        // regard to case.
        BaseIdProvider supplier = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ? new XiaomiIdSupplier(context) : new ZteIdSupplier(context);
        supplier.start();
        // The OAID is read right after start(). An empty result leaves deviceId as it was, so
        // send() can still fall back to the Android id.
        String oaid = OaidHelper.readOaidOaid(context);
        if (!TextUtils.isEmpty(oaid)) {
            deviceId = oaid;
        }
        // The component loads whether or not an OAID was found.
        component.load();
    }

    public void reportAdShow(Activity activity, AdDefinitions.AdType type, String placementId, EcpmInfo ecpm,
                             HTApiClient.ResultListener listener) {
        try {
            send(activity, "/ad/show", event(type.name(), placementId).put("ecpm", ecpm.toJson()), listener);
        } catch (JSONException e) {
            Logger.error("show report", e);
        }
    }

    public void reportAdClick(Activity activity, AdDefinitions.AdType type, String placementId, EcpmInfo ecpm) {
        try {
            // A missing ecpm is put as null, and JSONObject.put with a null value removes the key,
            // so the click event then has no ecpm field.
            send(activity, "/ad/click", event(type.name(), placementId).put("ecpm", ecpm == null ? null : ecpm.toJson()), null);
        } catch (JSONException e) {
            Logger.error("click report", e);
        }
    }

    public void reportAdFailed(Activity activity, String kind, String detail) {
        try {
            // A null placement id, and likewise a null detail, drops that key, so a failure event
            // can be just type and deviceId.
            send(activity, "/ad/fail", event(kind, null).put("detail", detail), null);
        } catch (JSONException e) {
            Logger.error("fail report", e);
        }
    }

    private JSONObject event(String type, String placementId) throws JSONException {
        return new JSONObject().put("type", type).put("placementId", placementId);
    }

    private void send(Activity activity, String path, JSONObject body, HTApiClient.ResultListener listener) throws JSONException {
        // The Android id is looked up only while deviceId is empty and an activity is at hand.
        // String.valueOf turns a null lookup into the text null, which is non-empty and so stays
        // for later reports.
        if (deviceId.isEmpty() && activity != null) {
            deviceId = String.valueOf(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        // deviceId is put last, so it replaces any deviceId key the body already had.
        HTApiClient.getInstance().post(path, body.put("deviceId", deviceId), listener);
    }
}
