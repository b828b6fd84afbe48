package com.beltania.sdk.callback;

import com.beltania.sdk.auth.IGAuthPlatform;

import java.io.Serializable;

/**
 * Gets the answer of a sign-in platform.
 */
public interface IGAuthManagerCallback extends Serializable {

    /**
     * @param platform the platform that answers
     * @param sessionid the session of the signed-in account, on success
     * @param status 1 on success, otherwise an error code of ERR
     * @param newuser true when the account was made by this sign-in
     */
    void onConnected(IGAuthPlatform platform, String sessionid, int status, Boolean newuser);
}
