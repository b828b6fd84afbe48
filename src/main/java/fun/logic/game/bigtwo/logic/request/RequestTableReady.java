/*
 * Marks a player ready at a table with a MatchPreference, optionally at a scheduled time. The
 * three-argument constructor forwards to the four-argument one with 0L, which is the only place
 * the fields are assigned and the time reaches Request.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;
import fun.logic.game.bigtwo.logic.model.MatchPreference;

import org.jetbrains.annotations.NotNull;

public class RequestTableReady extends Request {

    private String requestPlayerID;

    private String requestTableID;

    /**
     * Kept by reference from the caller.
     */
    private MatchPreference requestMatchPreference;

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public String getRequestTableID() {
        return requestTableID;
    }

    public MatchPreference getRequestMatchPreference() {
        return requestMatchPreference;
    }

    private RequestTableReady() {
    }

    public RequestTableReady(@NotNull String playerID, @NotNull String tableID, @NotNull MatchPreference preference) {
        this(playerID, tableID, preference, 0L);
    }

    public RequestTableReady(@NotNull String playerID, @NotNull String tableID, @NotNull MatchPreference preference, long scheduledTime) {
        super(scheduledTime);
        this.requestPlayerID = playerID;
        this.requestTableID = tableID;
        this.requestMatchPreference = preference;
    }
}
