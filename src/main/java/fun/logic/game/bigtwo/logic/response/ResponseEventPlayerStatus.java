/*
 * Delivers a player's event status, either in reply to a request or, through the request-free
 * constructor, as a response with no request attached.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.request.RequestEventPlayerStatus;

import org.jetbrains.annotations.NotNull;

public class ResponseEventPlayerStatus extends Response {
    private EventPlayerStatus responsePlayerStatus;

    public EventPlayerStatus getResponsePlayerStatus() {
        return responsePlayerStatus;
    }

    private ResponseEventPlayerStatus() {}

    public ResponseEventPlayerStatus(@NotNull RequestEventPlayerStatus request, int requestStatus) {
        super(request, requestStatus);
    }

    public ResponseEventPlayerStatus(
            @NotNull RequestEventPlayerStatus request, 
            @NotNull EventPlayerStatus responsePlayerStatus) {
        super(request, 1);
        this.responsePlayerStatus = responsePlayerStatus;
    }

    /**
     * Uses the Response constructor that takes only a status, so no request is linked; the status
     * is fixed at 1 as in the request-based payload constructor.
     */
    public ResponseEventPlayerStatus(@NotNull EventPlayerStatus responsePlayerStatus) {
        super(1);
        this.responsePlayerStatus = responsePlayerStatus;
    }

    
}
