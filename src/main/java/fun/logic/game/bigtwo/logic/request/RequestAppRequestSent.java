/*
 * Carries a player ID and a list of ID strings. The list reference is stored as given, not copied,
 * so later changes the caller makes to it show through the getter.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import java.util.List;

public class RequestAppRequestSent extends Request {
    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private List<String> requestAppRequestID;
    public List<String> getRequestAppRequestID() {
        return requestAppRequestID;
    }

    /**
     * Leaves both fields null and can be called only from inside this class.
     */
    private RequestAppRequestSent() {}

    public RequestAppRequestSent(String requestPlayerID, List<String> requestAppRequestID) {
        this.requestPlayerID = requestPlayerID;
        this.requestAppRequestID = requestAppRequestID;
    }
}
