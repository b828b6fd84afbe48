/*
 * Identifies a table, a match and a player, stored in that order by the public constructor and
 * read back through getters. All three parameters are Strings without @NotNull, so the compiler
 * neither checks their order nor rejects null.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

public class RequestMatchEnd extends Request {

    private String requestTableID;
    public String getRequestTableID() {
        return requestTableID;
    }

    private String requestMatchID;
    public String getRequestMatchID() {
        return requestMatchID;
    }

    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private RequestMatchEnd() {
        super();
    }

    public RequestMatchEnd(String requestTableID, String requestMatchID, String requestPlayerID) {
        this.requestTableID = requestTableID;
        this.requestMatchID = requestMatchID;
        this.requestPlayerID = requestPlayerID;
    }
}
