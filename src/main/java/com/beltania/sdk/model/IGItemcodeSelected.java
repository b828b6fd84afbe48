package com.beltania.sdk.model;

import java.io.Serializable;

/**
 * The item code the player chose, returned as the extra "result", with status 1 or an error code of
 * ERR.
 */
public class IGItemcodeSelected implements Serializable {
    /**
     * Kept fixed so the extra reads back across changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    public String itemcode;
    public int status;
}
