// Stand-in for Google Analytics v4 (play-services-analytics): an ecommerce action (click, detail, ...) of a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/** Keeps the action under "&pa" and its list under "&pal". */
public class ProductAction {
    private final Map<String, String> params = new HashMap<>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    public ProductAction setProductActionList(String value) {
        if (value != null) {
            params.put("&pal", value);
        }
        return this;
    }
}
