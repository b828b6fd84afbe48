/*
 * Carries back only a status code for a login RPC, with no other data fields.
 */
package fun.logic.game.bigtwo.logic.rpc.response;

import fun.logic.common.messaging.RPCResponse;

/**
 * RPC returned object, for login
 */
public class RPCLoginResult extends RPCResponse {

    public RPCLoginResult(int status) {
        super(status);
    }

    private RPCLoginResult() {
        super();
    }
}
