package com.beltania.sdk.model;

import java.io.Serializable;

/**
 * One paid top-up, returned in the list of the extra "result": the store's token of the payment,
 * the game's transaction id, the item code and the game points it gives.
 */
public class IGTopupResult implements Serializable {
    /**
     * Kept fixed so results read back across field changes. Each item of the returned list must
     * also be serializable.
     */
    private static final long serialVersionUID = 1L;

    public String character_id;
    public String server_id;
    public String trans_token;
    public String txn_id;
    public String itemcode;
    public int status;
    public int point;
}
