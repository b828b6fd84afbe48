/*
 * Pairs a match ID with a player ID, with the match ID first in the constructor. Both are stored
 * unchecked and have no setters.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

public class RequestMatchReplay extends Request {

    private String requestMatchID;
    public String getRequestMatchID() {
        return requestMatchID;
    }

    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    /**
     * Leaves both IDs null.
     */
    private RequestMatchReplay() {
        super();
    }

    public RequestMatchReplay(@NotNull String requestMatchID, @NotNull String requestPlayerID) {
        this.requestMatchID = requestMatchID;
        this.requestPlayerID = requestPlayerID;
    }
}
