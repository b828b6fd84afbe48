/*
 * Carries a player ID and an event ID. The public constructor sets both once and passes 0L to the
 * base class; the private one calls the no-argument super and leaves both null.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

public class RequestEventPlayerCount extends Request {
    private String requestPlayerID;
    private String requestEventID;

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public String getRequestEventID() {
        return requestEventID;
    }

    private RequestEventPlayerCount() {
        super();
    }

    public RequestEventPlayerCount(@NotNull String requestPlayerID, @NotNull String requestEventID) {
        super(0L);
        this.requestPlayerID = requestPlayerID;
        this.requestEventID = requestEventID;
    }
}
