/*
 * Google Analytics v4's ProductAction also sets tax, shipping, coupon and action list; this stub
 * sets only the parameters shown.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v4's e-commerce product action (click, checkout, purchase).
 */
public class ProductAction {
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_CHECKOUT = "checkout";
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> mParams = new HashMap<String, String>();

    public ProductAction(String action) {
        mParams.put("&pa", action);
    }

    public ProductAction setCheckoutStep(int step) {
        mParams.put("&cos", Integer.toString(step));
        return this;
    }

    public ProductAction setCheckoutOptions(String options) {
        mParams.put("&col", options);
        return this;
    }

    public ProductAction setTransactionId(String id) {
        mParams.put("&ti", id);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        mParams.put("&tr", Double.toString(revenue));
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        mParams.put("&ta", affiliation);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mParams);
    }
}
