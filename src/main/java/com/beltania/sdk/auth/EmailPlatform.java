package com.beltania.sdk.auth;

import android.app.Activity;

import com.beltania.common.util.CacheVariable;
import com.beltania.sdk.ERR;
import com.beltania.sdk.IGAuthServer;
import com.beltania.sdk.SDK;
import com.beltania.sdk.callback.IGAuthManagerCallback;

/**
 * Sign-in with an e-mail and a password kept by the account server.
 */
public class EmailPlatform extends IGAuthPlatform {
    private static final long serialVersionUID = 1L;

    public EmailPlatform(Activity context, IGAuthManagerCallback callback) {
        super(context, callback, SDK.LOGIN_PLATFORM.email);
    }

    /**
     * Signs in with the e-mail and the password, in that order; without both, answers
     * ERR_INPUT_NULL.
     */
    @Override
    protected void _connect(String... logininfo) {
        // IGAuthPlatform.bind() calls this with no arguments, which ends here as ERR_INPUT_NULL.
        // E-mail accounts are tied through bind(email, password) instead.
        if (logininfo.length < 2 || logininfo[0] == null || logininfo[1] == null) {
            reply(false).onReply(null, null, ERR.ERR_INPUT_NULL, null);
            return;
        }
        IGAuthServer.login(logininfo[0], logininfo[1], null, reply(false));
    }

    /**
     * Ties an existing e-mail account's login to the account signed in last.
     */
    public void bind(String email, String password) {
        // Sends the cached session so the server ties this login to it; reply(true) marks the tie
        // on success.
        IGAuthServer.login(email, password, CacheVariable.getLastToken(), reply(true));
    }

    public void register(String email, String password) {
        // No session is sent, so the new account is not tied to another.
        IGAuthServer.register(email, password, null, reply(false));
    }

    /**
     * Registers the e-mail and the password as a login of the account signed in last.
     */
    public void registerBind(String email, String password) {
        IGAuthServer.register(email, password, CacheVariable.getLastToken(), reply(true));
    }

    /**
     * Asks the server to mail a new password; nothing is answered to the callback.
     */
    public void recover(String email) {
        // No reply is attached, so the callback never hears of it.
        IGAuthServer.recover(email);
    }
}
