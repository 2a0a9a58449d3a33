// Stand-in for Google Analytics v4 (play-services-analytics): an ecommerce product of a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/** Keeps each field under its GA parameter name (id, nm, ca, br, va, ps, pr, qt). */
public class Product {
    private final Map<String, String> params = new HashMap<>();

    public Product setId(String value) {
        put("id", value);
        return this;
    }

    public Product setName(String value) {
        put("nm", value);
        return this;
    }

    public Product setCategory(String value) {
        put("ca", value);
        return this;
    }

    public Product setBrand(String value) {
        put("br", value);
        return this;
    }

    public Product setVariant(String value) {
        put("va", value);
        return this;
    }

    public Product setPosition(int value) {
        put("ps", Integer.toString(value));
        return this;
    }

    public Product setPrice(double value) {
        put("pr", Double.toString(value));
        return this;
    }

    public Product setQuantity(int value) {
        put("qt", Integer.toString(value));
        return this;
    }

    private void put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
