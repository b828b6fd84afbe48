package com.beltania.sdk.model;

import java.io.Serializable;

/**
 * The item codes on sale, returned as the extra "result", with status 1 or an error code of ERR.
 */
public class IGItemcodeResult implements Serializable {
    /**
     * Sent as a Serializable extra, so its field types must be serializable; IGItemCode is.
     */
    private static final long serialVersionUID = 1L;

    public IGItemCode[] itemcodes;
    public int status;
}
