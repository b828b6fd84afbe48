/*
 * Carries a username and password as an RPC login request; both are set only by the public
 * constructor and are read back through getters.
 */
package fun.logic.game.bigtwo.logic.rpc.request;

import fun.logic.common.messaging.RPCRequest;

/**
 * RPCLogin object, for request login
 */
public class RPCLogin extends RPCRequest {

    private String requestUsername;

    private String requestPassword;

    public String getRequestUsername() {
        return this.requestUsername;
    }

    public String getRequestPassword() {
        return this.requestPassword;
    }

    /**
     * Not callable outside the class, and an instance made here leaves both credentials null.
     */
    private RPCLogin() {
        super();
    }

    public RPCLogin(String username, String password) {
        this.requestUsername = username;
        this.requestPassword = password;
    }
}
