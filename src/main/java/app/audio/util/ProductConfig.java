package app.audio.util;

public final class ProductConfig {
    public final ProductDetails config;
    public final String key;

    /**
     * The pair's first is the product details and its second is the key.
     */
    public ProductConfig(tuples.Pair configPair) {
        this.config = (ProductDetails) configPair.first;
        this.key = (String) configPair.second;
    }
}
