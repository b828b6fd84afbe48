package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v4's e-commerce product: its id, price and quantity.
 */
public class Product {
    private final Map<String, String> mParams = new HashMap<String, String>();

    public Product setId(String id) {
        mParams.put("id", id);
        return this;
    }

    public Product setPrice(double price) {
        mParams.put("pr", Double.toString(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        mParams.put("qt", Integer.toString(quantity));
        return this;
    }

    /**
     * The product's parameters under the given prefix, e.g. "&pr1" gives "&pr1id".
     */
    public Map<String, String> build(String prefix) {
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            params.put(prefix + entry.getKey(), entry.getValue());
        }
        return params;
    }
}
