/*
 * Asks to join a table for one player with a MatchPreference, optionally at a scheduled time. The
 * three-argument constructor delegates to the four-argument one with 0L, so both paths set the
 * same fields and differ only in the time handed to Request.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;
import fun.logic.game.bigtwo.logic.model.MatchPreference;

import org.jetbrains.annotations.NotNull;

public class RequestTableJoin extends Request {

    private String requestPlayerID;

    private String requestTableID;

    /**
     * Stored by reference from the caller, not copied.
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

    private RequestTableJoin() {
    }

    public RequestTableJoin(@NotNull String playerID, String tableID, @NotNull MatchPreference preference) {
        this(playerID, tableID, preference, 0L);
    }

    public RequestTableJoin(@NotNull String playerID, @NotNull String tableID, @NotNull MatchPreference preference, long scheduledTime) {
        super(scheduledTime);
        this.requestPlayerID = playerID;
        this.requestTableID = tableID;
        this.requestMatchPreference = preference;
    }

}
