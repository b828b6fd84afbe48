package com.beltania.sdk.model;

import com.beltania.sdk.SDK;

import java.io.Serializable;

/**
 * A login request for IGHelperActivity, passed as the extra "params": the platform to sign in with
 * ("all" shows the login screen), and for an e-mail login the account and its password.
 */
public class IGLogin implements Serializable {
    private static final long serialVersionUID = 1L;

    public SDK.LOGIN_PLATFORM platform;
    public String account;
    /**
     * Holds the password of an e-mail login, sent with account.
     */
    public String account_info;
}
