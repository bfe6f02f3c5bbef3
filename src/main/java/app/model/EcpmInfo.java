package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The price an ad was shown at, as reported with the show.
 */
public class EcpmInfo {
    public final Double ecpm;
    public final Double bidPrice;
    public final String currency;
    public final String source;

    public EcpmInfo(Double ecpm, Double bidPrice, String currency, String source) {
        this.ecpm = ecpm;
        this.bidPrice = bidPrice;
        this.currency = currency;
        this.source = source;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("ecpm", ecpm).put("bidPrice", bidPrice).put("currency", currency).put("source", source);
    }
}
