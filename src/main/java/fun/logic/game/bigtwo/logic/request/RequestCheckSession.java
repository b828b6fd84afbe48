/*
 * Wraps a single player ID. The private constructor leaves it null, while the public one stores
 * the given value without checks.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

public class RequestCheckSession extends Request {

    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private RequestCheckSession() {
        super();
    }

    public RequestCheckSession(String requestPlayerID) {
        this.requestPlayerID = requestPlayerID;
    }
}
