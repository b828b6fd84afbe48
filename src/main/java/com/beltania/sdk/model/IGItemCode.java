package com.beltania.sdk.model;

import java.io.Serializable;

/**
 * An item sold through the SDK's billing: its code and the game points it gives.
 */
public class IGItemCode implements Serializable {
    /**
     * Fixed so objects with added or removed fields still read back; missing fields take defaults.
     */
    private static final long serialVersionUID = 1L;

    public String itemcode;
    public int point;
}
