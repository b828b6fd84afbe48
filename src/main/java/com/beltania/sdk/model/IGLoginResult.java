package com.beltania.sdk.model;

import com.beltania.sdk.SDK;

import java.io.Serializable;

/**
 * The answer of a login, returned as the extra "result": status 1 with the session of the account,
 * or an error code of ERR.
 */
public class IGLoginResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public SDK.LOGIN_PLATFORM platform;
    public String sessionid;
    public int status;
    /**
     * Boxed so it can be null; EmailPlatform answers null with ERR_INPUT_NULL.
     */
    public Boolean newuser;
}
