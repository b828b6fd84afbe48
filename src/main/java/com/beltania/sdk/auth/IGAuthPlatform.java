package com.beltania.sdk.auth;

import android.app.Activity;
import android.content.Intent;

import com.beltania.common.util.CacheVariable;
import com.beltania.sdk.IGAuthServer;
import com.beltania.sdk.SDK;
import com.beltania.sdk.callback.IGAuthManagerCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A way to sign in to the SDK's account server. connect() signs in; bind() signs in to this
 * platform and ties that login to the account signed in last (the cached session). Either way the
 * answer goes to the callback: status 1 with the session of the account, or an error code of ERR.
 */
public abstract class IGAuthPlatform implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * An Activity cannot be serialized; after deserializing, mContext is null until set again.
     */
    protected transient Activity mContext;
    protected IGAuthManagerCallback mCallback;
    private final SDK.LOGIN_PLATFORM mPlatform;
    /**
     * Set by bind() until the platform's token is validated.
     */
    private boolean mBind = false;

    public IGAuthPlatform(Activity context, IGAuthManagerCallback callback, SDK.LOGIN_PLATFORM platform) {
        mContext = context;
        mCallback = callback;
        mPlatform = platform;
    }

    /**
     * Runs the platform's own sign-in, which ends in validate() or in an answer to the callback.
     */
    protected abstract void _connect(String... logininfo);

    public void connect(String... logininfo) {
        // Cleared so a bind left unfinished does not turn this sign-in into a bind.
        mBind = false;
        _connect(logininfo);
    }

    public void bind() {
        mBind = true;
        _connect();
    }

    public SDK.LOGIN_PLATFORM getPlatform() {
        return mPlatform;
    }

    /**
     * The accounts of this platform on the device to choose from; none for the platforms here.
     */
    public List<String> getAccountList() {
        return new ArrayList<String>();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Hands the token of the platform's sign-in to the account server, which answers with a
     * session.
     */
    public void validate(String token) {
        // Read and cleared before the server call, so one bind() ties at most one token. A later
        // validate is a plain sign-in.
        boolean bind = mBind;
        mBind = false;
        // The cached session goes to the server only when binding.
        IGAuthServer.validate(mPlatform, token, bind ? CacheVariable.getLastToken() : null, reply(bind));
    }

    /**
     * Passes the server's answer to the callback. A session is cached as the last one signed in
     * (an e-mail as the last e-mail used), and a bind that succeeded marks the account as tied.
     */
    protected IGAuthServer.Reply reply(final boolean bind) {
        return new IGAuthServer.Reply() {
            @Override
            public void onReply(String account, String sessionid, int status, Boolean newuser) {
                // The cache changes only on success, so a failure keeps the previous session. It
                // is written before the callback, which therefore sees the new values.
                if (status == 1) {
                    CacheVariable.setCacheToken(sessionid);
                    CacheVariable.setLastUseUIDType(mPlatform.name());
                    CacheVariable.setLastUseUIDAccount(account);
                    // For the e-mail platform the account is the e-mail itself.
                    if (mPlatform == SDK.LOGIN_PLATFORM.email) {
                        CacheVariable.setLastUseEmail(account);
                    }
                    if (bind) {
                        CacheVariable.setHasTie();
                    }
                }
                // Without a callback the session is still cached.
                if (mCallback != null) {
                    mCallback.onConnected(IGAuthPlatform.this, sessionid, status, newuser);
                }
            }
        };
    }
}
