package com.beltania.sdk.model;

import java.io.Serializable;

/**
 * A top-up request for IGHelperActivity, passed as the extra "params".
 */
public class IGTopup implements Serializable {
    /**
     * Kept fixed so the "params" extra reads back across changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    public long magic_num;
    public String itemcode;
    public String txn_id;
    public String character_id;
    public String serverid;
}
