package com.beltania.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltania.common.app.StaticHolder;
import com.beltania.common.util.Console;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the SDK's account server, which the sign-in platforms call. It keeps its accounts in
 * the app's private preferences "ig_auth_server": each account has logins (an e-mail with its
 * password, a device, a Facebook user), and each sign-in gives a new session of the account. A
 * Facebook token is checked with the Facebook stand-in's graph ("me"). Refusals use the codes of
 * ERR; while a test has set maintenance, every request is refused with ERR_SERVER_MAINTAINENCE.
 */
public class IGAuthServer {
    private static final String PREFERENCES = "ig_auth_server";
    private static final String KEY_MAINTENANCE = "maintenance";

    /**
     * Gets the answer to a request: on success (status 1) the login's account name, the new
     * session and whether the account was made by this request.
     */
    public interface Reply {
        void onReply(String account, String sessionid, int status, Boolean newuser);
    }

    private static SharedPreferences prefs() {
        return StaticHolder.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * For tests: puts the server into maintenance, or takes it out.
     */
    public static void setMaintenance(boolean on) {
        prefs().edit().putBoolean(KEY_MAINTENANCE, on).commit();
    }

    /**
     * Signs in with a platform's token, or ties its login to the account of tieSession when that is
     * not null. Only Facebook tokens are known here; the answer comes once the graph has answered.
     */
    public static void validate(SDK.LOGIN_PLATFORM platform, String token, final String tieSession, final Reply reply) {
        final AccessToken current = AccessToken.getCurrentAccessToken();
        if (inMaintenance(reply)) {
            return;
        }
        if (platform != SDK.LOGIN_PLATFORM.fb) {
            reply.onReply(null, null, ERR.ERR_INVALID_PLATFORM, null);
        } else if (current == null || token == null || !token.equals(current.getToken())) {
            reply.onReply(null, null, ERR.ERR_USER_ACCOUNT_NA, null);
        } else {
            GraphRequest.newMeRequest(current, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    if (response.getError() != null || object == null) {
                        reply.onReply(null, null, ERR.ERR_SERVER_CONNECTION, null);
                    } else {
                        signIn("fb", object.optString("id"), null, tieSession, reply);
                    }
                }
            }).executeAsync();
        }
    }

    /**
     * Signs in as the guest of a device.
     */
    public static void device(String deviceId, Reply reply) {
        if (!inMaintenance(reply)) {
            signIn("device", deviceId, null, null, reply);
        }
    }

    /**
     * Makes an e-mail login, as a new account or, with tieSession, for the account of that session.
     */
    public static void register(String email, String password, String tieSession, Reply reply) {
        if (inMaintenance(reply)) {
            return;
        }
        if (prefs().contains("password." + email)) {
            reply.onReply(null, null, ERR.ERR_ACCOUNT_ALREADY_EXISTS, null);
        } else {
            signIn("email", email, password, tieSession, reply);
        }
    }

    /**
     * Signs in with an e-mail login, tying it to the account of tieSession when that is not null.
     */
    public static void login(String email, String password, String tieSession, Reply reply) {
        if (inMaintenance(reply)) {
            return;
        }
        if (!password.equals(prefs().getString("password." + email, null))) {
            reply.onReply(null, null, ERR.ERR_INVALID_EMAIL_OR_PASSWORD, null);
        } else {
            signIn("email", email, null, tieSession, reply);
        }
    }

    /**
     * Mails a way to set a new password to the e-mail, when it has an account; there is no mail
     * server here, so the mail is only logged.
     */
    public static void recover(String email) {
        if (prefs().contains("password." + email)) {
            Console.d("IGAuthServer: recovery mail to " + email);
        }
    }

    private static boolean inMaintenance(Reply reply) {
        if (!prefs().getBoolean(KEY_MAINTENANCE, false)) {
            return false;
        }
        reply.onReply(null, null, ERR.ERR_SERVER_MAINTAINENCE, null);
        return true;
    }

    /**
     * Signs in with a login (type and key), making its account when it has none, or tying it to the
     * account of tieSession; a new e-mail login keeps its password.
     */
    private static void signIn(String type, String key, String password, String tieSession, Reply reply) {
        SharedPreferences prefs = prefs();
        String login = "login." + type + "." + key;
        String account = prefs.getString(login, null);
        boolean newuser = false;
        if (tieSession != null) {
            String owner = prefs.getString("session." + tieSession, null);
            if (owner == null) {
                reply.onReply(null, null, ERR.ERR_USER_ACCOUNT_NA, null);
                return;
            }
            if (account != null && !account.equals(owner)) {
                reply.onReply(null, null, ERR.ERR_ACCOUNT_CONFLICT, null);
                return;
            }
            account = owner;
        } else if (account == null) {
            account = UUID.randomUUID().toString();
            newuser = true;
        }
        // the session names its account, as the game's server reads it back
        String session = account + "." + UUID.randomUUID().toString();
        SharedPreferences.Editor editor = prefs.edit().putString(login, account).putString("session." + session, account);
        if (password != null) {
            editor.putString("password." + key, password);
        }
        editor.commit();
        reply.onReply(key, session, 1, newuser);
    }
}
