/*
 * Parses one pricing phase from JSON, keeping only the formatted price and the amount in micros;
 * the other keys are read and discarded.
 */
package app.audio.util;

import org.json.JSONObject;

public final class PricingPhase {
    public final String formattedPrice;
    public final long priceAmountMicros;

    public PricingPhase(JSONObject jsonObject) {
        jsonObject.optString("billingPeriod");
        jsonObject.optString("priceCurrencyCode");

        this.formattedPrice = jsonObject.optString("formattedPrice");
        // optLong yields 0 for a missing key; 1,990,000 micros stands for 1.99 currency units.
        this.priceAmountMicros = jsonObject.optLong("priceAmountMicros");

        jsonObject.optInt("recurrenceMode");
        jsonObject.optInt("billingCycleCount");
    }
}
