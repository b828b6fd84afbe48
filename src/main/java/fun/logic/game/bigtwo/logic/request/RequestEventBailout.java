/*
 * Names a player and an event. Unlike the player ID, eventID has no @NotNull annotation, so null
 * is an accepted value, and getRequestEventID passes it back unchanged.
 */
package fun.logic.game.bigtwo.logic.request;

import org.jetbrains.annotations.NotNull;

public class RequestEventBailout extends fun.logic.common.messaging.Request {
    private String requestPlayerID = null;
    private String requestEventID = null;

    private RequestEventBailout() { }

    public RequestEventBailout(@NotNull String playerID, String eventID) {
        this.requestPlayerID = playerID;
        this.requestEventID = eventID;
    }

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public String getRequestEventID() {
        return requestEventID;
    }
}
