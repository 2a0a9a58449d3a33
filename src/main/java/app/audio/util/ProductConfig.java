/*
 * Unpacks an Android Pair into product details (first) and a string key (second).
 */
package app.audio.util;

import com.android.billingclient.api.ProductDetails;

public final class ProductConfig {
    public final ProductDetails config;
    public final String key;

    public ProductConfig(android.util.Pair configPair) {
        this.config = (ProductDetails) configPair.first;
        this.key = (String) configPair.second;
    }
}
