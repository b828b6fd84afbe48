/*
 * Asks for a player to join an event. It carries a player ID, an event ID and a MatchPreference,
 * all fixed at construction and exposed only through getters.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;
import fun.logic.game.bigtwo.logic.model.MatchPreference;

import org.jetbrains.annotations.NotNull;

public class RequestEventJoin extends Request {

    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private String requestEventID;
    public String getRequestEventID() {
        return requestEventID;
    }

    private MatchPreference requestMatchPreference;
    public MatchPreference getRequestMatchPreference() {
        return requestMatchPreference;
    }

    private RequestEventJoin() {
        super();
    }

    public RequestEventJoin(@NotNull String requestPlayerID, @NotNull String requestEventID, @NotNull MatchPreference
            requestMatchPreference) {
        // Passes 0L to the base class explicitly, whereas the private constructor calls the
        // no-argument super.
        super(0L);
        this.requestPlayerID = requestPlayerID;
        this.requestEventID = requestEventID;
        this.requestMatchPreference = requestMatchPreference;
    }
}
