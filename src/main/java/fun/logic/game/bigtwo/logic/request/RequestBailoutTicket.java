/*
 * Names a player and, optionally, an event. The one-argument constructor leaves the event ID null,
 * so code that reads getRequestEventID must handle null.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

public class RequestBailoutTicket extends Request {

    private String requestPlayerID = null;
    private String requestEventID = null;

    private RequestBailoutTicket() { }

    /**
     * The event ID stays at its null default here.
     */
    public RequestBailoutTicket(@NotNull String requestPlayerID) {
        this.requestPlayerID = requestPlayerID;
    }
    /**
     * Sets both the player ID and the event ID.
     */
    public RequestBailoutTicket(@NotNull String requestPlayerID, @NotNull String requestEventID) {
        this.requestPlayerID = requestPlayerID;
        this.requestEventID = requestEventID;
    }

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public String getRequestEventID() {
        return requestEventID;
    }

}
