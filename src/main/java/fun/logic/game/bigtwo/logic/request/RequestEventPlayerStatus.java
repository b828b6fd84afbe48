/*
 * Names a player and an event. The public constructor has no @NotNull hints and calls the base
 * no-argument constructor implicitly, so either ID may be null.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

public class RequestEventPlayerStatus extends Request {

    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private String requestEventID;
    public String getRequestEventID() {
        return requestEventID;
    }

    private RequestEventPlayerStatus() {
        super();
    }

    public RequestEventPlayerStatus(String requestPlayerID, String requestEventID) {
        this.requestPlayerID = requestPlayerID;
        this.requestEventID = requestEventID;
    }

}
