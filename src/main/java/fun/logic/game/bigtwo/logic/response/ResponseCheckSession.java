/*
 * Acknowledges a session check and carries no payload, only the status. That status is either
 * passed in or fixed at 1 by the single-argument constructor.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.request.RequestCheckSession;

import org.jetbrains.annotations.NotNull;

public class ResponseCheckSession extends Response{
    private ResponseCheckSession() {}

    public ResponseCheckSession(@NotNull RequestCheckSession request, int requestStatus) {
        super(request, requestStatus);
    }

    public ResponseCheckSession(@NotNull RequestCheckSession request) {
        super(request, 1);
    }
}
