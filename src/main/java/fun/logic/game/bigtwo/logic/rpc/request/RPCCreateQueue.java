/*
 * Carries a login ID and a queue name as an RPC request; the public constructor sets both and
 * there are no setters, so they only change at construction.
 */
package fun.logic.game.bigtwo.logic.rpc.request;

import fun.logic.common.messaging.RPCRequest;

/**
 * RPC create queue request model for creating a session queue
 */
public class RPCCreateQueue extends RPCRequest {

    private String requestLoginID;

    private String requestQueue;

    public String getRequestLoginID() {
        return this.requestLoginID;
    }

    public String getRequestQueue() {
        return this.requestQueue;
    }

    /**
     * Not callable outside the class, and an instance made here keeps both fields null.
     */
    private RPCCreateQueue() {
        super();
    }

    public RPCCreateQueue(String loginID, String queue) {
        this.requestLoginID = loginID;
        this.requestQueue = queue;
    }
}
