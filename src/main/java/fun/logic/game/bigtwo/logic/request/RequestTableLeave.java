/*
 * Requests that a player leave a table, recording whether the leave is automated and when the
 * request object was built. The boolean constructor runs the scheduled constructor with 0L first
 * and then overwrites two of its values.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class RequestTableLeave extends Request {

    private String requestPlayerID;

    private String requestTableID;

    private boolean requestAutomate;

    private Date requestCreatedDate;

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public String getRequestTableID() {
        return requestTableID;
    }

    public boolean isRequestAutomate() {
        return requestAutomate;
    }

    public Date getRequestCreatedDate() {
        return requestCreatedDate;
    }

    private RequestTableLeave() {
    }

    /**
     * Delegation sets automate to true and stamps a date; both are then replaced, so automate ends
     * equal to the argument and the date is taken after delegation.
     */
    public RequestTableLeave(@NotNull String playerID, @NotNull String tableID, boolean automate) {
        this(playerID, tableID, 0L);
        this.requestAutomate = automate;
        this.requestCreatedDate = new Date();
    }

    public RequestTableLeave(@NotNull String playerID, @NotNull String tableID, long scheduledTime) {
        super(scheduledTime);
        this.requestPlayerID = playerID;
        this.requestTableID = tableID;
        // Calls made through this constructor alone always count as automated, for example a
        // scheduled leave with 3000L.
        this.requestAutomate = true;
        this.requestCreatedDate = new Date();
    }

}
