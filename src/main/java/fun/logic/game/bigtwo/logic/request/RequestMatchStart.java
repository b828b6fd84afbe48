/*
 * Names a table and a match, along with a scheduled time that goes to the base class rather than
 * to a field here.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import org.jetbrains.annotations.NotNull;

public class RequestMatchStart extends Request {

    private String requestTableID;
    public String getRequestTableID() {
        return requestTableID;
    }

    private String requestMatchID;
    public String getRequestMatchID() {
        return requestMatchID;
    }

    private RequestMatchStart() {
        super();
    }

    public RequestMatchStart(@NotNull String requestTableID,
                             @NotNull String requestMatchID,
                             long requestScheduledTime) {
        // Java requires the super call first, so the time is passed on before the two IDs are
        // stored.
        super(requestScheduledTime);
        this.requestTableID = requestTableID;
        this.requestMatchID = requestMatchID;
    }
}
