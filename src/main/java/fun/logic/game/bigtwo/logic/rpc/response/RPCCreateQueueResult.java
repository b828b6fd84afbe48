/*
 * Carries the result of a create-queue RPC, either as a bare status or as a session ID and login
 * ID paired with status 1.
 */
package fun.logic.game.bigtwo.logic.rpc.response;

import fun.logic.common.messaging.RPCResponse;

/**
 * RPC returned object, for create queue
 */
public class RPCCreateQueueResult extends RPCResponse {

    private String responseSessionID = null;

    private String responseLoginID = null;

    private RPCCreateQueueResult() {
        super();
    }

    /**
     * Sets only the status, so both ID getters return null.
     */
    public RPCCreateQueueResult(int status) {
        super(status);
    }

    /**
     * Note the argument order: session ID comes first and login ID second, and the status is fixed
     * at 1 for this path.
     */
    public RPCCreateQueueResult(String sessionID, String loginID) {
        super(1);
        this.responseLoginID = loginID;
        this.responseSessionID = sessionID;
    }

    public String getResponseSessionID() {
        return this.responseSessionID;
    }

    public String getResponseLoginID() {
        return this.responseLoginID;
    }
}
