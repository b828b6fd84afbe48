/*
 * Names a player and an event. Both are set only by the public constructor.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

public class RequestEventLeave extends Request {

    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private String requestEventID;
    public String getRequestEventID() {
        return requestEventID;
    }

    private RequestEventLeave() {
        super();
    }

    public RequestEventLeave(@NotNull String requestPlayerID, @NotNull String requestEventID) {
        // Passes 0L to the base Request constructor before storing the two IDs.
        super(0L);
        this.requestPlayerID = requestPlayerID;
        this.requestEventID = requestEventID;
    }
}
