/*
 * Copies the product id and offer token from a flags object into immutable fields.
 */
package app.audio.util;

public final class ProductOffer {
    public final String offerToken;
    public final String sku;

    public ProductOffer(DebugFlags debugFlags) {
        this.sku = debugFlags.sku;
        this.offerToken = debugFlags.offerToken;
    }

    public final String getOfferToken() {
        return this.offerToken;
    }
}
